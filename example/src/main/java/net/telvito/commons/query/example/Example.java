/*
 * Parses the command-line words, joined by spaces, into a PersonFiltering through the Filterings
 * implementation that FilteringsFactory builds. It then prints the filter and checks it against
 * three fixed Person samples with match. Last, it replays the filter into a printing
 * FilteringHandler. That handler is a dynamic proxy: each new*Member call prints a header and
 * returns a nested handler indented two more spaces, so the output shows the filter's tree. A
 * parse failure prints the message to stderr and exits with status 1.
 */
package net.telvito.commons.query.example;

import static java.util.Locale.ENGLISH;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.telvito.commons.query.FilterSyntaxException;
import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.FilteringHandler;
import net.telvito.commons.query.Filterings;
import net.telvito.commons.query.impl.FilteringsFactory;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Parses the filter given as arguments, prints it, tells which sample persons it matches, and
 * prints the calls it makes on a FilteringHandler.
 */
public final class Example {

	public enum Team {
		RED, BLUE
	}

	/**
	 * The Spec type of each constant decides which operators the parser accepts for it: String
	 * takes eq, neq, contains and doesnt_contain; int and DateTime take the ordering comparisons;
	 * boolean and the Team enum take only eq and neq. No constant here sets sqlName, propertyName
	 * or alias.
	 */
	public interface PersonFiltering extends Filtering<PersonFiltering.Field> {

		public enum Field implements Filtering.Field {

			@Spec(type = String.class)
			NAME,

			@Spec(type = int.class)
			AGE,

			@Spec(type = boolean.class)
			ACTIVE,

			@Spec(type = DateTime.class)
			BORN,

			@Spec(type = Team.class)
			TEAM;
		}
	}

	/**
	 * Redeclaring parse narrows its return type to PersonFiltering, so main needs no cast.
	 */
	public interface PersonFilterings extends Filterings<PersonFiltering, PersonFiltering.Field> {

		@Override
		PersonFiltering parse(String filter) throws FilterSyntaxException;
	}

	public static final class Person {

		private final String name;
		private final int age;
		private final boolean active;
		private final DateTime born;
		private final Team team;

		public Person(final String name, final int age, final boolean active, final DateTime born, final Team team) {

			this.name = name;
			this.age = age;
			this.active = active;
			this.born = born;
			this.team = team;
		}

		public String getName() {

			return this.name;
		}

		public int getAge() {

			return this.age;
		}

		public boolean isActive() {

			return this.active;
		}

		public DateTime getBorn() {

			return this.born;
		}

		public Team getTeam() {

			return this.team;
		}

		@Override
		public String toString() {

			// Calls toString on born, so every sample needs a non-null birth date.
			return this.name + " (age " + this.age + ", " + (this.active ? "active" : "inactive") + ", born "
					+ this.born.toString("yyyy-MM-dd") + ", team " + this.team + ")";
		}
	}

	/**
	 * For example, "age gte 18" matches Olga (30) and Anna (45) but not Ivan (12).
	 */
	private static final Person[] PERSONS = {

			new Person("Olga", 30, true, new DateTime(1995, 3, 4, 0, 0, DateTimeZone.UTC), Team.RED),

			new Person("Ivan", 12, false, new DateTime(2013, 7, 1, 0, 0, DateTimeZone.UTC), Team.BLUE),

			new Person("Anna", 45, true, new DateTime(1980, 11, 20, 0, 0, DateTimeZone.UTC), Team.BLUE) };

	public static void main(final String[] args) {

		// The shell splits the filter into separate args; joining with spaces rebuilds it, so
		// {"age", "gte", "18"} becomes "age gte 18".
		final String expression = StringUtils.join(args, ' ');

		final PersonFiltering filtering;

		try {

			filtering = FilteringsFactory.instantiate(PersonFilterings.class).parse(expression);

		} catch (final FilterSyntaxException e) {

			System.err.println("Cannot parse \"" + expression + "\": " + e.getMessage());

			System.exit(1);

			// System.exit never returns, but the compiler cannot tell; this return keeps the final
			// local definitely assigned below.
			return;
		}

		System.out.println("filter: " + filtering);

		for (final Person person : PERSONS) {

			System.out.println((filtering.match(person) ? "matches:       " : "doesn't match: ") + person);
		}

		System.out.println("handler calls:");

		filtering.applyTo(printingHandler("  "));
	}

	/**
	 * A FilteringHandler that prints each call, and a new*Member call as the head of the calls
	 * made on the member it returns.
	 */
	@SuppressWarnings("unchecked")
	private static FilteringHandler<PersonFiltering.Field> printingHandler(final String indent) {

		return (FilteringHandler<PersonFiltering.Field>) Proxy.newProxyInstance(Example.class.getClassLoader(),
				new Class<?>[] { FilteringHandler.class }, new InvocationHandler() {

					@Override
					public Object invoke(final Object proxy, final Method method, final Object[] args) {

						final String name = method.getName();

						// For newAndMember, substringBetween yields "And", which prints as "and
						// member:". The nested handler receives the member's calls one level
						// deeper.
						if (name.startsWith("new")) {

							System.out.println(indent + StringUtils.substringBetween(name, "new", "Member")
									.toLowerCase(ENGLISH) + " member:");

							return printingHandler(indent + "  ");
						}

						// A call such as gte(AGE, 18) prints at the current indent with its
						// arguments joined by commas.
						System.out.println(indent + name + "(" + StringUtils.join(args, ", ") + ")");

						return null;
					}
				});
	}
}
