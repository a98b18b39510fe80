package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import javax.annotation.Nullable;

import net.telvito.commons.query.FilterSyntaxException;

import org.apache.commons.lang3.StringUtils;

/**
 * The cursor over a filter expression: current is the text not read yet, null once nothing is
 * left. The moving methods change this tokenizer and return it.
 */
final class Tokenizer {

	@Nullable
	private String current;

	public Tokenizer(final String expression) {

		this.current = checkNotNull(expression, "expression");
	}

	@Nullable
	public String getCurrent() {

		return this.current;
	}

	public Tokenizer setCurrent(@Nullable final String current) {

		this.current = current;

		return this;
	}

	/**
	 * Trims the current text and collapses its runs of whitespace into single spaces.
	 */
	public String normalizeSpace() {

		this.current = StringUtils.normalizeSpace(this.current);

		return this.current;
	}

	/**
	 * Moves past the first occurrence of s; nothing is left when s does not occur.
	 */
	public Tokenizer substringAfter(final String s) {

		this.current = StringUtils.substringAfter(this.current, s);

		return this;
	}

	public Tokenizer substringAfter(final int n) {

		this.current = this.current.substring(n);

		return this;
	}

	public boolean hasNext() {

		return !StringUtils.isBlank(this.current);
	}

	/**
	 * Reads one value and moves past it: a string in single or double quotes, where a backslash
	 * escapes the next char, or else a word up to the next whitespace.
	 */
	public ParsedArg nextArg() throws FilterSyntaxException {

		final String s = StringUtils.stripStart(this.current, null);

		if (StringUtils.isEmpty(s)) {

			throw new FilterSyntaxException("Missing value in: " + this.current);
		}

		final char quote = s.charAt(0);

		if (quote == '\'' || quote == '"') {

			final StringBuilder sb = new StringBuilder();

			for (int i = 1; i < s.length(); ++i) {

				final char c = s.charAt(i);

				if (c == '\\' && i + 1 < s.length()) {

					sb.append(s.charAt(++i));

				} else if (c == quote) {

					this.current = s.substring(i + 1);

					return new ParsedArg(sb.toString(), false);

				} else {

					sb.append(c);
				}
			}

			throw new FilterSyntaxException("Unclosed quote in: " + s);
		}

		int end = 0;

		while (end < s.length() && !Character.isWhitespace(s.charAt(end))) {

			++end;
		}

		final String word = s.substring(0, end);

		this.current = s.substring(end);

		return new ParsedArg(word, "null".equals(word));
	}

	@Override
	public String toString() {

		return this.current;
	}

	/**
	 * One value read by nextArg: its text s, or the unquoted word null.
	 */
	static final class ParsedArg {

		public final String s;

		private final boolean isNull;

		private ParsedArg(final String s, final boolean isNull) {

			this.s = checkNotNull(s, "s");
			this.isNull = isNull;
		}

		public boolean isNull() {

			return this.isNull;
		}

	}

}
