package net.telvito.commons.query;

import javax.annotation.Nullable;

/**
 * An exception that is thrown when the filter argument type does not match the
 * field type.
 * <p>
 * For example "price <= true" cannot be applied to a {@code Filtering}.
 * 
 * @see FilterSyntaxException
 */
public final class FilterSemanticsException extends RuntimeException {

	private static final long serialVersionUID = 2712952620800037087L;

	/**
	 * Unchecked, whereas FilterSyntaxException is checked, so callers of parse only have to
	 * declare the latter.
	 */
	public FilterSemanticsException(@Nullable final String message) {

		super(message);
	}

}
