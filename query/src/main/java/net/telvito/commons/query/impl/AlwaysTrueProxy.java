/*
 * A filter that matches everything: it passes true to its base class and reports its type as
 * ALWAYS_TRUE.
 */
package net.telvito.commons.query.impl;

import net.telvito.commons.query.AlwaysTrue;
import net.telvito.commons.query.Filtering;

final class AlwaysTrueProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractAlwaysXxxProxy<T, U> implements AlwaysTrue<U> {

	public AlwaysTrueProxy(final Class<? extends T> filteringClass) {

		super(filteringClass, true);
	}

	@Override
	public Type getType() {

		return Type.ALWAYS_TRUE;
	}

}
