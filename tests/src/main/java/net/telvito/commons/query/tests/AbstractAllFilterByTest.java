/*
 * Base for parameterized JUnit tests that check that each filter expression for a field can be
 * parsed and then matched. A subclass supplies the Filterings class, a DTO interface, an
 * expression made of a field and an operation, and test values through newValueFor. The parameters
 * method builds one case per field and operation. testParse appends a value to the expression and
 * parses it. testMatch also runs the parsed filter against a dynamic proxy of the DTO interface
 * that answers only that field's getter.
 */
package net.telvito.commons.query.tests;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static net.telvito.commons.query.impl.FieldUtils.extractPropertyName;
import static net.telvito.commons.query.impl.FieldUtils.isBooleanField;
import static org.apache.commons.lang3.StringUtils.capitalize;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.telvito.commons.query.FilterSyntaxException;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filterings;
import net.telvito.commons.query.impl.FilteringsFactory;
import net.telvito.commons.query.impl.Operation;

import org.junit.Test;

public abstract class AbstractAllFilterByTest<T extends Filtering<U>, U extends Filtering.Field> {

	private final Class<?> dtoClass;
	private final String expression;
	private final U field;

	private final Filterings<T, U> filterings;

	protected AbstractAllFilterByTest(final Class<? extends Filterings<T, U>> filteringsClass, final Class<?> dtoClass,
			final String expression, final U field) {

		checkNotNull(filteringsClass, "filteringsClass");
		this.dtoClass = checkNotNull(dtoClass, "dtoClass");
		this.expression = checkNotNull(expression, "expression");
		this.field = checkNotNull(field, "field");

		filterings = FilteringsFactory.instantiate(filteringsClass);

		// Proxy.newProxyInstance accepts only interfaces, so a class here would otherwise fail
		// later, inside testMatch.
		checkArgument(dtoClass.isInterface(), "dtoClass should be an interface: %s", dtoClass.getName());
	}

	@Test
	public final void testParse() throws Exception {

		final String expressionWithValue = expression + " " + newValueFor(field);

		parse(expressionWithValue);
	}

	@Test
	public final void testMatch() throws Exception {

		final T filtering = filterings.parse(expression + " " + newValueFor(field));

		final String prefix;

		// Boolean properties use an "is" getter, others "get": "active" gives isActive, "name"
		// gives getName.
		if (isBooleanField(field)) {

			prefix = "is";

		} else {

			prefix = "get";
		}

		final String propertyName = extractPropertyName(field);

		final String getterMethodName = prefix + capitalize(propertyName);

		// The proxy DTO only accepts calls to the getter of the tested field
		final Object dto = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
				new Class[] { dtoClass }, new InvocationHandler() {

					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args)
							throws Throwable {

						final String expectedMethodName;

						// Getters that return arrays are expected to have a plural name, so
						// getName becomes getNames.
						if (method.getReturnType().isArray()) {

							expectedMethodName = getterMethodName + "s";

						} else {

							expectedMethodName = getterMethodName;
						}

						// Any other call, including equals, hashCode or toString routed through
						// the proxy, throws, so match may call only this getter.
						if (!expectedMethodName.contentEquals(method.getName())) {
							throw new IllegalStateException(
									"method: " + method + ", expectedMethodName: " + expectedMethodName);
						}

						// The value must fit the getter's return type, or the proxy throws
						// ClassCastException.
						return randomValueFor(field);
					}
				});

		// The result is ignored, so the test passes whenever match completes without throwing.
		filtering.match(dto);
	}

	protected abstract Object newValueFor(final U field);

	protected final Object randomValueFor(final U field) {
		return newValueFor(field);
	}

	protected final T parse(final String expression) throws FilterSyntaxException {

		return filterings.parse(expression);
	}

	protected static <U extends Filtering.Field> Collection<Object[]> parameters(final U[] values) throws Exception {

		final List<Object[]> parameters = new ArrayList<Object[]>();

		for (final U field : values) {

			for (final Operation operation : Operation.getOperations(field)) {

				// The value is appended later by the tests, after another space.
				final String expression = field + " " + operation;

				parameters.add(new Object[] { expression, field });
			}
		}

		return parameters;
	}
}
