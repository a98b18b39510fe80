/*
 * Wraps a boolean filter argument read from text. Boolean.parseBoolean yields true only for "true"
 * in any letter case; any other non-null string gives false.
 */
package net.telvito.commons.query.impl;

import com.google.common.base.Preconditions;

import net.telvito.commons.query.Arg;
import net.telvito.commons.query.FilterSyntaxException;

final class BooleanArg implements Arg {

	public BooleanArg(final String s) throws FilterSyntaxException {

		Preconditions.checkNotNull(s, "s");

		try {

			this.b = Boolean.parseBoolean(s);

		} catch (final NumberFormatException e) {

			throw new FilterSyntaxException("Cannot parse boolean value: " + s,
					e);
		}
	}

	public final boolean b;
}
