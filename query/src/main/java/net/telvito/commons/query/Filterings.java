/*
 * Factory for filtering trees of type T, built either by parsing filter text or by building
 * single-field comparisons directly. parse reports malformed text through the checked
 * FilterSyntaxException. The overloads take the same operators in two forms: pre-parsed Arg
 * wrappers, or plain Java values for strings, ints, booleans, enums and Joda date-times.
 */
package net.telvito.commons.query;

import org.joda.time.DateTime;

/**
 * This interface defines methods to parse and build filters.
 * 
 * @see FilterSyntaxException
 * @see FilterSemanticsException
 */
public interface Filterings<T extends Filtering<U>, U extends Filtering.Field> {

	T parse(String filter) throws FilterSyntaxException;

	T alwaysTrue();

	T alwaysFalse();

	/**
	 * The Arg forms take wrappers such as BooleanArg or DateTimeArg. A DateTimeArg keeps the
	 * precision it was written at, and EqProxy forwards that precision to the handler.
	 */
	T eq(U fieldName, Arg fieldValue);

	T neq(U fieldName, Arg fieldValue);

	T gt(U fieldName, Arg fieldValue);

	T gte(U fieldName, Arg fieldValue);

	T lt(U fieldName, Arg fieldValue);

	T lte(U fieldName, Arg fieldValue);

	T contains(U fieldName, Arg fieldValue);

	T doesntContain(U fieldName, Arg fieldValue);

	T eq(U fieldName, String fieldValue);

	T neq(U fieldName, String fieldValue);

	T contains(U fieldName, String fieldValue);

	T doesntContain(U fieldName, String fieldValue);

	T eq(U fieldName, int fieldValue);

	T neq(U fieldName, int fieldValue);

	T gt(U fieldName, int fieldValue);

	T gte(U fieldName, int fieldValue);

	T lt(U fieldName, int fieldValue);

	T lte(U fieldName, int fieldValue);

	T eq(U fieldName, boolean fieldValue);

	T neq(U fieldName, boolean fieldValue);

	T eq(U fieldName, Enum<?> fieldValue);

	T neq(U fieldName, Enum<?> fieldValue);

	T eq(U fieldName, DateTime fieldValue);

	T neq(U fieldName, DateTime fieldValue);

	T gt(U fieldName, DateTime fieldValue);

	T gte(U fieldName, DateTime fieldValue);

	T lt(U fieldName, DateTime fieldValue);

	T lte(U fieldName, DateTime fieldValue);

}
