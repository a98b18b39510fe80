/*
 * Derives, from each filtering-field enum constant, its SQL column name, its bean property name
 * and its value type, reading the constant's name and Spec annotation, and finds a filtering's
 * field enum. Most lookups go through getEnumField, which maps a constant to its reflective Field
 * so the annotation on the constant can be read; extractPropertyName falls back to
 * extractEnumName. Three concurrent maps cache the derived names per key and are filled lazily on
 * first request. Each cached value depends only on the key's name and annotations, so two threads
 * racing on one key store the same string.
 */
package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static org.apache.commons.lang3.StringUtils.isBlank;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;

import net.telvito.commons.query.Filtering;
import net.telvito.commons.query.Filtering.Field.Spec;

import org.apache.commons.lang3.NotImplementedException;
import org.joda.time.DateTime;

public abstract class FieldUtils {

	/**
	 * Caches the constant name per field constant, filled by extractEnumName.
	 */
	private static final Map<Filtering.Field, String> ENUM_NAMES = Maps
			.newConcurrentMap();

	private static final Map<Filtering.Field, String> PROPERTY_NAMES = Maps
			.newConcurrentMap();

	/**
	 * Keyed by the reflective Field, unlike the two maps above, which are keyed by the enum
	 * constant itself.
	 */
	private static final Map<Field, String> SQL_NAMES = Maps
			.newConcurrentMap();

	static String extractSqlName(final Field field) {

		checkNotNull(field, "field");

		final String cached = SQL_NAMES.get(field);

		if (cached != null) {
			return cached;
		}

		final Spec fieldSpecAnnotation = field.getAnnotation(Spec.class);

		final String sqlName;

		// A blank sqlName counts as absent; otherwise the Java field name is lowercased, so a
		// field named createdAt gives createdat. Locale.ENGLISH keeps the result independent of
		// the default locale, which matters for letters such as I.
		if (fieldSpecAnnotation != null && !isBlank(fieldSpecAnnotation.sqlName())) {
			sqlName = fieldSpecAnnotation.sqlName();
		} else {
			sqlName = field.getName().toLowerCase(Locale.ENGLISH);
		}

		SQL_NAMES.put(field, sqlName);

		return sqlName;
	}

	/**
	 * Resolution order is the cached value, then a non-blank Spec.propertyName, then the constant
	 * name converted to camel case; whichever is found is cached.
	 */
	public static <U extends Filtering.Field> String extractPropertyName(final U field) {

		checkNotNull(field, "field");

		final String cached = PROPERTY_NAMES.get(field);

		if (cached != null) {
			return cached;
		}

		final Spec fieldSpecAnnotation = getEnumField(field)
				.getAnnotation(Spec.class);

		if (fieldSpecAnnotation != null) {

			final String propertyName = fieldSpecAnnotation.propertyName();

			if (!isBlank(propertyName)) {
				PROPERTY_NAMES.put(field, propertyName);
				return propertyName;
			}
		}

		final String enumName = extractEnumName(field);

		// The conversion below lowercases every letter except the one after each underscore, so
		// only names that are already fully upper-case are accepted; a name like CreatedAt throws
		// NotImplementedException instead.
		if (!enumName.toUpperCase(Locale.ENGLISH).contentEquals(enumName)) {
			throw new NotImplementedException("enumName should be uppercase: " + enumName);
		}

		final StringBuilder sb = new StringBuilder();

		// Example: CREATED_AT gives c, r, e, a, t, e, d; at the underscore, i is advanced past it
		// and the following A is kept as it is; then t, yielding createdAt.
		for (int i = 0; i < enumName.length(); ++i) {

			char c = enumName.charAt(i);

			if (c == '_') {
				c = enumName.charAt(++i);
				sb.append(c);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}

		final String propertyName = sb.toString();

		PROPERTY_NAMES.put(field, propertyName);

		return propertyName;
	}

	/**
	 * Finds the constant among its class's constants by identity and returns Enum.name(). Fails
	 * with IllegalArgumentException when the field's class is not an enum.
	 */
	static <U extends Filtering.Field> String extractEnumName(final U field) {

		checkNotNull(field, "field");

		final String cached = ENUM_NAMES.get(field);

		if (cached != null) {
			return cached;
		}

		@SuppressWarnings("unchecked")
		final Class<U> fieldClass = (Class<U>) field.getClass();

		checkArgument(fieldClass.isEnum(),
				"fieldClass should be enum: %s, for field: %s",
				fieldClass.getName(), field);

		for (final U enumValue : fieldClass.getEnumConstants()) {

			if (enumValue == field) {

				final String enumName = ((Enum<?>) enumValue).name();

				ENUM_NAMES.put(field, enumName);

				return enumName;
			}
		}

		throw new IllegalArgumentException("Cannot extract enumName from field: "
				+ field);
	}

	/**
	 * Maps an enum constant to the public static field that declares it, matched by name and
	 * isEnumConstant, so annotations on the constant can be read. Nothing is cached here, and each
	 * call scans getFields().
	 */
	static <U extends Filtering.Field> java.lang.reflect.Field getEnumField(final U enumValue) {

		checkNotNull(enumValue, "enumValue");

		@SuppressWarnings("unchecked")
		final Class<U> enumClass = (Class<U>) enumValue.getClass();

		checkState(enumClass.isEnum(), "enumClass should be enum: %s, for enumValue: %s",
				enumClass.getName(), enumValue);

		final Enum<?> enumConstant = (Enum<?>) enumValue;

		final String fieldName = enumConstant.name();

		for (final java.lang.reflect.Field field : enumClass.getFields()) {

			if (field.isEnumConstant() && fieldName.contentEquals(field.getName())) {

				return field;
			}
		}

		throw new IllegalStateException("enumValue: " + enumValue + ", enumClass: " + enumClass);
	}

	@SuppressWarnings("unchecked")
	static <T extends Filtering<U>, U extends Filtering.Field> Class<? extends U> extractFieldClass(
			final Class<T> filteringClass) {

		checkNotNull(filteringClass, "filteringClass");

		// Takes the first public member class that is an enum or implements Filtering.Field. A
		// nested enum is accepted even if it does not implement Field, and the unchecked cast does
		// not check it against U.
		for (final Class<?> clazz : filteringClass.getClasses()) {

			if (clazz.isEnum() || Filtering.Field.class.isAssignableFrom(clazz)) {

				return (Class<? extends U>) clazz;
			}
		}

		throw new RuntimeException("Cannot find \"Field\" enum subclass in: "
				+ filteringClass.getName());
	}

	/**
	 * The isXxxField checks share one pattern: no Spec means false, otherwise Spec.type() is
	 * compared. int and boolean are primitive class literals, so a Spec typed Integer.class or
	 * Boolean.class does not count.
	 */
	static boolean isStringField(final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);
		final Filtering.Field.Spec fieldSpecAnnotation = field
				.getAnnotation(Filtering.Field.Spec.class);

		if (fieldSpecAnnotation == null) {
			return false;
		}

		return String.class.equals(fieldSpecAnnotation.type());
	}

	static boolean isIntField(final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);
		final Filtering.Field.Spec fieldSpecAnnotation = field
				.getAnnotation(Filtering.Field.Spec.class);

		if (fieldSpecAnnotation == null) {
			return false;
		}

		return int.class.equals(fieldSpecAnnotation.type());
	}

	public static boolean isBooleanField(final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);
		final Filtering.Field.Spec fieldSpecAnnotation = field
				.getAnnotation(Filtering.Field.Spec.class);

		if (fieldSpecAnnotation == null) {
			return false;
		}

		return boolean.class.equals(fieldSpecAnnotation.type());
	}

	static boolean isDateTimeField(final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);
		final Filtering.Field.Spec fieldSpecAnnotation = field
				.getAnnotation(Filtering.Field.Spec.class);

		if (fieldSpecAnnotation == null) {
			return false;
		}

		return DateTime.class.equals(fieldSpecAnnotation.type());
	}

	static boolean isEnumField(final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);
		final Filtering.Field.Spec fieldSpecAnnotation = field
				.getAnnotation(Filtering.Field.Spec.class);

		if (fieldSpecAnnotation == null) {
			return false;
		}

		// Any enum type counts here, unlike the exact-class comparisons above.
		return fieldSpecAnnotation.type().isEnum();
	}

	/**
	 * Unlike the isXxxField checks, a missing Spec or a non-enum type raises
	 * IllegalArgumentException rather than returning false.
	 */
	@SuppressWarnings("unchecked")
	static Class<? extends Enum<?>> getEnumFieldClass(
			final Filtering.Field enumValue) {

		final Field field = getEnumField(enumValue);

		final Spec fieldSpecAnnotation = field.getAnnotation(Spec.class);

		checkArgument(fieldSpecAnnotation != null,
				"Field should be @Spec-annotated: %s", enumValue);

		final Class<?> type = fieldSpecAnnotation.type();

		checkArgument(type.isEnum(),
				"Field @Spec-type should be enum: %s (%s)", type.getName(),
				enumValue);

		return (Class<? extends Enum<?>>) type;
	}

	/**
	 * Returns Spec.alias() as given, or a new empty array when the field has no Spec.
	 */
	static String[] extractAliases(final Field field) {

		checkNotNull(field, "field");

		final Spec fieldSpecAnnotation = field.getAnnotation(Spec.class);

		if (fieldSpecAnnotation == null) {
			return new String[0];
		}

		return fieldSpecAnnotation.alias();
	}
}
