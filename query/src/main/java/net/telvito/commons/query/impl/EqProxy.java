/*
 * Equality filter on one field. match first compares a String, Integer, Boolean or DateTime input
 * directly against refValue. For any other input, it extracts this.field with the type implied by
 * refValue (String, Integer, Boolean, Enum, DateTime, DateTimeArg or EnumArg) and compares the
 * result. applyTo chooses the handler overload by the field's declared kind through FieldUtils,
 * adds a precision for date-time fields and unwraps EnumArg.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

final class EqProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringFieldProxy<T, U> {

	public EqProxy(final Class<? extends T> filteringClass, final U field,
			@Nullable final Object refValue) {

		super(filteringClass, field, "eq", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		// A null input equals only a null reference.
		if (arg == null) {

			return this.refValue == null;
		}

		// A null reference never equals a non-null input.
		if (this.refValue == null) {

			return false;
		}

		final boolean isEnum = FieldUtils.isEnumField(this.field);

		final Class<?> argClass = arg.getClass();

		// A boxed value passed directly is compared with equals and no field is extracted. For
		// example, Integer 5 against refValue "5" is false.
		if (String.class.equals(argClass)) {

			return ((String) arg).equals(this.refValue);

		} else if (Integer.class.equals(argClass)) {

			return ((Integer) arg).equals(this.refValue);

		} else if (Boolean.class.equals(argClass)) {

			return ((Boolean) arg).equals(this.refValue);

		} else if (argClass.isPrimitive()) {

			throw new NotImplementedException("argClass: " + argClass);

		} else if (DateTime.class.equals(argClass)) {

			// Joda's DateTime.equals also compares zone and chronology, so the same instant in
			// another zone is unequal here. The extracted-value branch uses isEqual instead, which
			// compares instants only.
			return ((DateTime) arg).equals(this.refValue);

		} else if (this.refValue instanceof String) {

			// For a String reference on an enum field, the extracted enum's name() is compared. An
			// extracted value that is not an Enum is compared as a plain object.
			if (isEnum) {

				final Object value = FilteringFieldProxy.extractFieldValue(arg,
						this.field, Enum.class);
				if (value == null) {
					return false;
				} else if (value instanceof Enum) {
					return ((Enum<?>) value).name().equals(this.refValue);
				} else {
					return this.refValue.equals(value);
				}

			} else {

				final String value = FilteringFieldProxy.extractFieldValue(arg,
						this.field, String.class);

				return this.refValue.equals(value);
			}

		} else if (this.refValue instanceof Integer) {

			// The field is extracted as an int and compared by value with the unboxed reference.
			final int value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, int.class);

			return value == (Integer) this.refValue;

		} else if (this.refValue instanceof Boolean) {

			final boolean value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, boolean.class);

			return value == (Boolean) this.refValue;

		} else if (this.refValue instanceof Enum) {
			final Object value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, Enum.class);
			if (value == null) {
				return false;
			} else if (value instanceof Enum) {
				// Enum constants are singletons, so an identity check is enough.
				return value == this.refValue;
			} else {
				// An extracted value that is not an Enum is cast to String and compared with the
				// constant's name().
				return ((Enum<?>) this.refValue).name().contentEquals(
						(String) value);
			}
		} else if (this.refValue instanceof DateTime) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, DateTime.class);

			return value != null && value.isEqual((DateTime) this.refValue);

		} else if (this.refValue instanceof DateTimeArg) {

			// Compared at the reference's precision: a DAY_OF_MONTH reference matches any time on
			// that day. A null field value never matches.
			final DateTime value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, DateTime.class);
			final DateTimeArg dateTimeArg = (DateTimeArg) this.refValue;

			return value != null && dateTimeArg.eq(value);

		} else if (this.refValue instanceof EnumArg) {

			final EnumArg enumArg = (EnumArg) this.refValue;
			final Object value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, Enum.class);
			if (value == null) {
				return false;
			} else if (value instanceof Enum) {
				// An EnumArg without a resolved constant can never equal a real enum value.
				return enumArg.hasEnumValue() && value == enumArg.enumValue();
			} else {
				// With a constant, its name is compared with the string; without one, the raw text
				// s is compared.
				return enumArg.hasEnumValue() ? enumArg.enumValue().name().contentEquals((String) value) : enumArg.s.contentEquals((String) value);
			}

		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		// The field's kind, not the type of refValue, selects the overload. refValue must
		// therefore already hold the matching type, or the cast throws ClassCastException.
		if (FieldUtils.isStringField(this.field)) {

			handler.eq(this.field, (String) this.refValue);

		} else if (FieldUtils.isIntField(this.field)) {

			handler.eq(this.field, (Integer) this.refValue);

		} else if (FieldUtils.isBooleanField(this.field)) {

			handler.eq(this.field, (Boolean) this.refValue);

		} else if (FieldUtils.isDateTimeField(this.field)) {

			// A null or plain DateTime reference is sent with MILLISECOND precision. A DateTimeArg
			// forwards the precision parsed from its text.
			if (this.refValue == null) {
				handler.eq(this.field, (DateTime) null,
						DateTimePrecision.MILLISECOND);
			} else if (this.refValue instanceof DateTimeArg) {
				final DateTimeArg dateTimeArg = (DateTimeArg) this.refValue;
				handler.eq(this.field, dateTimeArg.dateTime, dateTimeArg.precision);
			} else {
				handler.eq(this.field, (DateTime) this.refValue,
						DateTimePrecision.MILLISECOND);
			}

		} else if (FieldUtils.isEnumField(this.field)) {

			if (this.refValue == null) {

				handler.eq(this.field, (Enum<?>) null);

			} else if (this.refValue instanceof EnumArg) {

				final EnumArg enumArg = (EnumArg) this.refValue;

				if (enumArg.hasEnumValue()) {

					handler.eq(this.field, enumArg.enumValue());

				} else {

					// An EnumArg without a constant is sent as its raw string through the String
					// overload.
					handler.eq(this.field, enumArg.s);
				}

			} else if (this.refValue instanceof String) {

				handler.eq(this.field, (String) this.refValue);

			} else {

				handler.eq(this.field, (Enum<?>) this.refValue);
			}

		} else {

			throw new NotImplementedException("refValue.class: "
					+ this.refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.EQ;
	}

}
