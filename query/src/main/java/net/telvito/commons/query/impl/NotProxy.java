/*
 * Inverts a single wrapped filter: match negates its result and applyTo sends it into a
 * sub-handler obtained from newNotMember. Equality and hashing depend only on the wrapped filter,
 * and equality also needs the same filtering class.
 */
package net.telvito.commons.query.impl;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;
import net.telvito.commons.query.Not;

final class NotProxy<T extends Filtering<U>, U extends Filtering.Field>
extends AbstractFilteringProxy<T, U>
implements Not<U>
{
	public NotProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U> f
	) {

		super(filteringClass);

		// The wrapped filter is required, so a null fails at construction rather than at match
		// time.
		this.f = Preconditions.checkNotNull(f, "f");
	}

	private final Filtering<U> f;

	@Override
	public boolean match(final Object arg) {

		return !f.match(arg);
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		final FilteringHandler<U> subHandler = handler.newNotMember();

		f.applyTo(subHandler);
	}

	/**
	 * A wrapped hash of 7 gives 10000 - 14 = 9986.
	 */
	@Override
	public int hashCode() {

		// Derived only from the wrapped filter, so equal wrapped filters give equal hashes.
		return 10000 - 2 * f.hashCode();
	}

	@Override
	public boolean equals(@Nullable final Object arg) {

		// The other side is expected wrapped in a FilteringProxy, whose getImpl exposes the
		// NotProxy inside.
		if (arg == null || arg instanceof FilteringProxy == false) {
			return false;
		}

		@SuppressWarnings("unchecked")
		final FilteringProxy<T, U> filteringProxy = (FilteringProxy<T, U>) arg;

		if (!filteringClass.equals(filteringProxy.getFilteringClass())
				|| !(filteringProxy.getImpl() instanceof NotProxy)) {
			return false;
		}

		@SuppressWarnings("unchecked")
		final NotProxy<T, U> refProxy = (NotProxy<T, U>) filteringProxy.getImpl();

		return f.equals(refProxy.f);
	}

	@Override
	public String toString() {

		return "not(" + f + ")";
	}

	@Override
	public Type getType() {

		return Type.NOT;
	}

	@Override
	public Filtering<U> getArg() {

		return f;
	}
}
