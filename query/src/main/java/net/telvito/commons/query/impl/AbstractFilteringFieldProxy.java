/*
 * Base of every comparison of one field with a reference value, which may be null. The field and
 * value are exposed twice, through getFilteringField/getRefValue and through Comparison's
 * getField/getArg, both backed by the same fields. equals unwraps the other side through getImpl
 * and compares class, operator, field and value. toString writes text that the parser reads back
 * as an equal comparison.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

import net.telvito.commons.query.Comparison;
import net.telvito.commons.query.Filtering;

/**
 * Base class of the comparisons of one field with a reference value; operator is the parser's
 * keyword for the comparison, such as "gte".
 */
abstract class AbstractFilteringFieldProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringProxy<T, U> implements FilteringFieldProxy<T, U>, Comparison<U> {

	protected final U field;

	private final String operator;

	@Nullable
	protected final Object refValue;

	protected AbstractFilteringFieldProxy(final Class<? extends T> filteringClass, final U field,
			final String operator, @Nullable final Object refValue) {

		super(filteringClass);

		this.field = checkNotNull(field, "field");
		this.operator = checkNotNull(operator, "operator");
		this.refValue = refValue;
	}

	@Override
	public final U getFilteringField() {

		return this.field;
	}

	@Override
	@Nullable
	public final Object getRefValue() {

		return this.refValue;
	}

	@Override
	public final U getField() {

		return this.field;
	}

	@Override
	@Nullable
	public final Object getArg() {

		return this.refValue;
	}

	@Override
	public final int hashCode() {

		return Objects.hash(this.filteringClass, this.operator, this.field, this.refValue);
	}

	@Override
	public final boolean equals(@Nullable final Object arg) {

		if (!(arg instanceof FilteringProxy)) {

			return false;
		}

		final FilteringProxy<?, ?> impl = ((FilteringProxy<?, ?>) arg).getImpl();

		if (!(impl instanceof AbstractFilteringFieldProxy)) {

			return false;
		}

		final AbstractFilteringFieldProxy<?, ?> refProxy = (AbstractFilteringFieldProxy<?, ?>) impl;

		// Fields are enum constants, so identity is enough.
		return this.filteringClass.equals(refProxy.filteringClass)
				&& this.operator.equals(refProxy.operator) && this.field == refProxy.field
				&& Objects.equals(this.refValue, refProxy.refValue);
	}

	/**
	 * Written as the parser reads it, such as: age gte 18, or: name eq 'O\'Hara'.
	 */
	@Override
	public final String toString() {

		// The fixed locale keeps lowercasing the same under any default locale.
		final String fieldName = FieldUtils.extractEnumName(this.field).toLowerCase(Locale.ENGLISH);

		final String value;

		if (this.refValue instanceof String) {

			// Backslashes are escaped before quotes; the other order would double the backslash
			// just put before each quote. O'Hara \ becomes 'O\'Hara \\'.
			value = "'" + ((String) this.refValue).replace("\\", "\\\\").replace("'", "\\'") + "'";

		} else {

			// A null value prints as the bare word null, which the tokenizer reads back as null.
			// Other values print through their own toString.
			value = String.valueOf(this.refValue);
		}

		return fieldName + " " + this.operator + " " + value;
	}

}
