/*
 * A filtering that compares one field against a possibly null argument.
 */
package net.telvito.commons.query;

import javax.annotation.Nullable;

public interface Comparison<U extends Filtering.Field> extends Filtering<U> {

	U getField();

	@Nullable
	Object getArg();

}
