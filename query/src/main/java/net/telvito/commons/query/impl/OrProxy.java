/*
 * Matches when any member filter matches, checking members in order and stopping at the first hit,
 * so an empty member list matches nothing. The constructors pass single filters and arrays in
 * various combinations to AbstractConnectorProxy, and applyTo gives each member its own
 * sub-handler from newOrMember.
 */
package net.telvito.commons.query.impl;

import java.util.Arrays;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;
import net.telvito.commons.query.Or;

final class OrProxy<T extends Filtering<U>, U extends Filtering.Field>
extends AbstractConnectorProxy<T, U>
implements Or<U>
{
	@SafeVarargs
	public OrProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U>... fs
	) {
		super(filteringClass, "or", fs);
	}

	public OrProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U> f1, final Filtering<U> f2
	) {
		super(filteringClass, "or", f1, f2);
	}

	@SafeVarargs
	public OrProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U> f, final Filtering<U>... fs
	) {
		super(filteringClass, "or", f, fs);
	}

	public OrProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U>[] fs1, final Filtering<U>[] fs2
	) {
		super(filteringClass, "or", fs1, fs2);
	}

	public OrProxy(

			final Class<? extends T> filteringClass,

			final Filtering<U>[] fs, final Filtering<U> f
	) {
		super(filteringClass, "or", fs, f);
	}

	@Override
	public boolean match(final Object arg) {

		for (final Filtering<U> f : fs) {

			if (f.match(arg)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		for (final Filtering<U> f : fs) {

			// One sub-handler per member, created in member order, keeps each alternative
			// separate.
			final FilteringHandler<U> subHandler = handler.newOrMember();

			f.applyTo(subHandler);
		}
	}

	@Override
	public Type getType() {

		return Type.OR;
	}

	@Override
	public Filtering<U>[] getArgs() {

		// A copy is returned so callers cannot change the member array held in fs.
		return Arrays.copyOf(fs, fs.length);
	}
}
