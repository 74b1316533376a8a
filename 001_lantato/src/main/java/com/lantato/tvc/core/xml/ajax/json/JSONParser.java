/*
 * Reads the whole reader into a string, then parses it by recursive descent over that text. parse
 * sets the two shared fields, s and pos. value looks at the next non-space character and hands off
 * to object, array, string, the keyword checks or number. Each of these moves pos past what it
 * consumed, and object and array call value again for nested items. Since s and pos live on the
 * instance, one parse call must end before another starts on the same parser.
 */
package com.lantato.tvc.core.xml.ajax.json;

import com.lantato.tvc.core.xml.ajax.DataType;
import com.lantato.tvc.core.xml.ajax.types.Array;
import com.lantato.tvc.core.xml.ajax.types.DefaultArray;
import com.lantato.tvc.core.xml.ajax.types.DefaultLiteral;
import com.lantato.tvc.core.xml.ajax.types.DefaultStruct;
import com.lantato.tvc.core.xml.ajax.types.Struct;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses JSON text into ajax data types: objects become {@link Struct}s, arrays {@link Array}s,
 * and strings, numbers and booleans literals. JSON null gives null.
 */
public class JSONParser {

	private String s;

	private int pos;

	/**
	 * @return the value, or null for empty input or JSON null.
	 */
	public DataType parse(Reader reader) throws IOException, ParseException {
		StringBuilder buf = new StringBuilder();
		char[] chunk = new char[1024];
		int read;
		while ((read = reader.read(chunk)) != -1) {
			buf.append(chunk, 0, read);
		}
		s = buf.toString();
		pos = 0;
		// Empty or whitespace-only input returns null before value runs, so "" and "   " give null
		// rather than an error.
		if (skipSpace() == -1) {
			return null;
		}
		DataType value = value();
		// After one complete value only whitespace may follow: "1 2" parses 1, then fails here at
		// the 2.
		if (skipSpace() != -1) {
			throw error("Unexpected text after value");
		}
		return value;
	}

	private int skipSpace() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
		// The character is returned as an int so that -1 can mark the end of the text apart from
		// any real character.
		return pos < s.length() ? s.charAt(pos) : -1;
	}

	private ParseException error(String message) {
		return new ParseException(message + " at position " + pos);
	}

	private void expect(char c) throws ParseException {
		if (skipSpace() != c) {
			throw error("Expected '" + c + "'");
		}
		pos++;
	}

	private DataType value() throws ParseException {
		int c = skipSpace();
		switch (c) {
			case '{':
				return object();
			case '[':
				return array();
			case '"':
				return new DefaultLiteral(string());
			case -1:
				throw error("Unexpected end of text");
			default:
				// Keywords are matched by prefix only, so "trueX" yields true and the caller then
				// fails on the X.
				if (s.startsWith("true", pos)) {
					pos += 4;
					return new DefaultLiteral(true);
				} else if (s.startsWith("false", pos)) {
					pos += 5;
					return new DefaultLiteral(false);
				} else if (s.startsWith("null", pos)) {
					pos += 4;
					// JSON null becomes Java null, which object and array then store as a member
					// or item.
					return null;
				}
				return number();
		}
	}

	private Struct object() throws ParseException {
		expect('{');
		Struct struct = new DefaultStruct();
		// An empty object is handled before the loop, so "{}" is not asked for a name.
		if (skipSpace() == '}') {
			pos++;
			return struct;
		}
		do {
			if (skipSpace() != '"') {
				throw error("Expected a name");
			}
			String name = string();
			expect(':');
			struct.set(name, value());
		} while (more('}'));
		return struct;
	}

	private Array array() throws ParseException {
		expect('[');
		Array array = new DefaultArray();
		if (skipSpace() == ']') {
			pos++;
			return array;
		}
		do {
			array.addItem(value());
		} while (more(']'));
		return array;
	}

	/**
	 * True after a comma, false after the closing character.
	 */
	private boolean more(char end) throws ParseException {
		int c = skipSpace();
		// pos moves past the separator first and is stepped back on failure, so the error position
		// points at the offending character.
		pos++;
		if (c == ',') {
			return true;
		} else if (c == end) {
			return false;
		}
		pos--;
		throw error("Expected ',' or '" + end + "'");
	}

	private String string() throws ParseException {
		// Callers have already seen the quote at pos through skipSpace, so it is skipped without a
		// check.
		pos++; // opening quote
		StringBuilder b = new StringBuilder();
		while (pos < s.length()) {
			char c = s.charAt(pos++);
			if (c == '"') {
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			// A backslash as the last character leaves the loop and reports an unterminated
			// string.
			if (pos >= s.length()) {
				break;
			}
			c = s.charAt(pos++);
			switch (c) {
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'u':
					if (pos + 4 > s.length()) {
						throw error("Bad unicode escape");
					}
					try {
						b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
					} catch (NumberFormatException e) {
						throw error("Bad unicode escape");
					}
					pos += 4;
					break;
				// Any other escaped character, such as '"', '\\' or '/', is kept as itself.
				default: b.append(c); break;
			}
		}
		throw error("Unterminated string");
	}

	/**
	 * Whole numbers of up to 18 digits become long literals, others double literals.
	 */
	private DataType number() throws ParseException {
		int start = pos;
		// Collects a run of number characters without checking their order; the parse calls below
		// decide if it is valid.
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) != -1) {
			pos++;
		}
		String n = s.substring(start, pos);
		try {
			// Eighteen digits always fit in a long, so "-42" becomes a long, while "42.0", "1e3"
			// or a 19-digit whole number go to double.
			if (n.matches("-?\\d{1,18}")) {
				return new DefaultLiteral(Long.parseLong(n));
			}
			return new DefaultLiteral(Double.parseDouble(n));
		} catch (NumberFormatException e) {
			// An empty run, e.g. at "x", gives "" and fails parseDouble; pos is reset so the error
			// names where the number began.
			pos = start;
			throw error("Unexpected character");
		}
	}
}
