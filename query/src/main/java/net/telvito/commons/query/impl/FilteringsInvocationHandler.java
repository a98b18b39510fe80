/*
 * Acts as the dynamic-proxy handler behind a Filterings factory interface, turning calls such as
 * eq, neq, gt, gte, lt, lte, contains, doesntContain, alwaysTrue, alwaysFalse and parse into
 * filtering objects. invoke first rejects any method whose return type cannot hold a
 * filteringClass instance. It then matches the method by name and parameter count, takes the field
 * from the first argument and picks a branch from the declared type of the second parameter. Each
 * branch ends in one of the static proxy factories, which build a fresh JDK proxy implementing
 * filteringClass, backed by an operator object such as EqProxy wrapped by
 * FilteringProxy.invocationHandler. The parse path instead hands the string to a new Parser built
 * from the three class objects kept by the constructor, the only state the handler holds.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.lang.reflect.Proxy.newProxyInstance;
import static net.telvito.commons.query.impl.FieldUtils.isDateTimeField;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.telvito.commons.query.AlwaysFalse;
import net.telvito.commons.query.AlwaysTrue;
import net.telvito.commons.query.Arg;
import net.telvito.commons.query.Comparison;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field;
import net.telvito.commons.query.Filterings;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

/**
 * Invocation handler for a proxy of the Filterings type V; every filtering it returns is typed as
 * T, and every field it accepts is typed as U.
 */
final class FilteringsInvocationHandler<//
		T extends Filtering<U>, //
		U extends Filtering.Field, //
		V extends Filterings<T, U>> //
		implements InvocationHandler {

	/**
	 * Passed only to the Parser on the parse path; the comparison branches do not use it.
	 */
	private final Class<? extends V> filteringsClass;
	/**
	 * Interface that every returned filtering proxy implements; it is also the reference type for
	 * the return-type checks in invoke and in the is...Method predicates.
	 */
	private final Class<? extends T> filteringClass;
	/**
	 * Passed only to the Parser; the comparison branches take the field straight from the call
	 * arguments.
	 */
	private final Class<? extends U> fieldClass;

	/**
	 * All three classes are required; a null argument fails here with a NullPointerException
	 * naming it, not later inside invoke.
	 */
	public FilteringsInvocationHandler(final Class<? extends V> filteringsClass, //
			final Class<? extends T> filteringClass, //
			final Class<? extends U> fieldClass) {

		this.filteringsClass = checkNotNull(filteringsClass, "filteringsClass");
		this.filteringClass = checkNotNull(filteringClass, "filteringClass");
		this.fieldClass = checkNotNull(fieldClass, "fieldClass");
	}

	/**
	 * Dispatch order is parse, alwaysTrue, alwaysFalse, then the two-argument comparisons; an
	 * unmatched call ends in NotImplementedException rather than returning null.
	 */
	@Override
	public Object invoke(final Object proxy, final Method method,
			final Object[] args) throws Throwable {

		final Class<?> returnType = method.getReturnType();

		// A method returning void, a primitive or an unrelated type is refused before any name
		// matching, so a method such as toString or hashCode on the proxy also ends in
		// NotImplementedException here.
		if (!returnType.isAssignableFrom(filteringClass)) {
			throw new NotImplementedException("returnType: "
					+ returnType.getName());
		}

		final String methodName = method.getName();

		// These two flags test the name only, so an alwaysTrue or alwaysFalse method with any
		// parameter list is accepted, and its arguments are ignored.
		final boolean alwaysTrue = "alwaysTrue".contentEquals(methodName);
		final boolean alwaysFalse = "alwaysFalse".contentEquals(methodName);

		// Tested before the name flags; isParseMethod has already confirmed exactly one String
		// parameter, so the cast of args[0] below cannot fail.
		if (isParseMethod(method)) {
			final String expression = (String) args[0];

			// A new Parser is built for each parse call, so parsing shares no state between calls.
			return new Parser<>(filteringsClass, filteringClass, fieldClass)
					.parse(expression);
		}

		// The AlwaysTrue proxy carries no field or value, so it needs only the filtering
		// interface.
		if (alwaysTrue) {
			return proxyAlwaysTrue(filteringClass);
		}

		if (alwaysFalse) {
			return proxyAlwaysFalse(filteringClass);
		}

		// The comparison branches below share one shape: the field comes from args[0] and must be
		// non-null, and the handling depends on the declared type of the second parameter.
		if (isEqMethod(method)) {

			final U field = (U) args[0];
			// A null field fails with IllegalArgumentException from Guava's checkArgument, not
			// with a NullPointerException.
			checkArgument(field != null, "field should not be null");
			// The declared parameter type is used, not args[1].getClass(): for eq(field, int) this
			// is int.class although args[1] arrives boxed as an Integer, and a null argument still
			// has a declared type.
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (String.class.equals(refValueClass)) {

				// For a date-time field, a String reference value is taken as date-time text
				// instead of being compared as plain text.
				if (isDateTimeField(field)) {

					if (refValue == null) {
						// The (DateTime) cast picks the DateTime overload of proxyEq, so a null
						// comparison on a date-time field is still built as a date-time
						// comparison; a bare null would match several overloads and would not
						// compile.
						return proxyEq(filteringClass, field,
								(DateTime) null);
					} else {
						// The text is wrapped in a DateTimeArg and passed through the Arg
						// overload; parsing of the text is left to DateTimeArg.
						return proxyEq(filteringClass, field,
							new DateTimeArg((String) refValue));
					}
				} else {
					// A field that is not a date-time field takes the String value as is, null
					// included.
					return proxyEq(filteringClass, field, (String) refValue);
				}

			} else if (boolean.class.equals(refValueClass)) {

				// The parameter is primitive, so the proxy always supplies a non-null Boolean here
				// and unboxing into the boolean overload is safe; the int branch below works the
				// same way.
				return proxyEq(filteringClass, field,
						(Boolean) refValue);

			} else if (int.class.equals(refValueClass)) {

				return proxyEq(filteringClass, field,
						(Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyEq(filteringClass, field, (DateTime) refValue);

			} else if (refValueClass.isEnum()) {

				return proxyEq(filteringClass, field, (Enum<?>) refValue);

			} else if (Enum.class.equals(refValueClass)) {

				return proxyEq(filteringClass, field, (Enum<?>) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				// A null reference and a NullArg are treated alike and become an equality against
				// a null String.
				if ((refValue == null) || (refValue instanceof NullArg)) {

					return proxyEq(filteringClass, field, (String) null);

				} else if (refValue instanceof StringArg) {

					// StringArg, IntArg and BooleanArg are unwrapped to their plain value, so they
					// build the same filtering as the matching direct overloads.
					return proxyEq(filteringClass, field, ((StringArg) refValue).s);

				} else if (refValue instanceof IntArg) {

					return proxyEq(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof BooleanArg) {

					return proxyEq(filteringClass, field, ((BooleanArg) refValue).b);

				} else if (refValue instanceof DateTimeArg) {

					// DateTimeArg and EnumArg are passed whole through the Arg overload rather
					// than unwrapped.
					return proxyEq(filteringClass, field, (DateTimeArg) refValue);

				} else if (refValue instanceof EnumArg) {

					return proxyEq(filteringClass, field, (EnumArg) refValue);
				}
			}

			// Reached for any declared parameter type not listed above, and for an Arg whose
			// subtype is not recognised.
			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isNeqMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (String.class.equals(refValueClass)) {

				if (isDateTimeField(field)) {

					if (refValue == null) {
						// As with eq, the cast to DateTime keeps a null comparison on a date-time
						// field on the DateTime overload.
						return proxyNeq(filteringClass, field,
								(DateTime) null);
					} else {
						return proxyNeq(filteringClass, field,
							new DateTimeArg((String) refValue));
					}
				} else {
					return proxyNeq(filteringClass, field, (String) refValue);
				}

			} else if (boolean.class.equals(refValueClass)) {

				return proxyNeq(filteringClass, field, (Boolean) refValue);

			} else if (int.class.equals(refValueClass)) {

				return proxyNeq(filteringClass, field, (Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyNeq(filteringClass, field, (DateTime) refValue);

			} else if (refValueClass.isEnum()) {

				return proxyNeq(filteringClass, field, (Enum<?>) refValue);

			} else if (Enum.class.equals(refValueClass)) {

				return proxyNeq(filteringClass, field, (Enum<?>) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				// null and NullArg become a not-equal test against a null String, as in eq.
				if ((refValue == null) || (refValue instanceof NullArg)) {

					return proxyNeq(filteringClass, field, (String) null);

				} else if (refValue instanceof StringArg) {

					return proxyNeq(filteringClass, field, ((StringArg) refValue).s);

				} else if (refValue instanceof IntArg) {

					return proxyNeq(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof BooleanArg) {

					return proxyNeq(filteringClass, field, ((BooleanArg) refValue).b);

				} else if (refValue instanceof DateTimeArg) {

					return proxyNeq(filteringClass, field, (DateTimeArg) refValue);

				} else if (refValue instanceof EnumArg) {

					return proxyNeq(filteringClass, field, (EnumArg) refValue);
				}
			}

			// Same failure cases as for eq.
			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isGtMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (int.class.equals(refValueClass)) {

				return proxyGt(filteringClass, field, (Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyGt(filteringClass, field, (DateTime) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				// A null or NullArg reference is not accepted here, so an ordering against null
				// fails instead of producing a filtering.
				if (refValue instanceof IntArg) {

					return proxyGt(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof DateTimeArg) {

					// Unlike eq and neq, the DateTimeArg is unwrapped to its DateTime and sent to
					// the DateTime overload.
					return proxyGt(filteringClass, field,
							((DateTimeArg) refValue).dateTime);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isGteMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (int.class.equals(refValueClass)) {

				return proxyGte(filteringClass, field, (Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyGte(filteringClass, field, (DateTime) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				if (refValue instanceof IntArg) {

					return proxyGte(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof DateTimeArg) {

					return proxyGte(filteringClass, field,
							((DateTimeArg) refValue).dateTime);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isLtMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (int.class.equals(refValueClass)) {

				return proxyLt(filteringClass, field, (Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyLt(filteringClass, field, (DateTime) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				if (refValue instanceof IntArg) {

					return proxyLt(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof DateTimeArg) {

					return proxyLt(filteringClass, field,
							((DateTimeArg) refValue).dateTime);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isLteMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (int.class.equals(refValueClass)) {

				return proxyLte(filteringClass, field, (Integer) refValue);

			} else if (DateTime.class.equals(refValueClass)) {

				return proxyLte(filteringClass, field, (DateTime) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				if (refValue instanceof IntArg) {

					return proxyLte(filteringClass, field, ((IntArg) refValue).n);

				} else if (refValue instanceof DateTimeArg) {

					return proxyLte(filteringClass, field,
							((DateTimeArg) refValue).dateTime);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isContainsMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (String.class.equals(refValueClass)) {

				// A null String is passed through unchanged; how a null substring is handled is
				// left to ContainsProxy.
				return proxyContains(filteringClass, field, (String) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				// null and NullArg both map to a null String, as in eq.
				if ((refValue == null) || (refValue instanceof NullArg)) {

					return proxyContains(filteringClass, field, (String) null);

				} else if (refValue instanceof StringArg) {

					return proxyContains(filteringClass, field,
							((StringArg) refValue).s);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);

		} else if (isDoesntContainMethod(method)) {

			final U field = (U) args[0];
			checkArgument(field != null, "field should not be null");
			final Class<?> refValueClass = method.getParameterTypes()[1];
			final Object refValue = args[1];

			if (String.class.equals(refValueClass)) {

				return proxyDoesntContain(filteringClass, field, (String) refValue);

			} else if (Arg.class.equals(refValueClass)) {

				if ((refValue == null) || (refValue instanceof NullArg)) {

					return proxyDoesntContain(filteringClass, field, (String) null);
				} else if (refValue instanceof StringArg) {

					return proxyDoesntContain(filteringClass, field,
							((StringArg) refValue).s);
				}
			}

			throw new NotImplementedException("refValueClass: " + refValueClass);
		}

		// Reached when the name or parameter count matches none of the supported operations, for
		// example an eq declared with three parameters.
		throw new NotImplementedException("method: " + method);
	}

	/**
	 * Each is...Method predicate matches on the exact method name, a return type that can hold
	 * filteringClass, and exactly two parameters; parameter types are left to the branches in
	 * invoke.
	 */
	private boolean isEqMethod(final Method method) {

		checkNotNull(method, "method");

		return "eq".contentEquals(method.getName())
				&& method.getReturnType().isAssignableFrom(filteringClass)
				&& (method.getParameterCount() == 2);
	}

	private boolean isNeqMethod(final Method method) {

		checkNotNull(method, "method");

		return "neq".contentEquals(method.getName())
				&& method.getReturnType().isAssignableFrom(filteringClass)
				&& (method.getParameterCount() == 2);
	}

	private boolean isGtMethod(final Method method) {

		checkNotNull(method, "method");

		return "gt".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	private boolean isGteMethod(final Method method) {

		checkNotNull(method, "method");

		return "gte".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	private boolean isLtMethod(final Method method) {

		checkNotNull(method, "method");

		return "lt".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	private boolean isLteMethod(final Method method) {

		checkNotNull(method, "method");

		// For String, equals and contentEquals give the same answer, so lte is matched the same
		// way as the other operators.
		return "lte".equals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	private boolean isContainsMethod(final Method method) {

		checkNotNull(method, "method");

		return "contains".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	private boolean isDoesntContainMethod(final Method method) {

		checkNotNull(method, "method");

		return "doesntContain".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 2);
	}

	/**
	 * parse is the only operation checked for its parameter type as well, which is what makes the
	 * String cast in invoke safe.
	 */
	private boolean isParseMethod(final Method method) {

		checkNotNull(method, "method");

		return "parse".contentEquals(method.getName()) //
				&& method.getReturnType().isAssignableFrom(filteringClass) //
				&& (method.getParameterCount() == 1) //
				&& String.class.equals(method.getParameterTypes()[0]);
	}

	/**
	 * Builds a filtering that carries no field or value and is marked with the AlwaysTrue
	 * interface, so code holding it can recognise it by type.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyAlwaysTrue(
			final Class<T> filteringClass) {

		// The proxy is defined in filteringClass's own loader, so filteringClass is visible to it;
		// Proxy.newProxyInstance also requires filteringClass to be an interface.
		final ClassLoader classLoader = filteringClass.getClassLoader();

		// The interface array sets what the proxy can be cast to: the FilteringProxy type, the
		// caller's filtering interface, and the AlwaysTrue marker.
		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringProxy.class, filteringClass,
						AlwaysTrue.class }, //
				FilteringProxy.invocationHandler(
					new AlwaysTrueProxy<>(filteringClass)));

		// The cast cannot fail, because filteringClass is one of the proxy's interfaces; it only
		// gives the result the generic type T.
		return filteringClass.cast(proxy);
	}

	/**
	 * Same construction as proxyAlwaysTrue, with the AlwaysFalse marker and an AlwaysFalseProxy
	 * behind it.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyAlwaysFalse(
			final Class<T> filteringClass) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringProxy.class, filteringClass,
						AlwaysFalse.class }, //
				FilteringProxy.invocationHandler(
					new AlwaysFalseProxy<>(filteringClass)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Each field-based factory below uses the same recipe: a fresh proxy implementing
	 * FilteringFieldProxy, filteringClass and Comparison, with an operator object holding the
	 * field and reference value behind FilteringProxy.invocationHandler.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final @Nullable String refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * String overload of not-equal, also reached for null and NullArg values in the neq branch.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final @Nullable String refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Only a String overload exists for contains, which is why invoke accepts no other value types
	 * for it.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyContains(
			final Class<T> filteringClass, final U field, final @Nullable String refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new ContainsProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Like proxyContains, this exists only for String values.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyDoesntContain(
			final Class<T> filteringClass, final U field, final @Nullable String refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new DoesntContainProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Receives the unboxed value from both the direct boolean parameter and BooleanArg.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final boolean refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Receives the unboxed value from both the direct int parameter and IntArg.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Serves both concrete enum parameter types and parameters declared as plain Enum.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final Enum<?> refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Ordering factories are all built the same way and differ only in the operator object; int
	 * and DateTime overloads exist for each of gt, gte, lt and lte.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyGt(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new GtProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyGte(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new GteProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyLt(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new LtProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyLte(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new LteProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Also reached with a null DateTime when a null String is compared against a date-time field.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyGt(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new GtProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyGte(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new GteProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyLt(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new LtProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyLte(
			final Class<T> filteringClass, final U field, final DateTime refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new LteProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Receives DateTimeArg and EnumArg values that invoke passes through without unwrapping,
	 * including DateTimeArg objects built from String text for date-time fields.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyEq(
			final Class<T> filteringClass, final U field, final @Nullable Arg refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new EqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * Receives the DateTimeArg and EnumArg values of the neq branch, as proxyEq's Arg overload
	 * does for eq.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final @Nullable Arg refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	/**
	 * The remaining neq overloads mirror those for eq, so neq accepts the same value types as eq.
	 */
	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final boolean refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final int refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}

	private static <T extends Filtering<U>, U extends Field> T proxyNeq(
			final Class<T> filteringClass, final U field, final Enum<?> refValue) {

		final ClassLoader classLoader = filteringClass.getClassLoader();

		final Object proxy = newProxyInstance(classLoader, //
				new Class<?>[] { FilteringFieldProxy.class, filteringClass,
						Comparison.class }, //
				FilteringProxy.invocationHandler(
					new NeqProxy<>(filteringClass, field, refValue)));

		return filteringClass.cast(proxy);
	}
}
