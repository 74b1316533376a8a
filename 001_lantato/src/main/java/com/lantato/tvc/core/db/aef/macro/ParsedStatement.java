package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.select.Statement;

/**
 * A select statement that may hold symbolic-name macros, e.g.
 * <code>$&lt;attribute[attribute_Title]&gt;</code>. The macros are resolved by
 * {@link SelectExpressionMacroResolver} each time {@link #get()} is called, so instances can be
 * created before the naming is available.
 */
public class ParsedStatement {

  private final String expression;

  public ParsedStatement (String expression) {
    this.expression = expression;
  }

  /**
   * Returns the statement with its macros resolved; unresolved macros are left as they are.
   */
  public Statement get () {
    // Resolves again and builds a new Statement on every call; nothing is cached.
    return new Statement (SelectExpressionMacroResolver.parse (expression));
  }
}
