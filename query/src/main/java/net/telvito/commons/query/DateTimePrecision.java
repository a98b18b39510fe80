/*
 * Granularity, from whole day down to millisecond, at which date-time arguments are compared.
 */
package net.telvito.commons.query;

public enum DateTimePrecision {

	DAY_OF_MONTH, MINUTE, SECOND, MILLISECOND;

}
