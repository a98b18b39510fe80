/*
 * Tests the PersonFilterings implementation from FilteringsFactory against two beans whose values
 * differ on every field. Tables of an expression with its expected result for each bean drive
 * assertMatches. Other tests cover rejected syntax, the calls a filter replays into a recording
 * handler, and filters built in code: how they are inspected, printed and round-tripped through
 * parse.
 */
package net.telvito.commons.query;

import static net.telvito.commons.query.Person.PersonFiltering.Field.ACTIVE;
import static net.telvito.commons.query.Person.PersonFiltering.Field.AGE;
import static net.telvito.commons.query.Person.PersonFiltering.Field.BORN;
import static net.telvito.commons.query.Person.PersonFiltering.Field.COLOR;
import static net.telvito.commons.query.Person.PersonFiltering.Field.FIRST_NAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telvito.commons.query.Person.Color;
import net.telvito.commons.query.Person.PersonFiltering;
import net.telvito.commons.query.Person.PersonFilterings;
import net.telvito.commons.query.impl.FilteringsFactory;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class FilteringsTest {

	private final PersonFilterings filterings = FilteringsFactory.instantiate(PersonFilterings.class);

	/**
	 * Olga (30, active, RED) and Ivan (12, inactive, GREEN) differ on every field, so each row can
	 * tell a wrong match from a right one.
	 */
	private final Person olga = new Person("Olga", 30, true, new DateTime(2000, 1, 1, 10, 30, DateTimeZone.UTC),
			Color.RED);

	private final Person ivan = new Person("Ivan", 12, false, new DateTime(1990, 5, 5, 0, 0, DateTimeZone.UTC),
			Color.GREEN);

	/**
	 * Each row: the expression, whether it matches olga, whether it matches ivan.
	 */
	private void assertMatches(final Object[][] rows) throws FilterSyntaxException {

		for (final Object[] row : rows) {

			// A parse failure aborts the test through the declared FilterSyntaxException.
			final PersonFiltering filtering = this.filterings.parse((String) row[0]);

			assertEquals(row[0] + " on olga", row[1], filtering.match(this.olga));
			assertEquals(row[0] + " on ivan", row[2], filtering.match(this.ivan));
		}
	}

	@Test
	public void parsesEachOperatorOfEachFieldTypeAndMatchesBeans() throws Exception {

		// Covers each symbol and keyword spelling. "age gte 12" holds for both, since 30 ≥ 12 and
		// 12 ≥ 12. "born = 2000-01-01" matches Olga, born at 10:30 that day, because a date-only
		// value compares by day. "born < 2000-01-01T10:30:00.001" matches her by one millisecond.
		// "age=12" shows that operators need no surrounding spaces.
		assertMatches(new Object[][] {

				{ "first_name = 'Olga'", true, false }, { "first_name == \"Olga\"", true, false },
				{ "first_name eq Olga", true, false }, { "first_name != 'Olga'", false, true },
				{ "first_name ne Olga", false, true }, { "first_name neq Olga", false, true },
				{ "first_name contains 'lg'", true, false }, { "first_name doesnt_contain 'lg'", false, true },
				{ "first_name doesntcontain 'lg'", false, true },

				{ "age >= 30", true, false }, { "age gte 12", true, true }, { "age > 12", true, false },
				{ "age gt 30", false, false }, { "age <= 12", false, true }, { "age lte 30", true, true },
				{ "age < 30", false, true }, { "age lt 31", true, true }, { "age=12", false, true },
				{ "age neq 12", true, false },

				{ "active = true", true, false }, { "active != true", false, true },

				{ "born = 2000-01-01", true, false }, { "born eq 2000-01-01T10:30", true, false },
				{ "born != 2000-01-01", false, true }, { "born > 1999-12-31", true, false },
				{ "born < 2000-01-01T10:30:00.001", true, true }, { "born lte 1990-05-05T00:00:00", false, true },

				{ "color = RED", true, false }, { "color != RED", false, true }, { "color = BLUE", false, false } });
	}

	@Test
	public void combinesWithAndOrNotAndParentheses() throws Exception {

		// For "!(age > 18) and active = false", Olga fails the first part, while Ivan (12,
		// inactive) passes both parts. "age not > 18" negates the operator itself, and 'x y' shows
		// a quoted value holding a space.
		assertMatches(new Object[][] {

				{ "age >= 18 and (first_name contains 'o' or active = true)", true, false },
				{ "age > 18 and active = true", true, false }, { "age > 18 && active = false", false, false },
				{ "age > 18 or color = GREEN", true, true }, { "age > 18 || active = true", true, false },
				{ "not(age > 18)", false, true }, { "!(age > 18) and active = false", false, true },
				{ "age not > 18 and active = false", false, true }, { "first_name !contains 'lg'", false, true },
				{ "(age > 18 or active = false) and color = RED", true, false },
				{ "((age > 18)) AND not(color = RED or first_name = 'x y')", false, false } });
	}

	@Test
	public void acceptsAliasesAndNamesWithoutUnderscores() throws Exception {

		// nom and notation come from the Spec alias of FIRST_NAME. firstname drops the underscore,
		// and FIRST_NAME shows that case is ignored.
		assertMatches(new Object[][] {

				{ "nom = 'Olga'", true, false }, { "notation = 'Olga'", true, false },
				{ "firstname = 'Olga'", true, false },
				{ "FIRST_NAME = 'Ivan'", false, true } });
	}

	@Test
	public void rejectsWhatDoesNotParse() {

		// Each expression fails for one reason: an unknown field, a non-number, 2147483648 (one
		// past Integer.MAX_VALUE), an operator the field's type does not take, an unclosed
		// parenthesis or quote, an unknown connector, not without parentheses, a missing value, or
		// month 13.
		for (final String expression : Arrays.asList("height = 3", "age = x", "age > 2147483648", "active > 1",
				"first_name < 3", "color contains 'R'", "(age = 1", "not(age = 1", "first_name = 'Olga",
				"age = 1 xor active = true", "not age = 1", "age =", "born = 2000-13-01")) {

			try {

				this.filterings.parse(expression);

				fail("parsed: " + expression);

			} catch (final FilterSyntaxException e) {

				// expected
			}
		}
	}

	@Test
	public void appliesToAHandler() throws Exception {

		final List<String> calls = new ArrayList<>();

		// The recorder prefixes each call with the new*Member calls above it. All three operands
		// of the top "and" appear under a single newAndMember. The minute-precise date replays
		// with MINUTE, while a DateTime given in code replays with MILLISECOND.
		this.filterings.parse("age >= 18 and (born = 2000-01-01T10:30 or not(color = RED)) and first_name contains 'o'")
				.applyTo(Person.recorder(calls, ""));

		this.filterings.alwaysFalse().applyTo(Person.recorder(calls, ""));
		this.filterings.eq(BORN, new DateTime(2000, 1, 1, 0, 0, DateTimeZone.UTC)).applyTo(Person.recorder(calls, ""));
		this.filterings.eq(COLOR, "RED").applyTo(Person.recorder(calls, ""));
		this.filterings.neq(COLOR, "RED").applyTo(Person.recorder(calls, ""));

		assertEquals(Arrays.asList("newAndMember/gte[AGE, 18]",
				"newAndMember/newOrMember/eq[BORN, 2000-01-01T10:30:00.000Z, MINUTE]",
				"newAndMember/newOrMember/newNotMember/eq[COLOR, RED]", "newAndMember/contains[FIRST_NAME, o]",
				"setFalse", "eq[BORN, 2000-01-01T00:00:00.000Z, MILLISECOND]", "eq[COLOR, RED]", "neq[COLOR, RED]"),
				calls);
	}

	@Test
	public void buildsAndCombinesFiltersInCode() throws Exception {

		// Filters built in code rather than parsed must behave, inspect and print the same way as
		// parsed ones.
		final PersonFiltering adult = this.filterings.gte(AGE, 18);
		final PersonFiltering red = this.filterings.eq(COLOR, Color.RED);
		final PersonFiltering and = FilteringsFactory.and(adult, this.filterings.eq(FIRST_NAME, "Olga"),
				this.filterings.eq(ACTIVE, true));
		final PersonFiltering or = FilteringsFactory.or(this.filterings.contains(FIRST_NAME, "v"),
				this.filterings.lt(BORN, new DateTime(1995, 1, 1, 0, 0, DateTimeZone.UTC)));
		final PersonFiltering not = FilteringsFactory.not(or);

		assertTrue(red.match(this.olga));
		assertTrue(and.match(this.olga));
		assertFalse(and.match(this.ivan));
		assertFalse(or.match(this.olga));
		assertTrue(or.match(this.ivan));
		assertTrue(not.match(this.olga));
		assertTrue(this.filterings.alwaysTrue().match(this.ivan));
		assertFalse(this.filterings.alwaysFalse().match(this.olga));
		assertTrue(this.filterings.doesntContain(FIRST_NAME, "v").match(this.olga));

		assertEquals(Filtering.Type.AND, and.getType());
		// Not exposes its operand, which must equal the Or it was built from.
		assertArrayEquals(new Object[] { or }, new Object[] { ((Not<?>) not).getArg() });
		assertEquals(3, ((And<?>) and).getArgs().length);
		assertEquals(AGE, ((Comparison<?>) adult).getField());
		assertEquals(18, ((Comparison<?>) adult).getArg());

		assertEquals("(age gte 18 and first_name eq 'Olga' and active eq true)", and.toString());
		assertEquals("not((first_name contains 'v' or born lt 1995-01-01T00:00:00.000Z))", not.toString());
		// Parsing the printed form must give an equal filter; this relies on the value-based
		// equals of the proxies.
		assertEquals(and, this.filterings.parse(and.toString()));
		assertEquals(not, this.filterings.parse(not.toString()));
		// The Java literal is O'Hara followed by a space and one backslash, so both the quote and
		// the backslash must survive escaping and parsing.
		assertEquals(this.filterings.eq(FIRST_NAME, "O'Hara \\"),
				this.filterings.parse(this.filterings.eq(FIRST_NAME, "O'Hara \\").toString()));
	}
}
