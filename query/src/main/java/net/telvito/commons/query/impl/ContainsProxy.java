/*
 * Substring filter. match succeeds when a String input, or the string value of this.field
 * extracted from the input, contains refValue. applyTo emits handler.contains, and only for string
 * fields.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;

final class ContainsProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringFieldProxy<T, U> {

	public ContainsProxy(final Class<? extends T> filteringClass,
			final U field, @Nullable final Object refValue) {

		super(filteringClass, field, "contains", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		// A null input matches only when the reference is also null.
		if (arg == null) {

			return this.refValue == null;
		}

		// A null reference matches every non-null input.
		if (this.refValue == null) {

			return true;
		}

		final Class<?> argClass = arg.getClass();

		// A String input is searched directly; this.field is not extracted from it.
		if (String.class.equals(argClass)) {

			return ((String) arg).contains((String) this.refValue);

		} else if (this.refValue instanceof String) {

			final String value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, String.class);

			// A null field value never contains the reference.
			return value != null && value.contains((String) this.refValue);
		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		// Only string fields can be translated; any other field type throws
		// NotImplementedException.
		if (FieldUtils.isStringField(this.field)) {

			handler.contains(this.field, (String) this.refValue);

		} else {

			throw new NotImplementedException("refValue.class: "
					+ this.refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.CONTAINS;
	}

}
