/*
 * Negated substring filter. match succeeds when a String input, or the string value of this.field
 * extracted from the input, does not contain refValue. applyTo emits handler.doesntContain, and
 * only for string fields.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

import org.apache.commons.lang3.NotImplementedException;

final class DoesntContainProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringFieldProxy<T, U> {

	public DoesntContainProxy(final Class<? extends T> filteringClass,
			final U field, @Nullable final Object refValue) {

		super(filteringClass, field, "doesnt_contain", refValue);
	}

	@Override
	public boolean match(final Object arg) {

		// A null input always matches, whatever the reference is.
		if (arg == null) {

			return true;
		}

		// A null reference rejects every non-null input, which is the inverse of ContainsProxy's
		// rule.
		if (this.refValue == null) {

			return false;
		}

		final Class<?> argClass = arg.getClass();

		if (String.class.equals(argClass)) {

			return !((String) arg).contains((String) this.refValue);

		} else if (this.refValue instanceof String) {

			final String value = FilteringFieldProxy.extractFieldValue(arg,
					this.field, String.class);

			// A null field value counts as not containing the reference, so it matches.
			return value == null || !value.contains((String) this.refValue);
		}

		throw new NotImplementedException("argClass: " + argClass);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		// Any field type other than string throws NotImplementedException.
		if (FieldUtils.isStringField(this.field)) {

			handler.doesntContain(this.field, (String) this.refValue);

		} else {

			throw new NotImplementedException("refValue.class: "
					+ this.refValue.getClass().getName());
		}
	}

	@Override
	public Type getType() {

		return Type.DOESNT_CONTAIN;
	}

}
