/*
 * Holds the raw text of a comparison argument; a null value is refused, so absent values travel as
 * NullArg.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import net.telvito.commons.query.Arg;
import net.telvito.commons.query.FilterSyntaxException;

final class StringArg implements Arg {

	public StringArg(final String s) throws FilterSyntaxException {

		this.s = checkNotNull(s, "s");
	}

	public final String s;
}
