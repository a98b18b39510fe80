package net.telvito.commons.query.impl;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Objects;

import javax.annotation.Nullable;

import net.telvito.commons.query.Arg;

/**
 * The text given for an enum field, with the constant of the field's enum that it names, when
 * there is one.
 */
final class EnumArg implements Arg {

	public EnumArg(final Class<? extends Enum<?>> enumClass, final String s) {

		checkNotNull(enumClass, "enumClass");

		this.s = checkNotNull(s, "s");

		Enum<?> named = null;

		for (final Enum<?> enumConstant : enumClass.getEnumConstants()) {

			if (enumConstant.name().equals(s)) {

				named = enumConstant;
			}
		}

		this.enumValue = named;
	}

	public final String s;

	@Nullable
	private final Enum<?> enumValue;

	public boolean hasEnumValue() {

		return this.enumValue != null;
	}

	/**
	 * Null when hasEnumValue is false.
	 */
	@Nullable
	public Enum<?> enumValue() {

		return this.enumValue;
	}

	@Override
	public int hashCode() {

		return this.s.hashCode();
	}

	@Override
	public boolean equals(@Nullable final Object arg) {

		if (!(arg instanceof EnumArg)) {

			return false;
		}

		final EnumArg refArg = (EnumArg) arg;

		return this.s.equals(refArg.s) && Objects.equals(this.enumValue, refArg.enumValue);
	}

	@Override
	public String toString() {

		return this.s;
	}

}
