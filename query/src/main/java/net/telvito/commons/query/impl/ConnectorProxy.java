/*
 * A filtering proxy that joins operand filterings under a named connector.
 */
package net.telvito.commons.query.impl;

import net.telvito.commons.query.Filtering;

interface ConnectorProxy<T extends Filtering<U>, U extends Filtering.Field>
		extends FilteringProxy<T, U> {

	String getConnector();

	Filtering<U>[] getFs();

}
