package net.telvito.commons.query;

/**
 * A wrapper for the argument of a filter query.
 * 
 * @see Filterings#gte(Field, Arg)
 * @see Filterings#gt(Field, Arg)
 * @see Filterings#lte(Field, Arg)
 * @see Filterings#lt(Field, Arg)
 * @see Filterings#eq(Field, Arg)
 * @see Filterings#neq(Field, Arg)
 * @see Filterings#contains(Field, Arg)
 * @see Filterings#doesntContain(Field, Arg)
 */
public interface Arg {

}
