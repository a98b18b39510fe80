package net.telvito.commons.query;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * What a caller of the library declares: a bean, its Filtering with one field of each Spec type,
 * and its Filterings; plus a FilteringHandler that records the calls it gets.
 */
public final class Person {

	public enum Color {
		RED, GREEN
	}

	public interface PersonFiltering extends Filtering<PersonFiltering.Field> {

		public enum Field implements Filtering.Field {

			@Spec(type = String.class, alias = { "nom", "notation" })
			FIRST_NAME,

			@Spec(type = int.class)
			AGE,

			@Spec(type = boolean.class)
			ACTIVE,

			@Spec(type = DateTime.class)
			BORN,

			@Spec(type = Color.class)
			COLOR;
		}
	}

	public interface PersonFilterings extends Filterings<PersonFiltering, PersonFiltering.Field> {

		@Override
		PersonFiltering parse(String filter) throws FilterSyntaxException;
	}

	private final String firstName;
	private final int age;
	private final boolean active;
	private final DateTime born;
	private final Color color;

	public Person(final String firstName, final int age, final boolean active, final DateTime born,
			final Color color) {

		this.firstName = firstName;
		this.age = age;
		this.active = active;
		this.born = born;
		this.color = color;
	}

	public String getFirstName() {

		return this.firstName;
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

	public Color getColor() {

		return this.color;
	}

	/**
	 * Records each call as: path/method[args], where path names the new*Member calls above it.
	 */
	@SuppressWarnings("unchecked")
	static FilteringHandler<PersonFiltering.Field> recorder(final List<String> calls, final String path) {

		return (FilteringHandler<PersonFiltering.Field>) Proxy.newProxyInstance(Person.class.getClassLoader(),
				new Class<?>[] { FilteringHandler.class }, (proxy, method, args) -> {

					final String name = method.getName();

					if (name.startsWith("new")) {

						return recorder(calls, path + name + "/");
					}

					calls.add(path + name + (args == null ? "" : Arrays.asList(args)));

					return null;
				});
	}
}
