/*
 * Holds the connector keyword and the operand array shared by the and/or proxies. Each convenience
 * constructor merges its arguments into one array and delegates to the first constructor, which
 * null-checks both values. Equality and hashing use the filtering class, the connector and the
 * operands in order. equals unwraps any FilteringProxy through getImpl, so two proxies over equal
 * connectors compare equal. toString brackets the operands so they parse back to an equal filter.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Joiner;
import com.google.common.collect.ObjectArrays;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.telvito.commons.query.Filtering;

/**
 * Base class of AndProxy and OrProxy: the connector's name ("and", "or") and its operands, held
 * in one array fs.
 */
abstract class AbstractConnectorProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends AbstractFilteringProxy<T, U> implements ConnectorProxy<T, U> {

	private final String connector;

	/**
	 * getFs hands out this same array. Order counts for equals, so (a and b) differs from (b and
	 * a).
	 */
	protected final Filtering<U>[] fs;

	protected AbstractConnectorProxy(final Class<? extends T> filteringClass, final String connector,
			final Filtering<U>[] fs) {

		super(filteringClass);

		this.connector = checkNotNull(connector, "connector");
		this.fs = checkNotNull(fs, "fs");
	}

	@SuppressWarnings("unchecked")
	protected AbstractConnectorProxy(final Class<? extends T> filteringClass, final String connector,
			final Filtering<U> f1, final Filtering<U> f2) {

		// Java cannot create a generic array, so a wildcard array is built and cast.
		this(filteringClass, connector, (Filtering<U>[]) new Filtering<?>[] { f1, f2 });
	}

	protected AbstractConnectorProxy(final Class<? extends T> filteringClass, final String connector,
			final Filtering<U> f, final Filtering<U>[] fs) {

		// Puts f in front of the operands of fs.
		this(filteringClass, connector, ObjectArrays.concat(f, fs));
	}

	@SuppressWarnings("unchecked")
	protected AbstractConnectorProxy(final Class<? extends T> filteringClass, final String connector,
			final Filtering<U>[] fs1, final Filtering<U>[] fs2) {

		// Yields a new Filtering array holding the operands of fs1 followed by those of fs2.
		this(filteringClass, connector, (Filtering<U>[]) ObjectArrays.concat(fs1, fs2, Filtering.class));
	}

	protected AbstractConnectorProxy(final Class<? extends T> filteringClass, final String connector,
			final Filtering<U>[] fs, final Filtering<U> f) {

		this(filteringClass, connector, ObjectArrays.concat(fs, f));
	}

	@Override
	public final String getConnector() {

		return this.connector;
	}

	@Override
	public final Filtering<U>[] getFs() {

		return this.fs;
	}

	@Override
	public final int hashCode() {

		// Uses the same three parts as equals, so equal connectors hash alike.
		return this.filteringClass.hashCode() + 31 * this.connector.hashCode() + Arrays.hashCode(this.fs);
	}

	@Override
	public final boolean equals(@Nullable final Object arg) {

		if (!(arg instanceof FilteringProxy)) {

			return false;
		}

		final FilteringProxy<?, ?> impl = ((FilteringProxy<?, ?>) arg).getImpl();

		if (!(impl instanceof AbstractConnectorProxy)) {

			return false;
		}

		final AbstractConnectorProxy<?, ?> refProxy = (AbstractConnectorProxy<?, ?>) impl;

		return this.filteringClass.equals(refProxy.filteringClass)
				&& this.connector.equals(refProxy.connector) && Arrays.equals(this.fs, refProxy.fs);
	}

	/**
	 * Written as the parser reads it, such as: (a eq 1 and b eq 2).
	 */
	@Override
	public final String toString() {

		// With operands "age gte 18" and "active eq true" and connector "and", this gives "(age
		// gte 18 and active eq true)". The parentheses keep a nested connector grouped when the
		// text is parsed again.
		return "(" + Joiner.on(" " + this.connector + " ").join(this.fs) + ")";
	}

}
