package net.telvito.commons.query;

/**
 * A parsed {@code Filtering} that always matches everything.
 */
public interface AlwaysTrue<U extends Filtering.Field> extends Filtering<U> {
}
