package com.lantato.tvc.core.util.mail.impl.commons;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Makes the random boundaries that separate the parts of a multipart message.
 */
final class BoundaryGenerator {

  /**
   * Letters, digits, '-' and '_', all of them legal in a MIME boundary.
   */
  private static final byte[] CHARS =
      "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes();

  private static final Random RANDOM = new SecureRandom();

  private BoundaryGenerator() {
  }

  /**
   * A boundary of 30 to 40 characters from letters, digits, '-' and '_', as US-ASCII bytes.
   */
  static byte[] generateMultipartBoundary() {
    // nextInt(11) gives 0 to 10, so the length runs from 30 to 40 characters.
    byte[] boundary = new byte[30 + RANDOM.nextInt(11)];
    for (int i = 0; i < boundary.length; i++) {
      boundary[i] = CHARS[RANDOM.nextInt(CHARS.length)];
    }
    return boundary;
  }
}
