/*
 * Callback target that a filtering tree drives to emit a backend query. Constant filterings call
 * setTrue or setFalse, and leaf filterings call one typed comparison overload chosen by the
 * field's kind. Connectors ask for child handlers: AndProxy requests one from newAndMember just
 * before applying each operand. The date-time overloads carry a precision, so a handler can
 * compare at day, minute, second or millisecond granularity. EqProxy passes MILLISECOND for null
 * and plain DateTime values, and passes the parsed precision for DateTimeArg values.
 */
package net.telvito.commons.query;

import org.joda.time.DateTime;

/**
 * A set of commands that permit retrieving an SQL query, a JPA query or a
 * MongoDB query.
 */
public interface FilteringHandler<U extends Filtering.Field> {

	void setTrue();

	void setFalse();

	void eq(U fieldName, String fieldValue);

	void neq(U fieldName, String fieldValue);

	void contains(U fieldName, String fieldValue);

	void doesntContain(U fieldName, String fieldValue);

	void eq(U fieldName, boolean fieldValue);

	void neq(U fieldName, boolean fieldValue);

	void eq(U fieldName, int fieldValue);

	void neq(U fieldName, int fieldValue);

	void gte(U fieldName, int fieldValue);

	void gt(U fieldName, int fieldValue);

	void lte(U fieldName, int fieldValue);

	void lt(U fieldName, int fieldValue);

	/**
	 * @param fieldValue
	 *            can be {@code null}
	 */
	void eq(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	/**
	 * The precision says how much of fieldValue is significant.
	 */
	void neq(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	void gte(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	void gt(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	void lte(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	void lt(U fieldName, DateTime fieldValue,
			DateTimePrecision precision);

	void eq(U fieldName, Enum<?> fieldValue);

	void neq(U fieldName, Enum<?> fieldValue);

	FilteringHandler<U> newNotMember();

	FilteringHandler<U> newAndMember();

	FilteringHandler<U> newOrMember();
}
