package com.lantato.tvc.core.util.mail.impl.commons.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A <code>Base64Writer</code> takes bytes and writes them Base64 encoded to a raw
 * <code>Writer</code>, breaking the output into lines with CRLF.
 *
 * <p>
 * {@link #flush()} writes the last bytes with padding, so it ends the encoded data and is called
 * once, after the last write.
 */
public class Base64Writer extends OutputStream {

  private static final char[] ALPHABET =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

  private final Writer out;
  private final int lineLength;
  /**
   * Holds up to three pending bytes; count says how many are filled.
   */
  private final int[] group = new int[3];
  private int count;
  private int column;

  /**
   * Construct a writer with lines of 76 characters, the MIME limit.
   *
   * @param out Writer where the raw data will be written
   */
  public Base64Writer(final Writer out) {
    this(out, 76);
  }

  /**
   * Construct a writer.
   *
   * @param out Writer where the raw data will be written
   * @param lineLength the number of characters per line
   */
  public Base64Writer(final Writer out, final int lineLength) {
    this.out = out;
    this.lineLength = lineLength;
  }

  @Override
  public void write(final int b) throws IOException {
    // Only the low eight bits of the int are kept.
    group[count++] = b & 0xff;
    if (count == 3) {
      writeGroup();
    }
  }

  @Override
  public void flush() throws IOException {
    // With no pending bytes nothing is written, so a second flush adds no padding.
    if (count > 0) {
      writeGroup();
    }
    out.flush();
  }

  // Writes the pending 1 to 3 bytes as four characters, padded with '='.
  private void writeGroup() throws IOException {
    int bits = (group[0] << 16) | ((count > 1 ? group[1] : 0) << 8) | (count > 2 ? group[2] : 0);
    for (int i = 0; i < 4; i++) {
      // The break comes before a character, not after one, so the output never ends with CRLF;
      // with 76 each line holds 19 groups.
      if (column == lineLength) {
        out.write("\r\n");
        column = 0;
      }
      // Character i takes the six bits from bit 18 - 6i; count bytes fill count + 1 characters, so
      // one byte gives two characters and '=='.
      out.write(i <= count ? ALPHABET[(bits >> (18 - 6 * i)) & 0x3f] : '=');
      column++;
    }
    count = 0;
  }
}
