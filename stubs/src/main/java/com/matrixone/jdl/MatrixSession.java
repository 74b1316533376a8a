// Stand-in for the ENOVIA Java API class com.matrixone.jdl.MatrixSession (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.jdl;

/** The server side of a connected {@link matrix.db.Context}. */
public class MatrixSession {

	private final String host;
	private final String sessionId;
	private final String language;
	private final String timezone;

	public MatrixSession(String host, String user, String language, String timezone) {
		this.host = host;
		this.sessionId = user + "@" + Integer.toHexString(System.identityHashCode(this));
		this.language = language;
		this.timezone = timezone;
	}

	public String getHost() {
		return host;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getLanguage() {
		return language;
	}

	public String getTimezone() {
		return timezone;
	}
}
