/*
 * Checks what parsed filters expose for inspection. A chain of and or or parses into a single And
 * or Or with every operand. alwaysTrue and alwaysFalse equal fresh copies of themselves but not
 * each other. A Not compares by its operand, whichever spelling built it. A minute-precise date
 * prints back in the form it was parsed from.
 */
package net.telvito.commons.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import net.telvito.commons.query.Person.PersonFiltering;
import net.telvito.commons.query.Person.PersonFilterings;
import net.telvito.commons.query.impl.FilteringsFactory;

import org.junit.Test;

public class InspectingTest {

	private final PersonFilterings filterings = FilteringsFactory.instantiate(PersonFilterings.class);

	@Test
	public void aParsedAndOrOrIsAnAndOrAnOr() throws Exception {

		final PersonFiltering and = this.filterings.parse("age = 1 and active = true and first_name = x");
		final PersonFiltering or = this.filterings.parse("age = 1 or active = true");

		assertTrue(and instanceof And);
		// Three operands joined by "and" become one And with three args, not nested pairs.
		assertEquals(3, ((And<?>) and).getArgs().length);
		assertTrue(or instanceof Or);
		// The operand equals a separately parsed filter, since equality goes by value.
		assertEquals(this.filterings.parse("active = true"), ((Or<?>) or).getArgs()[1]);
	}

	@Test
	public void alwaysTrueAndAlwaysFalseEqualThemselves() {

		final PersonFiltering alwaysTrue = this.filterings.alwaysTrue();

		assertEquals(alwaysTrue, alwaysTrue);
		assertEquals(alwaysTrue, this.filterings.alwaysTrue());
		assertEquals(this.filterings.alwaysFalse(), this.filterings.alwaysFalse());
		assertNotEquals(alwaysTrue, this.filterings.alwaysFalse());
	}

	@Test
	public void aNotDiffersFromAFilterOfAnotherKind() throws Exception {

		assertNotEquals(this.filterings.parse("not(age = 1)"), this.filterings.parse("age = 1"));
		assertNotEquals(this.filterings.parse("not(age = 1)"), this.filterings.parse("not(age = 2)"));
		assertEquals(this.filterings.parse("not(age = 1)"), this.filterings.parse("!(age = 1)"));
	}

	@Test
	public void aDateAtMinutePrecisionPrintsAsItParses() throws Exception {

		final PersonFiltering born = this.filterings.parse("born = 2020-01-01T10:30");

		// The date keeps its short minute form instead of full ISO, so parsing it again gives the
		// same precision and an equal filter.
		assertEquals("born eq 2020-01-01T10:30", born.toString());
		assertEquals(born, this.filterings.parse(born.toString()));
	}
}
