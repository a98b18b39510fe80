package net.telvito.commons.query.impl;

import static org.apache.commons.lang3.StringUtils.uncapitalize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field;

/**
 * interface for a logical component of type
 * {@link net.telvito.commons.query.Filtering}.
 *
 */
interface FilteringProxy<T extends Filtering<U>, U extends Field> {

	/**
	 * get the <code>Class</code> representing this {@code Filtering} type.
	 *
	 * @return the <code>Class</code> representing this
	 *         {@code Filtering} type.
	 */
	Class<? extends T> getFilteringClass();

	/**
	 * get the actual instance of this {@code FilteringProxy} type. If <code>this</code> is a
	 * dynamic proxy, this may return a target object.
	 *
	 * @return the actual instance of this {@code FilteringProxy} type.
	 */
	FilteringProxy<T, U> getImpl(); // may return {@code this}.

	/**
	 * @return the normalized name of the field
	 */
	@Nullable
	static String extractPropertyName(final String methodName, final Class<?> fieldClass) {

		// The is and has prefixes count only when the requested type is primitive boolean, e.g.
		// isActive gives "active" and hasOwner gives "owner".
		if (methodName.startsWith("is") && boolean.class.equals(fieldClass)) {
			return uncapitalize(methodName.substring(2));
		}
		if (methodName.startsWith("has") && boolean.class.equals(fieldClass)) {
			return uncapitalize(methodName.substring(3));
		}
		// The get prefix is accepted for any type, e.g. getCreatedAt gives "createdAt".
		if (methodName.startsWith("get")) {
			return uncapitalize(methodName.substring(3));
		}
		// Null means the method is not a property accessor.
		return null;
	}

	/**
	 * Forwards every call on a dynamic proxy to myProxy, so myProxy must implement every method of
	 * the proxy's interfaces.
	 */
	static <T extends Filtering<U>, U extends Field> InvocationHandler invocationHandler(
			final FilteringProxy<T, U> myProxy) {

		return new InvocationHandler() {

			@Override
			public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {

				try {

					return method.invoke(myProxy, args);

				} catch (final InvocationTargetException e) {

					// What the filter itself throws reaches the caller unwrapped.
					throw e.getCause();
				}
			}
		};
	}
}
