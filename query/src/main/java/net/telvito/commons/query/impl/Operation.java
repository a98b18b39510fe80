package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Locale;

import net.telvito.commons.query.Filtering;

/**
 * The comparisons a field can take in a filter expression; each prints as its parser keyword.
 */
public enum Operation {

	EQ, NEQ, GT, GTE, LT, LTE, CONTAINS, DOESNT_CONTAIN;

	/**
	 * The operations that the parser accepts for the field, after its @Spec type.
	 */
	public static Operation[] getOperations(final Filtering.Field field) {

		checkNotNull(field, "field");

		if (FieldUtils.isStringField(field)) {

			return new Operation[] { EQ, NEQ, CONTAINS, DOESNT_CONTAIN };

		} else if (FieldUtils.isIntField(field) || FieldUtils.isDateTimeField(field)) {

			return new Operation[] { EQ, NEQ, GT, GTE, LT, LTE };

		} else if (FieldUtils.isBooleanField(field) || FieldUtils.isEnumField(field)) {

			return new Operation[] { EQ, NEQ };
		}

		return new Operation[0];
	}

	@Override
	public String toString() {

		return name().toLowerCase(Locale.ENGLISH);
	}

}
