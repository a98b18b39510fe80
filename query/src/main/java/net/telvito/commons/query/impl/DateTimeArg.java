/*
 * Parses a date-time filter argument and records the precision it was written at, which is
 * inferred from the length of the text. Parsed instants are stored in UTC. Equality, hashing and
 * the eq/neq/gt/gte/lt/lte comparisons all work on the text from toString, which formats at this
 * precision. Another instant is therefore truncated before a comparison: it is passed through the
 * private constructor with this precision and then formatted.
 */
package net.telvito.commons.query.impl;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;

import net.telvito.commons.query.Arg;
import net.telvito.commons.query.DateTimePrecision;
import net.telvito.commons.query.FilterSyntaxException;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.format.DateTimeFormat;

final class DateTimeArg implements Arg {

	public DateTimeArg(final String s) throws FilterSyntaxException {

		try {

			// Precision is deduced from the length of the input
			switch (s.length()) {

			// A 10-character yyyy-MM-dd string is a date only. It is read as midnight UTC with
			// DAY_OF_MONTH precision.
			case 10:

				// withZoneUTC makes the formatter read zone-less text as UTC, and withZone keeps
				// the resulting DateTime in UTC.
				this.dateTime = DateTimeFormat.forPattern("yyyy-MM-dd")
						.withZoneUTC().parseDateTime(s)
						.withZone(DateTimeZone.UTC);
				this.precision = DateTimePrecision.DAY_OF_MONTH;

				break;

			// Lengths 16, 19 and 23 use the same pattern cut after minutes, seconds and
			// milliseconds, giving MINUTE, SECOND and MILLISECOND precision.
			case 16:

				this.dateTime = DateTimeFormat
						.forPattern("yyyy-MM-dd'T'HH:mm").withZoneUTC()
						.parseDateTime(s).withZone(DateTimeZone.UTC);
				this.precision = DateTimePrecision.MINUTE;

				break;

			case 19:

				this.dateTime = DateTimeFormat
						.forPattern("yyyy-MM-dd'T'HH:mm:ss")
						.withZoneUTC().parseDateTime(s)
						.withZone(DateTimeZone.UTC);
				this.precision = DateTimePrecision.SECOND;

				break;

			case 23:

				this.dateTime = DateTimeFormat
						.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
						.withZoneUTC().parseDateTime(s)
						.withZone(DateTimeZone.UTC);
				this.precision = DateTimePrecision.MILLISECOND;

				break;

			default:

				// Text longer than 23 characters is read as milliseconds followed by a zone offset
				// (pattern Z), then converted to UTC.
				if (s.length() > 23) {

					this.dateTime = DateTimeFormat
							.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
							.withZoneUTC().parseDateTime(s)
							.withZone(DateTimeZone.UTC);
					this.precision = DateTimePrecision.MILLISECOND;

					break;

				} else {

					// A length under 23 other than 10, 16 or 19 raises IllegalArgumentException,
					// not FilterSyntaxException. A null string fails earlier, at s.length().
					throw new IllegalArgumentException("Unknown format: " + s);
				}
			}

		} catch (final IllegalFieldValueException e) {

			// Only IllegalFieldValueException, such as month 13, is wrapped as
			// FilterSyntaxException. Other IllegalArgumentExceptions that Joda throws for
			// malformed text pass through unchanged.
			throw new FilterSyntaxException("Cannot parse date: " + s, e);
		}
	}

	/**
	 * Used by the comparison methods to reformat another instant at this argument's precision, in
	 * UTC like a parsed argument. A null instant or precision throws NullPointerException.
	 */
	private DateTimeArg(final DateTime dateTime,
			final DateTimePrecision precision) {

		this.dateTime = Preconditions.checkNotNull(dateTime, "dateTime").withZone(DateTimeZone.UTC);
		this.precision = Preconditions.checkNotNull(precision, "precision");
	}

	public final DateTime dateTime;
	public final DateTimePrecision precision;

	@Override
	public String toString() {

		// The output patterns mirror the parse patterns, so text of length 10, 16 or 19
		// round-trips. The fields printed are UTC because dateTime is always held in UTC.
		switch (this.precision) {

		case DAY_OF_MONTH:

			return this.dateTime.toString(DateTimeFormat.forPattern("yyyy-MM-dd"));

		case MINUTE:

			return this.dateTime.toString(DateTimeFormat
					.forPattern("yyyy-MM-dd'T'HH:mm"));

		case SECOND:

			return this.dateTime.toString(DateTimeFormat
					.forPattern("yyyy-MM-dd'T'HH:mm:ss"));

		case MILLISECOND:

			// Millisecond text always ends in a literal Z. Arguments parsed with an offset
			// therefore print in the same 24-character form as plain 23-character ones, and the
			// fixed width keeps string order chronological.
			return this.dateTime.toString(DateTimeFormat
					.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));

		default:
		}

		throw new NotImplementedException("precision: " + this.precision);
	}

	@Override
	public int hashCode() {

		// From the same text as equals, so equal arguments have equal hashes.
		return this.toString().hashCode();
	}

	@Override
	public boolean equals(@Nullable final Object arg) {

		if (arg == null || !(arg instanceof DateTimeArg)) {

			return false;
		}

		return this.toString().equals(arg.toString());
	}

	/**
	 * Example: for a DAY_OF_MONTH argument, an instant at 23:59 UTC on the argument's day prints
	 * the same 10-character date, so eq returns true. An instant at 00:00 UTC on the next day
	 * prints a different date, so eq returns false.
	 */
	public boolean eq(final DateTime dateTime) {

		return this.equals(new DateTimeArg(dateTime, this.precision));
	}

	public boolean neq(final DateTime dateTime) {

		return this.equals(new DateTimeArg(dateTime, this.precision)) == false;
	}

	/**
	 * The receiver is on the left, so gt returns true when this argument is later than dateTime at
	 * this precision. Comparing the zero-padded, fixed-width text by letters gives chronological
	 * order for four-digit years.
	 */
	public boolean gt(final DateTime dateTime) {

		return this.toString().compareTo(
				new DateTimeArg(dateTime, this.precision).toString()) > 0;
	}

	public boolean gte(final DateTime dateTime) {

		return this.toString().compareTo(
				new DateTimeArg(dateTime, this.precision).toString()) >= 0;
	}

	public boolean lt(final DateTime dateTime) {

		return this.toString().compareTo(
				new DateTimeArg(dateTime, this.precision).toString()) < 0;
	}

	public boolean lte(final DateTime dateTime) {

		return this.toString().compareTo(
				new DateTimeArg(dateTime, this.precision).toString()) <= 0;
	}
}
