package com.lantato.tvc.core.db.aef.link;

import com.lantato.tvc.core.util.StringUtils;

public final class MxLink {

  /**
   * Includes the opening double quote, so only quoted links are recognized; the closing quote ends
   * the link.
   */
  static final String LINK_ID = "\"mxLink:";

  private MxLink() { }

  /**
   * Parse input string by searhing for mxLinks, In which case a callback is performed to the specified handler.
   * 
   * @param text Input text.
   * @param handler Link handler. Must be non-null.
   */
  public static void parse(String text, MxLinkHandler handler) {

    if (handler == null) {
      throw new NullPointerException();
    }

    if (text != null && text.length() > 0) {

      // off marks the start of text not yet passed to the handler; link is the search position.
      int off = 0;
      int link = 0;

      while ((link = text.indexOf(LINK_ID, link)) != -1) {

        int begin = link + LINK_ID.length();

        int end = text.indexOf('"', begin);
        if (end != -1) {

          int separator1 = text.indexOf('|', begin);
          if (separator1 != -1) {

            int separator2 = text.indexOf('|', separator1 + 1);
            if (separator2 != -1) {

              int separator3 = text.indexOf('|', separator2 + 1);

              // All three separators must lie before the closing quote; otherwise a '|' after the
              // quote would split fields wrongly.
              if (separator3 != -1 && separator3 < end) {

                // Text between the previous link and this one is emitted first so that order is
                // kept.
                if (link > off) {
                  handler.text(text.substring(off, link));
                }

                // Example: "mxLink:Part|P1|A|v" yields type Part, name P1, revision A, vault v.
                handler.link(
                  emptyIfWhitespace(text.substring(begin, separator1)),
                  emptyIfWhitespace(text.substring(separator1 + 1, separator2)),
                  emptyIfWhitespace(text.substring(separator2 + 1, separator3)),
                  emptyIfWhitespace(text.substring(separator3 + 1, end)));

                off = end + 1; // Past end "
              }
            }
          }

          // Otherwise what we found is treated as general text; continue after the closing quote
          link = end + 1;

        }
        else {
          // Without a closing quote no further link can be complete, and searching from begin
          // finds no other.
          link = begin; // Will end search
        }

      }

      // No link was found, so the whole input goes out as one text piece.
      if (off == 0) {
        handler.text(text);
      }
      else if (off < text.length()) {
        handler.text(text.substring(off));
      }

    }

  }

  /**
   * Returns an empty string if the value is only whitespace or empty, otherwise the value itself.
   */
  private static String emptyIfWhitespace(String s) {
    if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
      return "";
    }
    return s;
  }

  /**
   * Format a mxLink.
   * 
   * @param type
   * @param name
   * @param revision
   * @param vault
   * @return The formatted mxLink.
   */
  public static String format(String type, String name, String revision, String vault) {
    StringBuilder buf = new StringBuilder();
    format(type, name, revision, vault, buf);
    return buf.toString();
  }

  /**
   * Format a mxLink and append to specified buffer
   * 
   * @param type
   * @param name
   * @param revision
   * @param vault
   * @param target Target buffer. Must be not null.
   */
  public static void format(String type, String name, String revision, String vault, StringBuilder target) {
    // Values are not escaped, so a '|' or '"' inside a field would break parsing of the result.
    if (type == null) throw new NullPointerException();
    if (name == null) throw new NullPointerException();
    if (revision == null) throw new NullPointerException();
    if (vault == null) throw new NullPointerException();
    if (target == null) throw new NullPointerException();
    target.append(LINK_ID).append(type).append('|').append(name).append('|').append(revision).append('|').append(vault)
        .append('"');
  }

}
