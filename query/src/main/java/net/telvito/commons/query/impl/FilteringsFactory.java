/*
 * Builds filtering objects as JDK dynamic proxies. instantiate turns a Filterings interface into a
 * proxy whose calls go to FilteringsInvocationHandler. and, or and not wrap existing filterings in
 * AndProxy, OrProxy or NotProxy, behind a proxy that also implements the user's filtering type.
 * The combinators learn that type from their first argument, which must implement FilteringProxy.
 * The proxy handler forwards each call to the wrapped implementation and rethrows what it throws,
 * unwrapped.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static net.telvito.commons.query.impl.FieldUtils.extractFieldClass;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.annotation.Nullable;

import net.telvito.commons.query.And;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field;
import net.telvito.commons.query.Filterings;
import net.telvito.commons.query.Not;
import net.telvito.commons.query.Or;

public abstract class FilteringsFactory {

	public static boolean match(final @Nullable Object arg, final Filtering<? extends Field> filtering) {

		checkNotNull(filtering, "filtering");

		return filtering.match(arg);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Filtering<U>, U extends Field, V extends Filterings<T,U>> Class<? extends T> extractFilteringClass(
			final Class<V> filteringsClass) {

		checkNotNull(filteringsClass, "filteringsClass");

		// Uses the first declared method whose return type is a strict subtype of Filtering;
		// methods returning Filtering itself carry no concrete type and are skipped. Only declared
		// methods are scanned, so methods inherited from super-interfaces are not consulted.
		for (final Method method : filteringsClass.getDeclaredMethods()) {

			final Class<?> returnType = method.getReturnType();

			if (returnType != null && Filtering.class.isAssignableFrom(returnType)) {

				if (!Filtering.class.equals(returnType)) {

					return (Class<? extends T>) returnType;
				}
			}
		}

		throw new IllegalStateException("Cannot extract filteringClass from filteringsClass: "
				+ filteringsClass.getName());
	}

	private static <T extends Filtering<U>, U extends Field> Class<? extends T> extractFilteringClass(
			final Filtering<U> filtering) {

		checkNotNull(filtering, "filtering");

		// Only a FilteringProxy can report its filtering class, so any other Filtering
		// implementation is refused with IllegalArgumentException.
		checkArgument(FilteringProxy.class.isInstance(filtering),
				"filtering should be an instance of: %s, but was: %s",
				FilteringProxy.class.getSimpleName(),
				filtering.getClass().getName());

		@SuppressWarnings("unchecked")
		final FilteringProxy<T, U> filteringProxy = (FilteringProxy<T, U>) filtering;

		return filteringProxy.getFilteringClass();
	}

	public static <T extends Filtering<U>, U extends Field, V extends Filterings<T,U>> V instantiate(
			final Class<V> filteringsClass) {

		checkNotNull(filteringsClass, "filteringsClass");

		checkArgument(filteringsClass.isInterface(),
				"filteringsClass should be an interface: %s",
				filteringsClass.getName());

		// Both lookups fail before any proxy exists: no method returning a Filtering subtype gives
		// IllegalStateException, and no nested field type gives RuntimeException.
		final Class<? extends T> filteringClass = extractFilteringClass(filteringsClass);

		final Class<? extends U> fieldClass = extractFieldClass(filteringClass);

		// The interface's own loader is used so that the proxy class can see filteringsClass.
		final ClassLoader classLoader = filteringsClass.getClassLoader();

		final Object proxy = Proxy.newProxyInstance(classLoader,
				new Class<?>[] { filteringsClass }, new FilteringsInvocationHandler<>(
						filteringsClass, filteringClass, fieldClass));

		return filteringsClass.cast(proxy);
	}

	static <T extends Filtering<U>, U extends Field> T proxy(final Class<?>[] interfaces,
			final FilteringProxy<T, U> f) {

		final Class<? extends T> filteringClass = f.getFilteringClass();

		final ClassLoader classLoader = filteringClass.getClassLoader();

		// The filtering class's loader must be able to see every interface in the array, or
		// newProxyInstance throws.
		final Object proxy = Proxy.newProxyInstance(classLoader,
				interfaces, FilteringProxy.invocationHandler(f));

		// The cast holds because every caller lists filteringClass among the interfaces.
		return filteringClass.cast(proxy);
	}

	@SafeVarargs
	public static <T extends Filtering<U>, U extends Field> T and(
			final T f0, final T f1, final T... fn) {

		checkNotNull(f0, "f0");
		checkNotNull(f1, "f1");
		checkNotNull(fn, "fn");

		// The result is typed after f0 alone; the other operands are not checked against it.
		final Class<? extends T> filteringClass = extractFilteringClass(f0);

		@SuppressWarnings("unchecked")
		final Filtering<U>[] fs = new Filtering[fn.length + 2];

		fs[0] = f0;
		fs[1] = f1;
		System.arraycopy(fn, 0, fs, 2, fn.length);

		return proxyAnd(filteringClass, fs);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyAnd(final Class<T> filteringClass,
			final Filtering<U>[] fs) {

		// The proxy exposes the connector view, the user's filtering type and the And marker,
		// while every call runs on the AndProxy.
		return proxy(
				new Class<?>[] { ConnectorProxy.class, filteringClass, And.class },
				new AndProxy<>(filteringClass, fs));
	}

	@SafeVarargs
	public static <T extends Filtering<U>, U extends Field> T or(
			final T f0, final T f1, final T... fn) {

		checkNotNull(f0, "f0");
		checkNotNull(f1, "f1");
		checkNotNull(fn, "fn");

		final Class<? extends T> filteringClass = extractFilteringClass(f0);

		@SuppressWarnings("unchecked")
		final Filtering<U>[] fs = new Filtering[fn.length + 2];

		fs[0] = f0;
		fs[1] = f1;
		System.arraycopy(fn, 0, fs, 2, fn.length);

		return proxyOr(filteringClass, fs);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyOr(final Class<T> filteringClass,
			final Filtering<U>[] fs) {

		// Same layout as proxyAnd, with the Or marker and an OrProxy.
		return proxy(
				new Class<?>[] { ConnectorProxy.class, filteringClass, Or.class },
				new OrProxy<>(filteringClass, fs));
	}

	public static <T extends Filtering<U>, U extends Field> T not(
			final Filtering<U> f) {

		checkNotNull(f, "f");

		final Class<? extends T> filteringClass = extractFilteringClass(f);

		return proxyNot(filteringClass, f);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyNot(
			final Class<T> filteringClass, final Filtering<U> f) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		// Not wraps a single operand, so it lists FilteringProxy where the connectors list
		// ConnectorProxy.
		final Object proxy = Proxy.newProxyInstance(classLoader,
				new Class<?>[] { FilteringProxy.class, filteringClass, Not.class },
				FilteringProxy.invocationHandler(new NotProxy<T, U>(filteringClass, f)));

		return filteringClass.cast(proxy);
	}
}
