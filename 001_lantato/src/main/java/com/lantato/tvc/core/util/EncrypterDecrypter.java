/*
 * Exposes two static string helpers that pass their arguments straight to
 * com.lantato.ipp.EncrypterDecrypter, with the flag choosing decryption or encryption.
 */
package com.lantato.tvc.core.util;

/**
 * Delegates to com.lantato.ipp.EncrypterDecrypter.
 */
public class EncrypterDecrypter {

    public static String matrixR(String theString, boolean decrypt) {
        return com.lantato.ipp.EncrypterDecrypter.matrixR(theString, decrypt);
    }

    public static String pwd(String theString, boolean decrypt) {
        return com.lantato.ipp.EncrypterDecrypter.pwd(theString, decrypt);
    }

}
