/*
 * Turns a textual filter expression such as "age >= 18 and (size < 3 or size > 9)" into a tree of
 * filterings: leaf comparisons come from a Filterings factory, and and/or groups come from
 * connector proxies. parse(String) wraps the text in a Tokenizer. parse(Tokenizer) then branches
 * on the leading text: a negation, a parenthesised group, or a field name matched against the
 * constants of the field enum. parseAfterLeft reads the operator and its argument, and the field's
 * declared kind, tested through FieldUtils, picks the Filterings method and the Arg type.
 * parseRight reads an and/or connector and recurses on the rest. The Tokenizer is mutated as each
 * piece is consumed, so every step leaves its current text at the next unread part.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Locale.ENGLISH;
import static org.apache.commons.lang3.StringUtils.substringAfter;

import java.lang.reflect.Field;

import net.telvito.commons.query.And;
import net.telvito.commons.query.Arg;
import net.telvito.commons.query.FilterSyntaxException;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filterings;
import net.telvito.commons.query.Or;
import net.telvito.commons.query.impl.Tokenizer.ParsedArg;

import org.apache.commons.lang3.NotImplementedException;

/**
 * T is the filtering type returned, U the enum whose constants name the accepted fields, and V the
 * Filterings implementation that builds leaf comparisons.
 */
final class Parser<T extends Filtering<U>, U extends Filtering.Field, V extends Filterings<T, U>> {

	public Parser(final Class<? extends V> filteringsClass,
			final Class<? extends T> filteringClass,
			final Class<? extends U> fieldClass) {

		// filteringsClass is only needed to instantiate the factory below and is not kept.
		checkNotNull(filteringsClass, "filteringsClass");

		this.filteringClass = checkNotNull(filteringClass, "filteringClass");

		this.fieldClass = checkNotNull(fieldClass, "fieldClass");

		filterings = FilteringsFactory.instantiate(filteringsClass);
	}

	/**
	 * Given to each And or Or proxy and listed among its interfaces, so a combined result is still
	 * a T.
	 */
	private final Class<? extends T> filteringClass;
	/**
	 * Its enum constants, in declaration order, are the field names accepted; getLeftFiltering
	 * walks them for every comparison parsed.
	 */
	private final Class<? extends U> fieldClass;
	/**
	 * Created once per parser and used for every leaf comparison (eq, neq, gt, gte, lt, lte,
	 * contains, doesntContain).
	 */
	private final Filterings<T, U> filterings;

	public T parse(final String expression) throws FilterSyntaxException {

		checkNotNull(expression, "expression");

		// Each call gets its own Tokenizer, so recursive calls on substrings such as a
		// parenthesised group's inside leave the outer tokenizer's position alone.
		return parse(new Tokenizer(expression));
	}

	private T parse(final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(tokenizer, "tokenizer");

		// The normalized text replaces the tokenizer's current text, so later substringAfter calls
		// work on the same string the prefix tests below see.
		final String trim = tokenizer.normalizeSpace();

		tokenizer.setCurrent(trim);

		// The negation prefixes are tested before "(" and before field names. An expression
		// starting with "not(" or "not " goes to handleNot; a field name such as "notes" does not.
		if (trim.startsWith("!")) {

			return handleNot("!", tokenizer);

		} else if (trim.startsWith("not(") || trim.startsWith("not ")) {

			return handleNot("not", tokenizer);

		} else if (trim.startsWith("(")) {

			// Takes the balanced group at the front, e.g. "(a=1) or b=2" gives "(a=1)", and moves
			// the tokenizer past it.
			final String left = getLeftParenthesisExpression(trim);
			tokenizer.substringAfter(left);

			// The group spans the whole expression, as in "(a=1 or b=2)": the outer pair is
			// stripped and the inside is parsed on a fresh tokenizer.
			if (left.length() == trim.length()) {

				return parse(trim.substring(1, trim.length() - 1));

			} else {

				// Otherwise the group is the left operand, and the remaining text must begin with
				// a connector.
				final T leftFiltering = parse(left);

				return parseRight(leftFiltering, tokenizer);
			}
		}

		// The field name is found on a lowercased copy, and its length then cuts the original
		// text, so the operator and argument keep their case: "Name = Bob" leaves "= Bob".
		final String first = extractFirstTokenLowercase(trim.toLowerCase(ENGLISH));

		final String right = trim.substring(first.length()).trim();

		// setCurrent returns the tokenizer, which now holds the operator and argument for
		// parseAfterLeft.
		final T leftFiltering = getLeftFiltering(first, tokenizer.setCurrent(right));

		// A lone comparison with nothing after its argument ends here; any remaining text must be
		// a connector.
		if (!tokenizer.hasNext()) {

			return leftFiltering;
		}

		return parseRight(leftFiltering, tokenizer);
	}

	/**
	 * Returns the leading run of a-z letters and underscores. Callers pass lowercased text, so
	 * letters written in upper case arrive as a-z. A digit or any other character before the name
	 * ends raises FilterSyntaxException.
	 */
	private static String extractFirstTokenLowercase(final String s) throws FilterSyntaxException {

		final char[] cs = s.toCharArray();

		for (int i = 0; i < cs.length; ++i) {

			final char c = cs[i];

			if (c >= 'a' && c <= 'z' || c == '_') { // this is a letter, or the
													// underscore char

			} else {
				switch (c) {
				// A space or the first character of an operator ends the name, so both "age>=18"
				// and "age >= 18" yield "age".
				case ' ':
				case '=':
				case '>':
				case '<':
				case '!':
					// this is the end of the atom name

					return s.substring(0, i);

				default:
					throw new FilterSyntaxException("Unknown char: " + c + ", in s: " + s);
				}
			}
		}

		return s; // returns the whole substring
	}

	/**
	 * Looks the token up among the field enum's constants in declaration order. The first
	 * compatible constant wins, and its comparison is parsed from afterLeft.
	 */
	private T getLeftFiltering(final String firstTokenLowercase, final Tokenizer afterLeft)
			throws FilterSyntaxException {

		for (final U enumValue : fieldClass.getEnumConstants()) {

			final Enum<?> enumConstant = (Enum<?>) enumValue;

			if (isCompatibleName(firstTokenLowercase, enumConstant)) {

				return parseAfterLeft(enumValue, afterLeft);
			}
		}

		// No constant or alias matched, so a misspelled field fails here before any operator is
		// read.
		throw new FilterSyntaxException("Unknown field name: " + firstTokenLowercase);
	}

	/**
	 * Compares the lowercased token with the constant's name and each alias, each taken as written
	 * or with underscores removed. For a constant CREATED_AT, "created_at" and "createdat" match,
	 * and "createdAt" matches too once lowercased.
	 */
	private static boolean isCompatibleName(final String lowercase, final Enum<?> enumConstant) {

		checkNotNull(lowercase, "lowercase");
		checkNotNull(enumConstant, "enumConstant");

		final String enumNameLowercase = enumConstant.name().toLowerCase(ENGLISH);

		if (lowercase.contentEquals(enumNameLowercase) || lowercase.contentEquals(enumNameLowercase.replace("_", ""))) {

			return true;
		}

		// Aliases are read through FieldUtils from the reflective Field that declares this enum
		// constant.
		final Field field = FieldUtils.getEnumField((Filtering.Field) enumConstant);

		for (final String alias : FieldUtils.extractAliases(field)) {

			final String aliasLowercase = alias.toLowerCase(ENGLISH);

			if (lowercase.contentEquals(aliasLowercase) || lowercase.contentEquals(aliasLowercase.replace("_", ""))) {

				return true;
			}
		}

		return false;
	}

	@SuppressWarnings("null")
	private T parseAfterLeft(final U field, final Tokenizer afterLeft) throws FilterSyntaxException {
		// Only the operator tests use this lowercased copy. The tokenizer keeps the original case,
		// so arguments reach the Arg types unchanged.
		final String lowercase = afterLeft.getCurrent().toLowerCase(ENGLISH);

		// Longer operators are tested before their prefixes: "gte " before "gt ", ">=" before ">",
		// "<=" before "<", "==" before "=", and "!=" before the "!" negation. Word operators need
		// a trailing space, and substringAfter(" ") drops the word up to that space.
		if (lowercase.startsWith("gte ")) {

			final Tokenizer afterMinSign = afterLeft.substringAfter(" ");

			// Ordering comparisons (gt, gte, lt, lte in word or symbol form) accept only int and
			// date-time fields; any other field kind raises FilterSyntaxException.
			if (FieldUtils.isIntField(field)) {

				return filterings.gte(field, parseInt(afterMinSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.gte(field, parseDateTime(afterMinSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"gte\" for field: " + field);
			}

		} else if (lowercase.startsWith(">=")) {

			final Tokenizer afterMinSign = afterLeft.substringAfter(">=");

			if (FieldUtils.isIntField(field)) {

				return filterings.gte(field, parseInt(afterMinSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.gte(field, parseDateTime(afterMinSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \">=\" for field: " + field);
			}

		} else if (lowercase.startsWith("gt ")) {

			final Tokenizer afterMinSign = afterLeft.substringAfter(" ");

			if (FieldUtils.isIntField(field)) {

				return filterings.gt(field, parseInt(afterMinSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.gt(field, parseDateTime(afterMinSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"gt\" for field: " + field);
			}

		} else if (lowercase.startsWith(">")) {

			final Tokenizer afterMinSign = afterLeft.substringAfter(">");

			if (FieldUtils.isIntField(field)) {

				return filterings.gt(field, parseInt(afterMinSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.gt(field, parseDateTime(afterMinSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \">\" for field: " + field);
			}
		} else if (lowercase.startsWith("lte ")) {

			final Tokenizer afterMaxSign = afterLeft.substringAfter(" ");

			if (FieldUtils.isIntField(field)) {

				return filterings.lte(field, parseInt(afterMaxSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.lte(field, parseDateTime(afterMaxSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"lte\" for field: " + field);
			}

		} else if (lowercase.startsWith("<=")) {

			final Tokenizer afterMaxSign = afterLeft.substringAfter("<=");

			if (FieldUtils.isIntField(field)) {

				return filterings.lte(field, parseInt(afterMaxSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.lte(field, parseDateTime(afterMaxSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"<=\" for field: " + field);
			}

		} else if (lowercase.startsWith("lt ")) {

			final Tokenizer afterMaxSign = afterLeft.substringAfter(" ");

			if (FieldUtils.isIntField(field)) {

				return filterings.lt(field, parseInt(afterMaxSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.lt(field, parseDateTime(afterMaxSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"lt\" for field: " + field);
			}
		} else if (lowercase.startsWith("<")) {

			final Tokenizer afterMaxSign = afterLeft.substringAfter("<");

			if (FieldUtils.isIntField(field)) {

				return filterings.lt(field, parseInt(afterMaxSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.lt(field, parseDateTime(afterMaxSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"<\" for field: " + field);
			}
		} else if (lowercase.startsWith("eq ")) {

			final Tokenizer afterEqSign = afterLeft.substringAfter(" ");

			// Equality accepts string, int, boolean, enum and date-time fields, tested in that
			// order, and each kind uses its own Arg parser.
			if (FieldUtils.isStringField(field)) {

				return filterings.eq(field, parseString(afterEqSign));

			} else if (FieldUtils.isIntField(field)) {

				return filterings.eq(field, parseInt(afterEqSign));

			} else if (FieldUtils.isBooleanField(field)) {

				return filterings.eq(field, parseBoolean(afterEqSign));

			} else if (FieldUtils.isEnumField(field)) {

				return filterings.eq(field, parseEnum(field, afterEqSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.eq(field, parseDateTime(afterEqSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"eq\" for field: " + field);
			}

		} else if (lowercase.startsWith("==")) {

			final Tokenizer afterEqSign = afterLeft.substringAfter("==");

			if (FieldUtils.isStringField(field)) {

				return filterings.eq(field, parseString(afterEqSign));

			} else if (FieldUtils.isIntField(field)) {

				return filterings.eq(field, parseInt(afterEqSign));

			} else if (FieldUtils.isBooleanField(field)) {

				return filterings.eq(field, parseBoolean(afterEqSign));

			} else if (FieldUtils.isEnumField(field)) {

				return filterings.eq(field, parseEnum(field, afterEqSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.eq(field, parseDateTime(afterEqSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"==\" for field: " + field);
			}

		} else if (lowercase.startsWith("=")) {

			final Tokenizer afterEqSign = afterLeft.substringAfter("=");

			if (FieldUtils.isStringField(field)) {

				return filterings.eq(field, parseString(afterEqSign));

			} else if (FieldUtils.isIntField(field)) {

				return filterings.eq(field, parseInt(afterEqSign));

			} else if (FieldUtils.isBooleanField(field)) {

				return filterings.eq(field, parseBoolean(afterEqSign));

			} else if (FieldUtils.isEnumField(field)) {

				return filterings.eq(field, parseEnum(field, afterEqSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.eq(field, parseDateTime(afterEqSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"=\" for field: " + field);
			}

		} else if (lowercase.startsWith("ne ") || lowercase.startsWith("neq ")) {

			// "ne " and "neq " both end at their first space, so one substringAfter(" ") serves
			// either spelling.
			final Tokenizer afterNeqSign = afterLeft.substringAfter(" ");

			if (FieldUtils.isStringField(field)) {

				return filterings.neq(field, parseString(afterNeqSign));

			} else if (FieldUtils.isIntField(field)) {

				return filterings.neq(field, parseInt(afterNeqSign));

			} else if (FieldUtils.isBooleanField(field)) {

				return filterings.neq(field, parseBoolean(afterNeqSign));

			} else if (FieldUtils.isEnumField(field)) {

				return filterings.neq(field, parseEnum(field, afterNeqSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.neq(field, parseDateTime(afterNeqSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"neq\" for field: " + field);
			}

		} else if (lowercase.startsWith("!=")) {

			final Tokenizer afterNeqSign = afterLeft.substringAfter("!=");

			if (FieldUtils.isStringField(field)) {

				return filterings.neq(field, parseString(afterNeqSign));

			} else if (FieldUtils.isIntField(field)) {

				return filterings.neq(field, parseInt(afterNeqSign));

			} else if (FieldUtils.isBooleanField(field)) {

				return filterings.neq(field, parseBoolean(afterNeqSign));

			} else if (FieldUtils.isEnumField(field)) {

				return filterings.neq(field, parseEnum(field, afterNeqSign));

			} else if (FieldUtils.isDateTimeField(field)) {

				return filterings.neq(field, parseDateTime(afterNeqSign));

			} else {

				throw new FilterSyntaxException("Illegal use of \"!=\" for field: " + field);
			}

		} else if (lowercase.startsWith("not ")) {

			final Tokenizer afterNot = afterLeft.substringAfter(" ");

			final T f = parseAfterLeft(field, afterNot);

			return FilteringsFactory.not(f);

		} else if (lowercase.startsWith("!")) {

			final Tokenizer afterNot = afterLeft.substringAfter("!");

			final T f = parseAfterLeft(field, afterNot);

			return FilteringsFactory.not(f);

		} else if (lowercase.startsWith("contains ")) {

			final Tokenizer afterContains = afterLeft.substringAfter(" ");

			// contains and doesnt_contain (also spelled doesntcontain) accept only string fields.
			if (!FieldUtils.isStringField(field)) {

				throw new FilterSyntaxException("Illegal use of \"contains\" for field: " + field);
			}

			return filterings.contains(field, parseString(afterContains));

		} else if (lowercase.startsWith("doesnt_contain ") || lowercase.startsWith("doesntcontain ")) {

			final Tokenizer afterContains = afterLeft.substringAfter(" ");

			if (!FieldUtils.isStringField(field)) {

				throw new FilterSyntaxException("Illegal use of \"doesnt_contain\" for field: " + field);
			}

			return filterings.doesntContain(field, parseString(afterContains));

		} else {

			// An unrecognised operator raises the unchecked NotImplementedException instead of
			// FilterSyntaxException, so it is not covered by the throws clause.
			throw new NotImplementedException("query: " + afterLeft);
		}
	}

	/**
	 * The value parsers share one shape: read the next argument from the tokenizer, return the
	 * shared NullArg when that argument reports isNull, and otherwise wrap its raw text in the Arg
	 * type for the field's kind.
	 */
	private Arg parseString(final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(tokenizer, "tokenizer");

		final ParsedArg arg = tokenizer.nextArg();

		if (arg.isNull()) {

			return NullArg.INSTANCE;
		}

		return new StringArg(arg.s);
	}

	private Arg parseInt(final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(tokenizer, "tokenizer");

		final ParsedArg arg = tokenizer.nextArg();

		if (arg.isNull()) {

			return NullArg.INSTANCE;
		}

		return new IntArg(arg.s);
	}

	private Arg parseBoolean(final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(tokenizer, "tokenizer");

		final ParsedArg arg = tokenizer.nextArg();

		if (arg.isNull()) {

			return NullArg.INSTANCE;
		}

		return new BooleanArg(arg.s);
	}

	private Arg parseDateTime(final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(tokenizer, "tokenizer");

		final ParsedArg arg = tokenizer.nextArg();

		if (arg.isNull()) {

			return NullArg.INSTANCE;
		}

		return new DateTimeArg(arg.s);
	}

	@SuppressWarnings("unchecked")
	private Arg parseEnum(final U field, final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(field, "field");
		checkNotNull(tokenizer, "tokenizer");

		final ParsedArg arg = tokenizer.nextArg();

		if (arg.isNull()) {

			return NullArg.INSTANCE;
		}

		// The field's declared enum type is passed along with the text, so EnumArg has the enum
		// the value belongs to.
		final Class<? extends Enum<?>> enumClass = FieldUtils.getEnumFieldClass(field);

		return new EnumArg(enumClass, arg.s);
	}

	/**
	 * Handles a leading "!" or "not" whose operand must be a parenthesised group, e.g. "!(a=1) and
	 * b=2". StringUtils.substringAfter removes the text up to the first occurrence of the keyword
	 * in the tokenizer's current text.
	 */
	private T handleNot(final String notKeyword, final Tokenizer tokenizer) throws FilterSyntaxException {

		final String afterNot = substringAfter(tokenizer.getCurrent(), notKeyword);

		// Only a group directly after the keyword is accepted; a bare comparison after it is
		// rejected.
		if (!afterNot.startsWith("(")) {

			throw new FilterSyntaxException(
					"\"not\" should be followed by a parenthesis, but was: " + tokenizer.getCurrent());
		}

		final String left = getLeftParenthesisExpression(afterNot);

		// The inside of the group without its outer parentheses, parsed on its own tokenizer.
		final String trim = left.substring(1, left.length() - 1);

		// The group ends the expression, so the tokenizer's current text is cleared: nothing
		// remains for a connector.
		if (left.length() == afterNot.length()) {

			tokenizer.setCurrent(null);

			final T f = parse(trim);

			return FilteringsFactory.not(f);

		} else {

			// Otherwise the tokenizer moves past the group, so parseRight sees the connector that
			// follows it.
			tokenizer.substringAfter(left);

			final T leftFiltering = FilteringsFactory.not(parse(trim));

			return parseRight(leftFiltering, tokenizer);
		}
	}

	/**
	 * Returns the shortest prefix of trim whose parentheses balance, counting only parentheses
	 * outside quotes. trim must be non-empty and start with "(", or IllegalArgumentException is
	 * thrown. For "(a = ')') or b = 1" the quoted ")" is skipped and "(a = ')')" is returned.
	 */
	private static String getLeftParenthesisExpression(final String trim) throws FilterSyntaxException {

		checkArgument(trim != null && trim.length() != 0, "trim: %s", trim);

		checkArgument(trim.charAt(0) == '(', "trim: %s", trim);

		int depth = 0;

		final StringBuilder sb = new StringBuilder();

		// A backslash escapes the next quote. Two backslashes cancel because the flag toggles, and
		// any other character clears it.
		boolean escape = false;
		boolean inDoubleQuotes = false;
		boolean inSimpleQuotes = false;

		for (final char c : trim.toCharArray()) {

			switch (c) {
			case '(':

				if (!inDoubleQuotes && !inSimpleQuotes) {

					++depth;
				}

				escape = false;

				break;

			case ')':

				if (!inDoubleQuotes && !inSimpleQuotes) {

					--depth;
				}

				escape = false;

				break;

			case '"':

				// A quote toggles its mode only when it is unescaped and not inside the other kind
				// of quote, so an apostrophe inside double quotes does not open a single-quoted
				// run.
				if (!inSimpleQuotes && !escape) {

					inDoubleQuotes = !inDoubleQuotes;
				}

				escape = false;

				break;

			case '\'':

				if (!inDoubleQuotes && !escape) {

					inSimpleQuotes = !inSimpleQuotes;
				}

				escape = false;

				break;

			case '\\':

				escape = !escape;

				break;

			default:

				escape = false;

				break;
			}

			// Every character is kept, including the closing parenthesis. Depth is checked after
			// appending, and the first character "(" makes it 1, so the loop cannot stop on it.
			sb.append(c);

			if (depth == 0) {

				break;
			}
		}

		// Reaching the end with parentheses still open, as in "(a=1", fails. Depth never goes
		// below zero, because the loop stops as soon as it returns to zero.
		if (depth != 0) {

			throw new FilterSyntaxException("Unclosed parenthesis in: " + trim);
		}

		return sb.toString();
	}

	/**
	 * Expects the tokenizer to sit on a connector and joins leftFiltering with the operand after
	 * it. The lowercased copy is only for detection. The fixed skip counts (4 for "and ", 3 for
	 * "or ", 2 for "&&" and "||") rely on the tokenizer's text starting with the connector as that
	 * copy does.
	 */
	private T parseRight(final T leftFiltering, final Tokenizer tokenizer) throws FilterSyntaxException {

		checkNotNull(leftFiltering, "leftFiltering");
		checkNotNull(tokenizer, "tokenizer");

		final String normalized = tokenizer.normalizeSpace().toLowerCase(ENGLISH);

		if (normalized.startsWith("and ")) {

			return parseRightAndConnector(leftFiltering, tokenizer.substringAfter(4));

		} else if (normalized.startsWith("&&")) {

			return parseRightAndConnector(leftFiltering, tokenizer.substringAfter(2));

		} else if (normalized.startsWith("or ")) {

			return parseRightOrConnector(leftFiltering, tokenizer.substringAfter(3));

		} else if (normalized.startsWith("||")) {

			return parseRightOrConnector(leftFiltering, tokenizer.substringAfter(2));

		} else {

			// Any other text after a complete operand is a syntax error.
			throw new FilterSyntaxException("expression: " + normalized);
		}
	}

	/**
	 * parse(tokenizer) itself calls parseRight while text remains, so the right operand takes in
	 * every later connector. "a=1 and b=2 or c=3" therefore groups as a=1 and (b=2 or c=3), with
	 * no precedence between and and or.
	 */
	private T parseRightAndConnector(final T leftFiltering, final Tokenizer tokenizer) throws FilterSyntaxException {

		final T rightFiltering = parse(tokenizer);

		final T concat = concatAndConnectors(leftFiltering, rightFiltering);

		if (!tokenizer.hasNext()) {

			return concat;
		}

		return parseRight(concat, tokenizer);
	}

	/**
	 * Same as the and case, joining the operands with concatOrConnectors.
	 */
	private T parseRightOrConnector(final T leftFiltering, final Tokenizer tokenizer) throws FilterSyntaxException {

		final T rightFiltering = parse(tokenizer);

		final T concat = concatOrConnectors(leftFiltering, rightFiltering);

		if (!tokenizer.hasNext()) {

			return concat;
		}

		return parseRight(concat, tokenizer);
	}

	/**
	 * Recognises results of concatAndConnectors by the ConnectorProxy interface and its connector
	 * name. Leaf filterings and Or proxies fail the test.
	 */
	private static <T extends Filtering<?>> boolean isAndProxy(final T proxy) {

		return proxy instanceof ConnectorProxy && "and".contentEquals(((ConnectorProxy) proxy).getConnector());
	}

	private static <T extends Filtering<?>> boolean isOrProxy(final T proxy) {

		return proxy instanceof ConnectorProxy && "or".contentEquals(((ConnectorProxy) proxy).getConnector());
	}

	@SuppressWarnings("unchecked")
	private T concatAndConnectors(final T leftFiltering, final T rightFiltering) {

		final AndProxy<T, U> andProxy;

		if (isAndProxy(leftFiltering) && isAndProxy(rightFiltering)) {

			andProxy = new AndProxy<T, U>(filteringClass, ((ConnectorProxy<T, U>) leftFiltering).getFs(),
					((ConnectorProxy<T, U>) rightFiltering).getFs());

		} else if (isAndProxy(leftFiltering)) {

			andProxy = new AndProxy<T, U>(filteringClass, ((ConnectorProxy<T, U>) leftFiltering).getFs(), rightFiltering);

		} else if (isAndProxy(rightFiltering)) {

			andProxy = new AndProxy<T, U>(filteringClass, leftFiltering, ((ConnectorProxy<T, U>) rightFiltering).getFs());

		} else {

			andProxy = new AndProxy<T, U>(filteringClass, leftFiltering, rightFiltering);
		}

		// The proxy implements ConnectorProxy as well as the filtering type and And, so isAndProxy
		// can recognise it on the next concatenation.
		return FilteringsFactory.proxy(new Class<?>[] { ConnectorProxy.class, filteringClass, And.class }, andProxy);
	}

	@SuppressWarnings("unchecked")
	private T concatOrConnectors(final T leftFiltering, final T rightFiltering) {

		final OrProxy<T, U> orProxy;

		if (isOrProxy(leftFiltering) && isOrProxy(rightFiltering)) {

			orProxy = new OrProxy<T, U>(filteringClass, ((ConnectorProxy<T, U>) leftFiltering).getFs(),
					((ConnectorProxy<T, U>) rightFiltering).getFs());

		} else if (isOrProxy(leftFiltering)) {

			orProxy = new OrProxy<T, U>(filteringClass, ((ConnectorProxy<T, U>) leftFiltering).getFs(), rightFiltering);

		} else if (isOrProxy(rightFiltering)) {

			orProxy = new OrProxy<T, U>(filteringClass, leftFiltering, ((ConnectorProxy<T, U>) rightFiltering).getFs());

		} else {

			orProxy = new OrProxy<T, U>(filteringClass, leftFiltering, rightFiltering);
		}

		return FilteringsFactory.proxy(new Class<?>[] { ConnectorProxy.class, filteringClass, Or.class }, orProxy);
	}
}
