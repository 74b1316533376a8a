/*
 * Accepts a serializable object plus description and returns a Handle tracking it.
 */
package com.lantato.tvc.reportgenerator.concurrent;

import com.lantato.tvc.core.TVCException;

import java.io.Serializable;

public interface Queue {

	Handle enqueue(Serializable object, String description) throws TVCException;

}
