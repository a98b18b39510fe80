package net.telvito.commons.query;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.annotation.Nullable;

/**
 * A filter over objects whose fields are described by the enum U.
 * 
 * @see Filterings
 */
public interface Filtering<U extends Filtering.Field> {

	/**
	 * Tells whether the object, read through its getters, passes this filter.
	 */
	boolean match(@Nullable Object arg);

	/**
	 * Hands this filter, part by part, to the handler that builds a query from it.
	 */
	void applyTo(FilteringHandler<U> handler);

	Type getType();

	enum Type {

		AND, OR, NOT, EQ, NEQ, GT, GTE, LT, LTE, CONTAINS, DOESNT_CONTAIN, ALWAYS_TRUE, ALWAYS_FALSE;

	}

	/**
	 * Implemented by the enum of the fields that a filter may name.
	 */
	interface Field {

		/**
		 * Put on each enum constant: the field's type, and optionally its SQL name, its property
		 * name in the filtered objects and other names the parser accepts for it.
		 */
		@Retention(RUNTIME)
		@Target(FIELD)
		@interface Spec {

			Class<?> type();

			String sqlName() default "";

			String propertyName() default "";

			String[] alias() default {};

		}

	}

}
