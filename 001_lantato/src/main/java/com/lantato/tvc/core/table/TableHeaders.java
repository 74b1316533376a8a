package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;
import java.util.Locale;

/**
 * Table headers consists of a header and a sub-header. Typically located near
 * table when shown in GUI. Headers can hold several macros which are
 * evaluated when in use (and cached) against a specific business object id.
 */
public class TableHeaders implements Serializable {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Class logger.
   */
  private static final Logger logger = Logger.getLogger(TableHeaders.class);
  
  /**
   * Table header. Can have several macros which needs to be parsed agains a table
   * having a specific business object id.
   */
  private String header;
  
  /**
   * Table sub header. Can have several macros which needs to be parsed agains a table
   * having a specific business object id.
   */
  private String subHeader;
  
  /**
   * The object id which the content of {@link #header} and {@link #subHeader} 
   * has been computed for (macro evaluation).
   */
  private String lastObjectId;
  
  /**
   * When <code>true</code> specified headers are used as they are, and not evaluated
   * against a business object id.
   */
  private boolean customHeader;
  
  /**
   * When <code>true</code> specified sub-headers are used as they are, and not evaluated
   * against a business object id.
   */
  private boolean customSubHeader;
  
  /**
   * Is {@link #header} a HTML header?
   * 
   * @see #isHeaderHTML()
   */
  private boolean headerHTML;
  
  /**
   * Is {@link #subHeader} a HTML header?
   * 
   * @see #isSubHeaderHTML()
   */
  private boolean subHeaderHTML;

  /**
   * Default, no-arg constructor.
   */
  public TableHeaders() {
    // Do nothing!
  }

  /**
   * Initializes this instance copied from specified instance.
   * 
   * @param other other header instance
   * @see #copy()
   */
  public TableHeaders(TableHeaders other) {
    // A null argument leaves every field at its default, giving the same state as the no-arg
    // constructor.
    if (other != null) {
      header = other.header;
      subHeader = other.subHeader;
      lastObjectId = other.lastObjectId;
      customHeader = other.customHeader;
      customSubHeader = other.customSubHeader;
      headerHTML = other.headerHTML;
      subHeaderHTML = other.subHeaderHTML;
    }
  }

  /**
   * Returns <code>true</code> if {@link #getHeader() header} is HTML code
   * (ie, should <b>not</b> be escaped).
   * 
   * @return <code>true</code> if header is HTML
   */
  public boolean isHeaderHTML() {
    return headerHTML;
  }

  /**
   * Returns <code>true</code> if {@link #getSubHeader() sub header} is HTML code
   * (ie, should <b>not</b> be escaped).
   * 
   * @return <code>true</code> if header is HTML
   */
  public boolean isSubHeaderHTML() {
    return subHeaderHTML;
  }
  
  /**
   * Returns current table header. Might contain macros which has not yet been 
   * evaluated (ie, when header is a custom one, that is, it is set explicitly via
   * {@link #setHeader(String)}).
   * 
   * @return table header, might be <code>null</code>
   * @see #setHeader(String)
   * @see #isValid(PageConfig, String, Locale)
   * @see #validate(PageConfig, String, Locale)
   */
  public String getHeader() {
    return header;
  }
  
  /**
   * Sets a new table header. 
   * <p>
   * The header is evaluated in {@link #validate(PageConfig, String, Locale)}
   * before use by client code (ie, header might contain macros which needs to be 
   * replaced by values computed from business objects).
   * <p>
   * When a header is set explicitly (via this method) it is <b>not</b> regarded as 
   * HTML code.
   * 
   * @param header new header to use (can be <code>null</code> in which case a table
   *  tries to look up established headers for specified {@link PageConfig}.
   * @see #setHeader(String, boolean)
   * @see #setSubHeader(String)
   */
  public synchronized void setHeader(String header) {
    setHeader(header, false);
  }
  
  /**
   * Sets a new table header together with information whether header
   * is HTML code or not (ie, not escaped before printed out to 
   * GUI).
   * <p>
   * The header is evaluated in {@link #validate(PageConfig, String, Locale)}
   * before use by client code (ie, header might contain macros which needs to be 
   * replaced by values computed from business objects).
   * 
   * @param header new header (might contain macros which has not yet been evaluated).
   *  When <code>null</code> a table will lookup header for specified
   *  configured page (similar to {@link #setHeader(String)}).
   * @param isHTML <code>true</code> means header contains HTML code. Default is
   *  not regarded as HTML code.
   * @see #setSubHeader(String, boolean)
   */
  public synchronized void setHeader(String header, boolean isHTML) {
    this.header = header;
    // A null header marks it non-custom, so isValid and validate fall back to the page config
    // header.
    customHeader = header != null;
    headerHTML = isHTML;
  }
  
  /**
   * Returns current table sub-header. Might contain macros which has not yet been 
   * evaluated (ie, when sub-header is a custom one, that is, it is set explicitly via
   * {@link #setSubHeader(String)}).
   * 
   * @return table sub-header, might be <code>null</code>
   * @see #setSubHeader(String)
   * @see #isValid(PageConfig, String, Locale)
   * @see #validate(PageConfig, String, Locale)
   */
  public String getSubHeader() {
    return subHeader;
  }
  
  /**
   * Sets a new table sub-header. 
   * <p>
   * The sub-header is evaluated in {@link #validate(PageConfig, String, Locale)}
   * before use by client code (ie, sub-header might contain macros which needs to be 
   * replaced by values computed from business objects).
   * <p>
   * When a sub-header is set explicitly (via this method) it is <b>not</b> regarded as 
   * HTML code.
   * 
   * @param subHeader new sub-header to use (can be <code>null</code> in which case a table
   *  tries to look up established sub-header for specified {@link PageConfig}.
   * @see #setHeader(String, boolean)
   */
  public synchronized void setSubHeader(String subHeader) {
    setSubHeader(subHeader , false);
  }

  /**
   * Sets a new table sub-header together with information whether sub-header
   * is HTML code or not (ie, not escaped before printed out to 
   * GUI).
   * <p>
   * The header is evaluated in {@link #validate(PageConfig, String, Locale)}
   * before use by client code (ie, header might contain macros which needs to be 
   * replaced by values computed from business objects).
   * 
   * @param subHeader new sub-header (might contain macros which has not yet been evaluated).
   *  When <code>null</code> a table will lookup sub-header for specified
   *  configured page (similar to {@link #setSubHeader(String)}).
   * @param isHTML <code>true</code> means sub-header contains HTML code. Default is
   *  not regarded as HTML code.
   * @see #setHeader(String, boolean)
   */
  public synchronized void setSubHeader(String subHeader, boolean isHTML) {
    this.subHeader = subHeader;
    // A null sub-header marks it non-custom, so isValid and validate fall back to the page config
    // sub-header.
    customSubHeader = subHeader != null;
    subHeaderHTML = isHTML;
  }
  
  /**
   * Returns <code>true</code> if current headers are valid. That is, <b>no</b>
   * parsing (evaluation) of current headers are needed.
   * 
   * @param pageConfig configured page information (to lookup established headers)
   * @param objectId object id to evaluate header against
   * @param locale locale to use for evaluation of headers
   * @return <code>true</code> if current headers are valid, <code>false</code> otherwise
   * @see #setHeader(String)
   * @see #setSubHeader(String)
   * @throws NullPointerException if <code>pageConfig</code> is <code>null</code>
   */
  public synchronized boolean isValid(PageConfig pageConfig, String objectId, Locale locale) {
    // With both headers custom, pageConfig is never used and may even be null.
    if (!customHeader || !customSubHeader) {
      if (pageConfig == null) {
        throw new NullPointerException();
      }
      // A different object id makes earlier macro results stale, because they were computed for
      // lastObjectId.
      boolean changed = !ObjectUtils.equals(lastObjectId, objectId);
      if (header == null || changed) {
        // A missing or stale header is only invalid when the page config has a source header that
        // could fill it.
        if (getUnparsedHeader(pageConfig, locale) != null) {
          return false;
        }
      }
      if (subHeader == null || changed) {
        if (getUnparsedSubHeader(pageConfig, locale) != null) {
          return false;
        }
      }
    }
    return true;
  }
  
  /**
   * Parses headers and replaces any macros with values computed against specified 
   * {@link PageConfig configured page} and specified <code>objectId</code> (clients
   * should only call this method when {@link #isValid(PageConfig, String, Locale)}
   * returns <code>false</code>).
   * 
   * @param pageConfig configured page to fetch headers from
   * @param objectId object id to evaluate macros against
   * @param locale locale to use for evaluation
   * @throws NullPointerException if <code>pageConfig</code> is <code>null</code>
   * @throws TVCException if parsing headers fails
   */
  public synchronized void validate(PageConfig pageConfig, String objectId, Locale locale) throws TVCException {
    if (pageConfig == null) {
      throw new NullPointerException();
    }
    // Stored values are reused only when both exist and were computed for this same object id.
    if ((customHeader && customSubHeader) || (header != null && subHeader != null && ObjectUtils.equals(lastObjectId, objectId))) {
      // Nothing to do.
      return;
    }
    // Parse headers
    if (logger.isDebugEnabled()) {
      logger.debug("About to parse table-headers [objectId=" + objectId + ", pageConfig=" + pageConfig.getName() + "]");
    }
    // parseHeaders only fills headers that are still null, so stale evaluated values are
    // cleared here first.
    if (!ObjectUtils.equals(lastObjectId, objectId)) {
      if (!customHeader) {
        header = null;
      }
      if (!customSubHeader) {
        subHeader = null;
      }
    }
    parseHeaders(pageConfig, objectId, locale);
    if (logger.isDebugEnabled()) {
      logger.debug("Table-headers parsed [objectId=" + objectId + ", header={" + getUnparsedHeader(pageConfig, locale) + " -> " + header + "}, subHeader={" + getUnparsedSubHeader(pageConfig, locale) + " -> " + subHeader + "}]");
    }
  }

  /**
   * Performs parsing of headers.
   * 
   * @param pageConfig configured page to fetch headers from
   * @param objectId object id to evaluate macros against
   * @param locale locale to use for evaluation
   * @throws TVCException if parsing fails
   * @see #validate(PageConfig, String, Locale)
   */
  protected void parseHeaders(PageConfig pageConfig, String objectId, Locale locale) throws TVCException {
    String src_header = getUnparsedHeader(pageConfig, locale);
    String src_subHeader = getUnparsedSubHeader(pageConfig, locale);
    // If neither source exists, non-custom headers are set to empty strings. Being non-null, they no
    // longer look missing on later calls.
    if (src_header != null || src_subHeader != null) {
      final MacroParser parser = createParser(objectId, locale);
      // A header that is already set, whether custom or evaluated before, is kept unchanged.
      if (header == null && src_header != null) {
        if (parser != null) {
          // With a null object id there is no parser, and the raw text, macros included, is used
          // as it is.
          src_header = parser.parse(src_header);
        }
        header = src_header;
        headerHTML = pageConfig.isHeaderHTML();
      }
      if (subHeader == null && src_subHeader != null) {
        if (parser != null) {
          src_subHeader = parser.parse(src_subHeader);
        }
        subHeader = src_subHeader;
        subHeaderHTML = pageConfig.isSubHeaderHTML();
      }
    } else {
      if (!customSubHeader) {
        subHeader = "";
        subHeaderHTML = false;
      }
      if (!customHeader) {
        header = "";
        headerHTML = false;
      }
    }
    // Recorded even when nothing was filled, so the next validate with this id returns early.
    lastObjectId = objectId;
  }

  /**
   * Creates macro parser initialized with specified <code>objectId</code>. May
   * return <code>null</code> when specified objectId is <code>null</code> 
   * (ie, no macros are evaluated).
   * 
   * @param objectId object id
   * @param locale locale to use
   * @return instance, or <code>null</code>
   */
  protected MacroParser createParser(String objectId, Locale locale) {
    // No object id means there is nothing to resolve macros against.
    if (objectId != null) {
      MacroParser parser = new MacroParser();
      parser.add(new BusinessObjectMacroResolver(objectId, locale));
      return parser;
    } 
    return null;
  }
  
  /**
   * Returns unparsed header for specified page config.
   * 
   * @param pageConfig configured page
   * @param locale locale
   * @return header, or <code>null</code>
   */
  protected String getUnparsedHeader(PageConfig pageConfig, Locale locale) {
    // Called with a null pageConfig, this throws NullPointerException.
    MultilingualText header = pageConfig.getHeader();
    if (header == null) {
      return null;
    }
    return header.getText(locale);
  }
  
  /**
   * Returns unparsed sub-header for specified page config.
   * 
   * @param pageConfig configured page
   * @param locale locale
   * @return sub-header, or <code>null</code>
   */
  protected String getUnparsedSubHeader(PageConfig pageConfig, Locale locale) {
    MultilingualText header = pageConfig.getSubHeader();
    if (header == null) {
      return null;
    }
    return header.getText(locale);
  }
  
  /**
   * Creates an identical copy of this instance.
   * 
   * @return copy
   */
  public TableHeaders copy() {
    return new TableHeaders(this);
  }
  
}
