/*
 * Tests a field for differing from a reference value, in memory through match or as a handler call
 * through applyTo. match settles nulls first, then compares a bare String, Integer, Boolean or
 * DateTime argument with equals, and otherwise extracts the field from the argument according to
 * the reference's type. Enum references, and String references on enum fields, are answered by
 * negating an EqProxy. applyTo chooses the handler overload from the field's kind, with plain
 * DateTime references sent at MILLISECOND precision and enum fields accepting an EnumArg, a name
 * or a constant.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

final class NeqProxy<T extends Filtering<U>, U extends Filtering.Field>
extends AbstractFilteringFieldProxy<T, U>
{
	public NeqProxy(

			final Class<? extends T> filteringClass,

			final U field,

			@Nullable final Object refValue
	) {

		super(filteringClass, field, "neq", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		// A missing argument differs from any present reference and equals a missing one.
		if (arg == null) {

			return refValue != null;
		}

		// The argument is present here, so a missing reference always differs.
		if (refValue == null) {

			return true;
		}

		final Class<?> argClass = arg.getClass();

		if (String.class.equals(argClass)) {

			// equals across types is false, so a String argument against an Integer reference
			// counts as different.
			return !((String) arg).equals(refValue);

		} else if (Integer.class.equals(argClass)) {

			return !((Integer) arg).equals(refValue);

		} else if (Boolean.class.equals(argClass)) {

			return !((Boolean) arg).equals(refValue);

		} else if (argClass.isPrimitive()) {

			throw new NotImplementedException("argClass: " + argClass);

		} else if (DateTime.class.equals(argClass)) {

			// Joda equals also compares chronology, while the extracted branch below uses isEqual,
			// which compares only the instant.
			return !((DateTime) arg).equals(refValue);

		} else if (refValue instanceof Enum || (refValue instanceof String && FieldUtils.isEnumField(field))) {

			// An enum field, compared with a constant or with its name, answers the opposite of eq.
			return !new EqProxy<T, U>(filteringClass, field, refValue).match(arg);

		} else if (refValue instanceof String) {

			final String value = FilteringFieldProxy.extractFieldValue(arg, field, String.class);

			return !refValue.equals(value);

		} else if (refValue instanceof Integer) {

			final int value = FilteringFieldProxy.extractFieldValue(arg, field, int.class);

			return value != (Integer) refValue;

		} else if (refValue instanceof Boolean) {

			final boolean value = FilteringFieldProxy.extractFieldValue(arg, field, boolean.class);

			return value != (Boolean) refValue;

		} else if (refValue instanceof DateTime) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			// A null date differs from every reference.
			return value == null || !value.isEqual((DateTime) refValue);

		} else if (refValue instanceof DateTimeArg) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

			// A null date differs from every reference.
			return value == null || dateTimeArg.neq(value);

		} else if (refValue instanceof EnumArg) {

			final EnumArg enumArg = (EnumArg) refValue;

			// Extraction may yield an enum constant or a non-enum value, which is then compared as
			// a name.
			final Object value = FilteringFieldProxy.extractFieldValue(arg, field, Enum.class);

			if (value == null) {
				return true;
			}

			if (value instanceof Enum<?>) {

				// Constants are compared by identity; an EnumArg without a constant differs from
				// every constant.
				return !enumArg.hasEnumValue() || value != enumArg.enumValue();
			}

			// For a non-enum value, compare with the constant's name when one is known, else with
			// the string s.
			return enumArg.hasEnumValue() ? !enumArg.enumValue().name().equals(value)
					: !enumArg.s.equals(value);
		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		if (FieldUtils.isStringField(field)) {

			handler.neq(field, (String) refValue);

		} else if (FieldUtils.isIntField(field)) {

			handler.neq(field, (Integer) refValue);

		} else if (FieldUtils.isBooleanField(field)) {

			handler.neq(field, (Boolean) refValue);

		} else if (FieldUtils.isDateTimeField(field)) {

			if (refValue instanceof DateTimeArg) {

				final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

				handler.neq(field, dateTimeArg.dateTime, dateTimeArg.precision);

			} else {

				handler.neq(field, (DateTime) refValue, DateTimePrecision.MILLISECOND);
			}

		} else if (FieldUtils.isEnumField(field)) {

			if (refValue instanceof EnumArg) {

				final EnumArg enumArg = (EnumArg) refValue;

				// Prefer the resolved constant and fall back to the string form when the EnumArg
				// has none.
				if (enumArg.hasEnumValue()) {
					handler.neq(field, enumArg.enumValue());
				} else {
					handler.neq(field, enumArg.s);
				}

			} else if (refValue instanceof String) {

				handler.neq(field, (String) refValue);

			} else {

				handler.neq(field, (Enum<?>) refValue);
			}

		} else {

			throw new NotImplementedException("refValue.class: " + refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.NEQ;
	}
}
