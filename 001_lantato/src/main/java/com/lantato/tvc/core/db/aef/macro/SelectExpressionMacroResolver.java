package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.db.aef.macro.source.SelectExpressionSource;
import com.lantato.tvc.core.db.aef.naming.Naming;

/**
 * 
 * <code>SelectExpressionMacroResolver</code> är en speciell {@link com.lantato.tvc.core.db.aef.macro.MacroResolver} som
 * löser upp <code>$&lt;...&gt;</code>- och <code>${...}</code>-makron till select-uttryck.
 *  
 */
public class SelectExpressionMacroResolver extends ConfigurableMacroResolver
{
  
  private static final long serialVersionUID = 1L;
  private static final MacroBounds[] BOUNDS = DefaultMacroBounds.create("$<", ">", "${", "}");
  
  /**
   * Shared singleton; readResolve returns it so deserialization does not produce a second
   * instance.
   */
  private static final SelectExpressionMacroResolver INSTANCE = new SelectExpressionMacroResolver (); 
  
  public static final SelectExpressionMacroResolver getInstance ()
  {
    return INSTANCE;
  }

  private Object readResolve()
  {
      return INSTANCE;
  }


  /**
   * Utfšr {@link MacroParser#parse(String)} genom att applicera denna resolver pŚ <code>s</code>.
   * @param s Strńngen
   * @return Den parsade strńngen
   */

  public static String parse(String s) {
    return MacroParser.parse(INSTANCE, s);
  }
  
  /**
   * A parser is built once for the whole array. rv, when given, must have the same length as s and
   * is filled and returned.
   */
  public static String[] parse(String s[], String rv[])
  {
    MacroParser p = new MacroParser();
    p.add(INSTANCE);
    // A null entry in s stays null in the result, because parse returns null and empty input
    // unchanged.
    if(rv == null)
      rv = new String[s.length];
    else if(rv.length != s.length)
      throw new IllegalArgumentException();
    for(int i = 0; i < s.length; i++)
      rv[i] = p.parse(s[i]);

    return rv;
  }

@Deprecated  
  public SelectExpressionMacroResolver()
  {
    super(BOUNDS, SelectExpressionSource.getInstance ());
  }

@Deprecated  
  public SelectExpressionMacroResolver(Naming naming)
  {
  	// The naming argument is ignored.
  	this();
  }
}
