package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.MacroResolver.MacroBounds;

/**
 * Standard implementation of {@link MacroBounds}: a start and an end marker, for example
 * <code>${</code> and <code>}</code>. Bounds with the same markers are identical.
 */
public class DefaultMacroBounds implements MacroBounds {

  private final String start;
  private final String end;

  public DefaultMacroBounds (String start, String end) {
    // start and end must not be null, because isIdentical and hashCode call methods on both.
    this.start = start;
    this.end = end;
  }

  /**
   * Creates bounds from start/end pairs, e.g. <code>create("${", "}", "$&lt;", "&gt;")</code>
   * gives two bounds.
   */
  public static MacroBounds[] create (String... startEndPairs) {
    // An odd count throws; no arguments give an empty array.
    if (startEndPairs.length % 2 != 0) {
      throw new IllegalArgumentException ("start and end must come in pairs");
    }
    MacroBounds[] rv = new MacroBounds[startEndPairs.length / 2];
    for (int i = 0; i < rv.length; i++) {
      rv[i] = new DefaultMacroBounds (startEndPairs[2 * i], startEndPairs[2 * i + 1]);
    }
    return rv;
  }

  public String getStart () {
    return start;
  }

  public String getEnd () {
    return end;
  }

  public boolean isIdentical (MacroBounds other) {
    return other != null && start.equals (other.getStart ()) && end.equals (other.getEnd ());
  }

  public boolean equals (Object o) {
    // Any MacroBounds with the same markers is equal, not only an instance of this class.
    return o instanceof MacroBounds && isIdentical ((MacroBounds) o);
  }

  /**
   * Built from the markers only, so identical bounds have the same hash code (the parser's map
   * orders bounds by it).
   */
  public int hashCode () {
    return 31 * start.hashCode () + end.hashCode ();
  }
}
