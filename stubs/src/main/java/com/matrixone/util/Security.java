// Stand-in for the ENOVIA Java API class com.matrixone.util.Security (part of the in-process stand-in for the ENOVIA server).
package com.matrixone.util;

/** The server's encryption of file collaboration server tickets: this database has no server key. */
public class Security {

	public static byte[] encrypt(byte[] data) {
		throw new UnsupportedOperationException("No server key: the in-process database has no file collaboration server");
	}
}
