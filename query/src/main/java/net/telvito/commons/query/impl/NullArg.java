/*
 * Provides one shared, stateless Arg through INSTANCE.
 */
package net.telvito.commons.query.impl;

import net.telvito.commons.query.Arg;

final class NullArg implements Arg {

	public static final Arg INSTANCE = new NullArg();
}
