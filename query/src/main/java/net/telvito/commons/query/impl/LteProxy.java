/*
 * Tests a field for being less than or equal to a reference value, evaluated in memory by match or
 * passed on to a FilteringHandler by applyTo. Branches are tried in a fixed order: Integer
 * argument, Integer reference, DateTime argument, DateTime reference, then DateTimeArg reference,
 * so a bare argument is compared before any field extraction is tried. Integer fields and DateTime
 * fields are the only kinds applyTo forwards.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

final class LteProxy<T extends Filtering<U>, U extends Filtering.Field>
extends AbstractFilteringFieldProxy<T, U> {

	public LteProxy(

			final Class<? extends T> filteringClass,

			final U field,

			@Nullable final Object refValue
	) {

		super(filteringClass, field, "lte", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		if (arg == null && refValue == null) {
			return false;
		}

		final Class<?> argClass = arg.getClass();

		if (Integer.class.equals(argClass)) {

			// Inclusive bound: 5 against a reference of 5 gives true.
			return (Integer) arg <= (Integer) refValue;

		} else if (refValue instanceof Integer) {

			final int value = FilteringFieldProxy.extractFieldValue(arg, field, int.class);

			return value <= (Integer) refValue;

		} else if (DateTime.class.equals(argClass)) {

			// Negating isAfter makes an equal instant count as a match.
			return !((DateTime) arg).isAfter((DateTime) refValue);

		} else if (refValue instanceof DateTime) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			// A missing date is treated as not matching.
			return value != null && !value.isAfter((DateTime) refValue);

		} else if (refValue instanceof DateTimeArg) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

			return dateTimeArg.lte(value);
		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		if (FieldUtils.isIntField(field)) {

			handler.lte(field, (Integer) refValue);

		} else if (FieldUtils.isDateTimeField(field)) {

			if (refValue instanceof DateTimeArg) {

				final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

				// The reference's own precision travels with it; a bare DateTime is forwarded at
				// MILLISECOND precision instead.
				handler.lte(field, dateTimeArg.dateTime, dateTimeArg.precision);

			} else {

				handler.lte(field, (DateTime) refValue, DateTimePrecision.MILLISECOND);
			}

		} else {

			throw new NotImplementedException("refValue.class: " + refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.LTE;
	}
}
