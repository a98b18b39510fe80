package net.telvito.commons.query;

import javax.annotation.Nullable;

/**
 * An exception that is thrown when a filter argument did not parse
 * syntactically.
 * <p>
 * For example:
 * 
 * <pre>
 * price >= -
 * </pre>
 * 
 * @see FilterSemanticsException
 */
public final class FilterSyntaxException extends Exception {

	private static final long serialVersionUID = 3274674821374433985L;

	public FilterSyntaxException(@Nullable final String message) {

		super(message);
	}

	/**
	 * Keeps the underlying parse failure as the cause, as DateTimeArg does with date field errors.
	 */
	public FilterSyntaxException(@Nullable final String message,
			@Nullable final Throwable throwable) {

		super(message, throwable);
	}

}
