/*
 * A filter that matches nothing: it passes false to its base class and reports its type as
 * ALWAYS_FALSE.
 */
package net.telvito.commons.query.impl;

import net.telvito.commons.query.AlwaysFalse;
import net.telvito.commons.query.Filtering;

final class AlwaysFalseProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractAlwaysXxxProxy<T, U> implements AlwaysFalse<U> {

	public AlwaysFalseProxy(final Class<? extends T> filteringClass) {

		super(filteringClass, false);
	}

	@Override
	public Type getType() {

		return Type.ALWAYS_FALSE;
	}

}
