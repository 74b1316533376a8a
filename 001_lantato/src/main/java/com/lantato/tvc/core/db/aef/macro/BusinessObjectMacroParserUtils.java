package com.lantato.tvc.core.db.aef.macro;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource;
import com.lantato.tvc.log4j.Logger;

import java.util.Locale;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.util.StringList;

/**
 * Verktygsklass med funktioner fšr att lšsa makron mot objekt, enklast makron att kšra.
 *
 */
public final class BusinessObjectMacroParserUtils {

  private static final Logger logger = Logger.getLogger(BusinessObjectMacroParserUtils.class);
  
  private BusinessObjectMacroParserUtils () {
  }
  
  /**
   * Lšser makron mot en lista med objekt. Samtliga objekt mŚste ha matchande valueschemes 
   * (se {@link com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource BusinessObjectSource}) 
   * fšr att alla makron ska kunna lšsas upp.
   * @param objects Listan med objekt. Objektens selects ska redan vara gjorda.
   * @param macro Makrot som returneras fšr varje objekt i <code>objects</code>
   * @return Listan med makron, en fšr varje objekt. Samma antal som <code>objects</code>.
   */
  public static String[] resolveMacros (BusinessObjectWithSelectList objects, String macro) {
    return resolveMacros (objects, macro, null);
  }
  
  /**
   * One parser is reused for every object; clear() after each parse keeps only the current
   * object's resolver registered. An empty list gives an empty array.
   */
  public static String[] resolveMacros (BusinessObjectWithSelectList objects, String macro, Locale locale) {
    // The clock is read only when debug logging is on, so the timing costs nothing otherwise.
    long t0 = logger.isDebugEnabled() ? System.currentTimeMillis () : 0;
    String[] retval = new String[objects.size()];
    MacroParser parser = new MacroParser ();

    for (int i = 0; i < objects.size(); i++)
    {
      BusinessObjectWithSelect bows = (BusinessObjectWithSelect) objects.get(i);
      parser.add(new BusinessObjectMacroResolver (bows, locale));
      // Macros no resolver recognizes stay in the output unchanged, so a result can still contain
      // "${...}" text.
      retval[i] = parser.parse(macro);
      // Without this clear, resolvers from earlier objects would stay registered and could answer
      // for later objects in the list.
      parser.clear();
    }
    
    if (logger.isDebugEnabled()) {
      logger.debug ("Time to resolve " + objects.size() + " macro(s) [t=" + (System.currentTimeMillis() - t0) + "]");
    }
    return retval;
  }
  
  /**
   * Lšser makrot mot ett objekt.<br/>
   * Makrona bšr vara av motsvarande format som
   * {@link com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource BusinessObjectSource}
   * hanterar.
   * @param bows Objektet med sina selects.
   * @param macro Strńngen med makron
   * @param locale Lokalen fšr Žver- och sammansŠttningar
   * @return Den lšsta strńngen
   */
  public static String resolveMacro (BusinessObjectWithSelect bows, String macro, Locale locale) {
    // A fresh parser per call, so nothing registered elsewhere can take part in the result.
    MacroParser parser = new MacroParser ();
    parser.add(new BusinessObjectMacroResolver (bows, locale));
    return parser.parse(macro);
  }
  
  /**
   * Returnerar en lista med select-uttryck frŚn makron i strńngen.
   * 
   * @param macro Strńngen med makrot
   * @return En lista med select-uttryck
   */
  public static String[] resolveSelectStatements (String macro)
  {
    MacroParser parser = new MacroParser ();
    parser.add (SelectExpressionMacroResolver.getInstance());
    // The select-expression resolver turns each macro body into its select expression, and
    // getParsedMacros collects only macros that resolved to non-null.
    String[] macros = parser.getParsedMacros(macro);
    
    return BusinessObjectSource.macrosToSelectStatements (macros);
   }
  
  /**
   * En variant på {@link BusinessObjectMacroParserUtils#resolveMacros(BusinessObjectWithSelectList, String) resolveMacros}
   * som utfšr en objectselect. Makrot mŚste vara av korrekt format 
   * ({@link com.lantato.tvc.core.db.aef.macro.source.BusinessObjectSource BusinessObjectSource}).
   * @param oidList Listan med objekt
   * @param macro Makrot som returneras fšr varje objekt i <code>oidList</code>
   * @return Listan med makron, en fšr varje objekt. Samma antal som <code>oidList</code>.
   * @throws TVCException
   */
  public static String[] resolveMacros (String[] oidList, String macro) throws TVCException {
    return resolveMacros (oidList, macro, null);
  }
  
  /**
   * The select statements are derived from the macro itself, so the selected data always covers
   * what the macro needs before it is resolved.
   */
  public static String[] resolveMacros (String[] oidList, String macro, Locale locale) throws TVCException {
    String[] stmts = resolveSelectStatements (macro);
    // Sized from stmts.length to match the number of select expressions added below.
    StringList sl = new StringList (stmts.length, 0);
    for (String stmt : stmts)
    {
      sl.addElement (stmt);
    }
    // The result array has one entry per oid, in the same order as the list returned by the
    // select.
    return resolveMacros(BusinessObjectUtils.select (oidList, sl), macro, locale);
  }
}
