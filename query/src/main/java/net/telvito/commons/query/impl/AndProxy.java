/*
 * Conjunction node. Every constructor passes the label "and", together with one or two operands or
 * operand arrays, to AbstractConnectorProxy, which keeps them in fs.
 */
package net.telvito.commons.query.impl;

import java.util.Arrays;

import net.telvito.commons.query.And;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;

final class AndProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractConnectorProxy<T, U> implements And<U> {

	public AndProxy(Class<? extends T> filteringClass, Filtering<U>[] fs) {

		super(filteringClass, "and", fs);
	}

	public AndProxy(Class<? extends T> filteringClass, Filtering<U> f1,
			Filtering<U> f2) {

		super(filteringClass, "and", f1, f2);
	}

	public AndProxy(Class<? extends T> filteringClass, Filtering<U> f,
			Filtering<U>[] fs) {

		super(filteringClass, "and", f, fs);
	}

	public AndProxy(Class<? extends T> filteringClass, Filtering<U>[] fs1,
			Filtering<U>[] fs2) {

		super(filteringClass, "and", fs1, fs2);
	}

	public AndProxy(Class<? extends T> filteringClass, Filtering<U>[] fs,
			Filtering<U> f) {

		super(filteringClass, "and", fs, f);
	}

	@Override
	public boolean match(final Object arg) {

		// Stops at the first operand that rejects arg. With no operands the loop never runs and
		// the result is true.
		for (final Filtering<U> f : this.fs) {

			if (!f.match(arg)) {

				return false;
			}
		}

		return true;
	}

	@Override
	public void applyTo(final FilteringHandler<U> handler) {

		// Each operand gets its own handler from newAndMember, requested just before that operand
		// is applied. Operands are therefore emitted in array order.
		for (final Filtering<U> f : this.fs) {

			final FilteringHandler<U> subHandler = handler.newAndMember();

			f.applyTo(subHandler);
		}
	}

	@Override
	public Type getType() {

		return Type.AND;
	}

	@Override
	public Filtering<U>[] getArgs() {

		// Returns a copy so callers cannot replace or reorder the operands held in fs.
		return Arrays.copyOf(this.fs, this.fs.length);
	}

}
