/*
 * Placeholder string found in templates; the nested typed interfaces let a resolver hand a String,
 * int or char value to the token, which writes it.
 */
package com.lantato.tvc.core.table.export.excel;

import java.io.IOException;

public interface Token {

	public interface StringToken extends Token {

		void write(ResolverCtx ctx, String value) throws IOException;
	}

	public interface IntToken extends Token {

		void write(ResolverCtx ctx, int value) throws IOException;
	}

	public interface CharToken extends Token {

		void write(ResolverCtx ctx, char value) throws IOException;
	}

	String getToken();
}
