package com.lantato.tvc.core.db.aef.macro;

/**
 * En {@link MacroResolver} l&ouml;ser upp ett makro med givna b&ouml;j-parenteser.<br/>
 * Till exempel: ${kortnamn} eller $&lt;uttryck&gt;.<br/> 
 * Inga nestade makron kollas som standard.
 */
public interface MacroResolver
{

  /**
   * Returnerar <code>true</code> om makrot k&auml;nns igen av denna resolver.
   * @param macroName  Namnet p&aring; makrot, utan b&ouml;jer.
   * @param bounds Gr&auml;nserna vilken markerar vad som m&aring;ste beskriva ett makro
   * @return <code>true</code> om makrot k&auml;ndes igen
   */
  public abstract boolean isRecognizedMacro(String macroName, MacroBounds bounds);
  
  /**
   * L&ouml;ser upp makrot.
   * @param macroName Makrot, exkl. makrotecken
   * @param bounds Makrogr&auml;nserna
   * @return Det upplösta v&auml;rdet, eller <code>null</code> om makrot inte kunde l&ouml;sas upp.
   */
  public abstract String resolve(String macroName, MacroBounds bounds);
  
  /**
   * Returnerar alla grŠnser fšr makron
   * @return array{@link MacroBounds}
   */
  public abstract MacroBounds[] getBounds();
  
  /**
   * Two bounds are treated as equal only through isIdentical, which the parser's map relies on.
   */
  public interface MacroBounds {
    
    public abstract String getStart ();
    
    public abstract String getEnd ();
    
    /**
     * Must be consistent with hashCode for bounds to be found in the parser's map.
     */
    public abstract boolean isIdentical (MacroBounds other); 
  }
}
