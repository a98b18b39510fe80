/*
 * Parses a filter argument string into an int and reports malformed input as a filter syntax
 * error.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import net.telvito.commons.query.Arg;
import net.telvito.commons.query.FilterSyntaxException;

final class IntArg implements Arg {

	public final int n;

	public IntArg(final String s) throws FilterSyntaxException {

		checkNotNull(s, "s");

		try {
			// Accepts decimal integers only, such as 42 or -7; 4.2 or a value beyond int range
			// throws FilterSyntaxException with the parse error as its cause.
			n = Integer.parseInt(s);
		} catch (final NumberFormatException e) {
			throw new FilterSyntaxException("Cannot parse int value: " + s,
					e);
		}
	}
}
