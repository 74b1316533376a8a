/*
 * Reversibly scrambles strings by XOR-ing their ISO-8859-1 bytes with a repeating int key and
 * Base64-encoding the result behind a leading '='. matrixR and pwd each pick one of two fixed keys
 * and run either direction.
 */
package com.lantato.ipp;

import java.io.UnsupportedEncodingException;

public class EncrypterDecrypter {
	// MatrixRKey
	// password key
	private static final int[] MATRIX_R_KEY =
		new int[] { /* key placeholder */ 0 };
	/**
	 * Only the low eight bits of each entry matter, because process casts every XOR result to a
	 * byte.
	 */
	private static final int[] PASSWORD_KEY =
		new int[] { /* key placeholder */ 0 };

	/**
	 * Input without a leading '=' is treated as plain text and returned unchanged.
	 */
	private static String decrypt(String in, final int[] key) {
		// encrypted values start with '='
		if (in.charAt(0) == '=') {
			in = in.substring(1);
			return convert(process(Base64.decodeBase64(convert(in)), key));
		} else {
			return in;
		}
	}

	private static String encrypt(final String in, final int[] key) {
		return '=' + convert(Base64.encodeBase64(process(convert(in), key)));
	}

	/**
	 * ISO-8859-1 maps each byte to one char and back, so arbitrary XOR output survives the round
	 * trip; characters above 255 do not.
	 */
	private static String convert(final byte[] b) {
		try {
			return new String(b, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	private static byte[] convert(final String s) {
		try {
			return s.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	// XORs each byte with the key
	private static byte[] process(byte[] input, final int[] key) {
		// The key repeats: with a three-entry key, byte 4 uses key[1]. XOR-ing twice with the same
		// key restores the input, so encrypt and decrypt share this method.
		byte[] out = new byte[input.length];
		for (int i = 0; i < input.length; i++) {
			out[i] = (byte)(input[i] ^ key[i % key.length]);
		}

		return out;
	}

	public static String matrixR(final String value, final boolean encryptMode) {
		return encryptMode ? encrypt(value, MATRIX_R_KEY) : decrypt(value, MATRIX_R_KEY);
	}

	public static String pwd(final String value, final boolean encryptMode) {
		return encryptMode ? encrypt(value, PASSWORD_KEY) : decrypt(value, PASSWORD_KEY);
	}
}
