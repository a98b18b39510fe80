package net.telvito.commons.query;

/**
 * Implements logical "AND", that is calling {@code match(Object)} returns
 * {@code true} iff all the arguments' {@code match(Object)} methods return
 * {@code true}.
 */
public interface And<U extends Filtering.Field> extends Filtering<U> {

	/**
	 * The operands combined by this AND; with none, every object matches.
	 */
	public Filtering<U>[] getArgs();

}
