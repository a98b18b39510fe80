/*
 * Declares field-based filterings, each bound to one field constant and one reference value. Also
 * supplies the reflective lookup that reads that field's value from an object being matched, by
 * pairing FieldUtils.extractPropertyName with FilteringProxy.extractPropertyName to find the
 * matching getter.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.telvito.commons.query.FilterSemanticsException;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field;

interface FilteringFieldProxy<T extends Filtering<U>, U extends Field>
			extends FilteringProxy<T, U> {

	/**
	 *
	 * you should always user <code>getEnumField(field).getName()</code>, not
	 * <code>field.name()</code>
	 */
	U getFilteringField();

	Object getRefValue();

	/**
	 * extract the value of the field, that is expected to be in the <code>arg</code>
	 *
	 * @return the value, in <code>arg</code>, of the field <code>field</code>
	 * @throws FilterSemanticsException
	 */
	@SuppressWarnings("unchecked")
	static <U> U extractFieldValue(
			final Object arg,
			final Field field,
			final Class<U> fieldClass) {

		checkNotNull(arg, "arg");
		checkNotNull(field, "field");
		checkNotNull(fieldClass, "fieldClass");

		final String fieldPropertyName = FieldUtils.extractPropertyName(field);

		final Class<?> argClass = arg.getClass();

		final boolean isEnum = FieldUtils.isEnumField(field);

		// Scans public methods with no parameters and invokes the first one whose return type fits
		// and whose getter name normalizes to the field's property name; property createdAt
		// matches getCreatedAt. With int.class only getters returning primitive int fit. For enum
		// fields, any enum or String return type is also considered.
		for (final Method method : argClass.getMethods()) {

			if (method.getParameterCount() == 0) {

				final Class<?> returnType = method.getReturnType();

				if (fieldClass.isAssignableFrom(returnType)
						|| (returnType.isEnum() && isEnum)
						|| (String.class.equals(returnType) && isEnum)) {

					final String methodName = method.getName();

					final String propertyName = FilteringProxy.extractPropertyName(methodName, fieldClass);

					if (propertyName == null) {

					} else if (fieldPropertyName.contentEquals(propertyName)) {

						// Needed when the getter is public but declared in a class not accessible
						// from this package; without it, invoke throws IllegalAccessException.
						method.setAccessible(true);

						final Object fieldValue;

						try {
							fieldValue = method.invoke(arg);

						} catch (final IllegalAccessException e) {

							throw new RuntimeException(e);

						} catch (final InvocationTargetException e) {

							throw new RuntimeException(e);
						}

						return (U) fieldValue;
					}
				}
			}
		}

		throw new FilterSemanticsException("argClass: " + arg.getClass().getName() + ", field: " + field);
	}
}
