package net.telvito.commons.query;

/**
 * Implements logical "OR", that is calling {@code match(Object)} returns {@code
 * true} iff any of the arguments' {@code match(Object)} methods returns {@code
 * true}.
 */
public interface Or<U extends Filtering.Field> extends Filtering<U> {

	/**
	 * The operands combined by this OR; with none, no object matches.
	 */
	public Filtering<U>[] getArgs();

}
