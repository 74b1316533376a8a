/*
 * Describes a serializable source of user details and of a database context for that user, with a
 * locale that can be changed after creation.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import matrix.db.Context;

public interface ContextProvider extends Serializable {

	Context createContext() throws TVCException;

	Locale getLocale();
	void setLocale(Locale locale);

	public String getUserName();
	public String getFullName();
	public String getEmailAddress();
	public TimeZone getTimeZone();

}
