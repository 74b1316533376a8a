package com.lantato.tvc.core.util.mail.impl.commons.io;

import java.io.Writer;

/**
 * A <code>BWriter</code> wraps a raw <code>Writer</code> and converts all
 * it's input into valid Base64 format with no line shifts inserted
 * in the output.
 *
 * <p>
 * This is an alias to the <code>Base64Writer</code> with no line split
 * (<code>Integer.MAX_VALUE</code>) for simplicity.
 *
 * @see Base64Writer
 */
public class BWriter extends Base64Writer {

  /**
   * Construct a writer.
   *
   * @param out Writer where the raw data will be written
   */
  public BWriter(final Writer out) {
    // A line length of Integer.MAX_VALUE means output is never split into lines.
    super(out, Integer.MAX_VALUE);
  }

  /**
   * Returns the length of a byte array after encoding *and* added padding.
   * <p>
   *
   * @param b Raw byte array
   */
  public static int encodedLength(final byte[] b) {
    // Rounds up to whole 4-character groups including padding: 4 bytes gives ((4+2)/3)*4 = 8.
    return (((b.length + 2) / 3) * 4);
  }
}
