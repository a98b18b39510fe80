/*
 * Runs a parameterized JUnit test over the contact filter fields, handing every Field constant to
 * the inherited parameters helper to build the cases. Each case reaches the constructor as an
 * expression string and its field, which are passed on with the ContactFilterings and ContactDto
 * interfaces to the superclass. newValueFor then supplies one sample value per field.
 */
package net.telvito.commons.query.tests;

import java.util.Collection;

import net.telvito.commons.query.FilterSyntaxException;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filterings;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The test a user of the library writes: every field of its enum, with every operation the field
 * takes.
 */
@RunWith(Parameterized.class)
public class AllContactFilterByTest
		extends AbstractAllFilterByTest<AllContactFilterByTest.ContactFiltering, AllContactFilterByTest.ContactFiltering.Field> {

	public enum Kind {
		FRIEND, COLLEAGUE
	}

	public interface ContactFiltering extends Filtering<ContactFiltering.Field> {

		public enum Field implements Filtering.Field {

			/**
			 * Each constant's Spec type matches the return type of its ContactDto getter and the
			 * type of the value newValueFor returns for it.
			 */
			@Spec(type = String.class)
			FIRST_NAME,

			@Spec(type = int.class)
			AGE,

			@Spec(type = boolean.class)
			ACTIVE,

			@Spec(type = DateTime.class)
			BORN,

			@Spec(type = Kind.class)
			KIND;
		}
	}

	public interface ContactFilterings extends Filterings<ContactFiltering, ContactFiltering.Field> {

		@Override
		ContactFiltering parse(String filter) throws FilterSyntaxException;
	}

	public interface ContactDto {

		String getFirstName();

		int getAge();

		boolean isActive();

		DateTime getBorn();

		Kind getKind();
	}

	/**
	 * The name pattern labels each run with its first parameter, the expression string the
	 * constructor receives first.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> parameters() throws Exception {

		return parameters(ContactFiltering.Field.values());
	}

	public AllContactFilterByTest(final String expression, final ContactFiltering.Field field) {

		super(ContactFilterings.class, ContactDto.class, expression, field);
	}

	@Override
	protected Object newValueFor(final ContactFiltering.Field field) {

		switch (field) {

		case FIRST_NAME:

			return "Olga";

		case AGE:

			return 42;

		case ACTIVE:

			return true;

		case BORN:

			return new DateTime(2000, 1, 1, 10, 30, DateTimeZone.UTC);

		// KIND is the only constant left, so it falls here; a newly added Field constant would
		// also get a Kind value unless it is given its own case.
		default:

			return Kind.FRIEND;
		}
	}
}
