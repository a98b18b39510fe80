package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import net.telvito.commons.query.Filtering;

/**
 * Base class of the objects behind the filtering proxies: holds the Filtering type they are built
 * for.
 */
abstract class AbstractFilteringProxy<T extends Filtering<U>, U extends Filtering.Field>
		implements FilteringProxy<T, U>, Filtering<U> {

	protected final Class<? extends T> filteringClass;

	protected AbstractFilteringProxy(final Class<? extends T> filteringClass) {

		this.filteringClass = checkNotNull(filteringClass, "filteringClass");
	}

	@Override
	public final Class<? extends T> getFilteringClass() {

		return this.filteringClass;
	}

	@Override
	public final FilteringProxy<T, U> getImpl() {

		return this;
	}

}
