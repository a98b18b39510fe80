/*
 * Greater-than-or-equal filter on one field against a fixed reference value, evaluated in memory
 * by match or turned into a handler call by applyTo. The type dispatch is the same as in the
 * strict variant, but equal values match.
 */
package net.telvito.commons.query.impl;

import static net.telvito.commons.query.impl.FieldUtils.isDateTimeField;
import static net.telvito.commons.query.impl.FieldUtils.isIntField;
import static net.telvito.commons.query.impl.FilteringFieldProxy.extractFieldValue;

import javax.annotation.Nullable;

import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field;
import net.telvito.commons.query.Filtering.Type;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

final class GteProxy<T extends Filtering<U>, U extends Field>
			extends AbstractFilteringFieldProxy<T, U> {

	public GteProxy(
			final Class<? extends T> filteringClass,
			final U field, @Nullable final Object refValue) {

		super(filteringClass, field, "gte", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		if (arg == null && refValue == null) {
			return false;
		}

		final Class<?> argClass = arg.getClass();

		// Direct values are tried before field extraction. With refValue 5, arg 5 and arg 6 give
		// true and arg 4 gives false.
		if (Integer.class.equals(argClass)) {

			return ((int) arg) >= (int) refValue;
		}

		if (refValue instanceof Integer) {

			final int value = extractFieldValue(arg, field, int.class);

			return value >= (int) refValue;
		}

		if (DateTime.class.equals(argClass)) {

			// Negating isBefore lets an equal instant match, which isAfter would reject.
			return !((DateTime) arg).isBefore((DateTime) refValue);
		}

		if (refValue instanceof DateTime) {

			final DateTime value = extractFieldValue(arg, field, DateTime.class);

			// An object whose getter returns null does not match.
			if (value == null) {
				return false;
			}

			return !value.isBefore((DateTime) refValue);
		}

		if (refValue instanceof DateTimeArg) {

			final DateTime value = extractFieldValue(arg, field, DateTime.class);

			final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

			return dateTimeArg.gte(value);
		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		// The handler overload follows the field's Spec type, not refValue's class; a DateTime
		// field without a DateTimeArg uses millisecond precision.
		if (isIntField(field)) {

			handler.gte(field, (Integer) refValue);

		} else if (isDateTimeField(field)) {

			if (refValue instanceof DateTimeArg) {

				final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

				handler.gte(field, dateTimeArg.dateTime, dateTimeArg.precision);

			} else {

				handler.gte(field, (DateTime) refValue, DateTimePrecision.MILLISECOND);
			}

		} else {

			throw new NotImplementedException("refValue.class: " + refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {
		return Type.GTE;
	}
}
