package net.telvito.commons.query;

/**
 * Implements logical "NOT", that is calling {@code match(Object)} returns
 * {@code true} iff the argument's {@code match(Object)} method returns
 * {@code false}.
 */
public interface Not<U extends Filtering.Field> extends Filtering<U> {

	/**
	 * The single operand whose result this filter inverts.
	 */
	public Filtering<U> getArg();

}
