/*
 * Tests matching in edge cases: date equality against a DateTime built in code, birth dates in
 * another zone, neq on enum fields, and beans whose date and color are null. It also checks that a
 * bean lacking the filtered getters raises FilterSemanticsException.
 */
package net.telvito.commons.query;

import static net.telvito.commons.query.Person.PersonFiltering.Field.BORN;
import static net.telvito.commons.query.Person.PersonFiltering.Field.COLOR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.telvito.commons.query.Person.Color;
import net.telvito.commons.query.Person.PersonFilterings;
import net.telvito.commons.query.impl.FilteringsFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class MatchingTest {

	private final PersonFilterings filterings = FilteringsFactory.instantiate(PersonFilterings.class);

	private final DateTime born = new DateTime(2000, 1, 1, 10, 30, DateTimeZone.UTC);

	private final Person olga = new Person("Olga", 30, true, this.born, Color.RED);

	/**
	 * Ivan is born 1990-01-01T10:30 UTC, ten years before Olga.
	 */
	private final Person ivan = new Person("Ivan", 12, false, this.born.minusYears(10), Color.GREEN);

	/**
	 * Null born and color exercise how each comparison treats a missing value.
	 */
	private final Person unborn = new Person("Anna", 1, false, null, null);

	@Test
	public void eqAndNeqMatchAPlainDateTime() {

		assertTrue(this.filterings.eq(BORN, this.born).match(this.olga));
		assertFalse(this.filterings.eq(BORN, this.born).match(this.ivan));
		assertFalse(this.filterings.neq(BORN, this.born).match(this.olga));
		assertTrue(this.filterings.neq(BORN, this.born).match(this.ivan));
	}

	@Test
	public void aDateInAnotherZoneIsComparedInUtc() throws Exception {

		// 00:30 at +02:00 is 1999-12-31T22:30 UTC, so the day-precision eq matches 1999-12-31 and
		// not 2000-01-01.
		final Person late = new Person("Olga", 30, true, new DateTime(2000, 1, 1, 0, 30, DateTimeZone.forOffsetHours(2)),
				Color.RED);

		assertTrue(this.filterings.parse("born = 1999-12-31").match(late));
		assertFalse(this.filterings.parse("born = 2000-01-01").match(late));
	}

	@Test
	public void neqOfAnEnumFieldIsTheOppositeOfEq() {

		for (final Person person : new Person[] { this.olga, this.ivan, this.unborn }) {

			// This must hold for unborn as well, whose null color fails eq, so neq has to match
			// it. Both the enum constant and its name are tried.
			assertEquals(!this.filterings.eq(COLOR, Color.RED).match(person),
					this.filterings.neq(COLOR, Color.RED).match(person));
			assertEquals(!this.filterings.eq(COLOR, "RED").match(person),
					this.filterings.neq(COLOR, "RED").match(person));
		}

		assertTrue(this.filterings.neq(COLOR, Color.RED).match(this.ivan));
	}

	@Test
	public void aNullDateMatchesNeqAlone() throws Exception {

		// With a null date, equality and every ordering comparison are false.
		for (final String operator : new String[] { "=", "<", "<=", ">", ">=" }) {

			assertFalse(operator, this.filterings.parse("born " + operator + " 2000-01-01").match(this.unborn));
		}

		assertFalse(this.filterings.lte(BORN, this.born).match(this.unborn));
		assertTrue(this.filterings.neq(BORN, this.born).match(this.unborn));
		assertTrue(this.filterings.parse("born != 2000-01-01").match(this.unborn));
	}

	@Test(expected = FilterSemanticsException.class)
	public void aBeanWithoutTheFieldThrowsTheLibrarysOwnException() throws Exception {

		// The not wrapper must not turn the missing getter into a plain true or false.
		this.filterings.parse("not(first_name = 'x')").match(new Object());
	}
}
