/*
 * Tests a field for being strictly less than a reference value, either in memory through match or
 * by handing the condition to a FilteringHandler through applyTo. match chooses its branch from
 * the argument's class first and then from the reference's class, comparing a bare Integer or
 * DateTime argument directly and otherwise extracting the field from the argument with
 * FilteringFieldProxy.extractFieldValue. applyTo picks the handler overload from the field's kind
 * as reported by FieldUtils. Combinations with no branch end in NotImplementedException.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

final class LtProxy<T extends Filtering<U>, U extends Filtering.Field>
extends AbstractFilteringFieldProxy<T, U> {

	public LtProxy(

			final Class<? extends T> filteringClass,

			final U field,

			@Nullable final Object refValue
	) {

		super(filteringClass, field, "lt", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		// With neither side present there is nothing to order, so the filter does not match.
		if (arg == null && refValue == null) {
			return false;
		}

		final Class<?> argClass = arg.getClass();

		if (Integer.class.equals(argClass)) {

			// A bare Integer is itself the value; for example 3 against a reference of 5 gives
			// true, and 5 against 5 gives false.
			return (Integer) arg < (Integer) refValue;

		} else if (refValue instanceof Integer) {

			final int value = FilteringFieldProxy.extractFieldValue(arg, field, int.class);

			return value < (Integer) refValue;

		} else if (DateTime.class.equals(argClass)) {

			return ((DateTime) arg).isBefore((DateTime) refValue);

		} else if (refValue instanceof DateTime) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			// A field that holds no date does not match.
			return value != null && value.isBefore((DateTime) refValue);

		} else if (refValue instanceof DateTimeArg) {

			final DateTime value = FilteringFieldProxy.extractFieldValue(arg, field, DateTime.class);

			final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

			// DateTimeArg applies its own precision to the comparison.
			return dateTimeArg.lt(value);

		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		if (FieldUtils.isIntField(field)) {

			handler.lt(field, (Integer) refValue);

		} else if (FieldUtils.isDateTimeField(field)) {

			if (refValue instanceof DateTimeArg) {

				final DateTimeArg dateTimeArg = (DateTimeArg) refValue;

				handler.lt(field, dateTimeArg.dateTime, dateTimeArg.precision);

			} else {

				// A plain DateTime reference carries no precision, so it is sent at MILLISECOND
				// precision.
				handler.lt(field, (DateTime) refValue, DateTimePrecision.MILLISECOND);
			}

		} else {

			throw new NotImplementedException("refValue.class: " + refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.LT;
	}
}
