/*
 * Base class for the constant filterings. match ignores its input and returns the fixed boolean,
 * and applyTo forwards that boolean to the handler as setTrue or setFalse. Equality and hashing
 * use both the filtering class and the value.
 */
package net.telvito.commons.query.impl;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

abstract class AbstractAlwaysXxxProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringProxy<T, U> {

	private final boolean value;

	protected AbstractAlwaysXxxProxy(
			final Class<? extends T> filteringClass, final boolean value) {

		super(filteringClass);

		this.value = value;
	}

	@Override
	public boolean match(final Object arg) {

		return this.value;
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		if (this.value) {

			handler.setTrue();

		} else {

			handler.setFalse();
		}
	}

	@Override
	public final int hashCode() {

		// Adding 1 for true separates the true and false constants of one filtering class. This
		// keeps hashCode consistent with equals, which compares the same two things.
		return this.filteringClass.hashCode() + (this.value ? 1 : 0);
	}

	@Override
	public final boolean equals(@Nullable final Object arg) {

		// Equality is decided through the FilteringProxy wrapper. Only a wrapper whose getImpl()
		// is a constant proxy can be equal; any other object gives false.
		if (arg == null || !(arg instanceof FilteringProxy)
				|| !(((FilteringProxy<?, ?>) arg).getImpl() instanceof AbstractAlwaysXxxProxy)) {

			return false;
		}

		@SuppressWarnings("unchecked")
		final FilteringProxy<T, U> filteringProxy = (FilteringProxy<T, U>) arg;

		if (!this.filteringClass.equals(filteringProxy.getFilteringClass())) {

			return false;
		}

		@SuppressWarnings("unchecked")
		final AbstractAlwaysXxxProxy<T, U> refProxy = (AbstractAlwaysXxxProxy<T, U>) filteringProxy.getImpl();

		// Reads the other impl's private value, which is reachable because both objects are of
		// this class.
		return this.value == refProxy.value;
	}

	@Override
	public final String toString() {

		return Boolean.toString(this.value);
	}

}
