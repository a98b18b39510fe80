package net.telvito.commons.query;

/**
 * A given {@code Filtering} that always matches nothing.
 */
public interface AlwaysFalse<U extends Filtering.Field> extends Filtering<U> {
}
