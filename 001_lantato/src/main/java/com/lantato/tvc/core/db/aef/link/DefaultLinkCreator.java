/*
 * Writes an HTML link for a business object: an optional small type icon, then an anchor whose
 * onclick calls a configurable JavaScript function with type, name, revision and vault. link
 * resolves the type between symbolic and real names, and the vault to its real name, through a
 * Resolver run under TxManager. It then localizes the real type name for the icon title and the
 * link text. Resolution and icon failures are only logged at debug level, so a link is still
 * written from the names as given.
 */
package com.lantato.tvc.core.db.aef.link;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.html.format.FormatWriter;
import com.lantato.tvc.log4j.Logger;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DefaultLinkCreator implements LinkCreator {

  private static final Logger logger = Logger.getLogger(DefaultLinkCreator.class);

  private String jsFunction;
  private boolean addIcon;
  private Locale locale;

  /**
   * Symbolic type names whose link text leaves out the revision; see getLinkText.
   */
  private static final Set<String> NO_REV_TYPES = initNoRevTypes();

  private static Set<String> initNoRevTypes() {
    Set<String> s = new HashSet<String>();
    s.add("type_ProjectSpace");
    s.add("type_Task");
    s.add("type_Phase");
    s.add("type_Milestone");
    return s;
  }

  /**
   * Defaults to: {@link #setJsFunction(String) jsFunction="mxLink"}, {@link #setAddIcon(boolean) addIcon=true},
   * {@link #setLocale(Locale) locale=TVCSystem.getInstance().getLocale()}
   */
  public DefaultLinkCreator() {
    // The setters replace null arguments, so this yields the "mxLink" function and the system
    // locale.
    this(null, true, null);
  }

  /**
   * @param jsFunction The JavaScript function to use, may be null in which case "mxLink" is used.
   * @param addIcon True to prepend an icon, false for no icon.
   * @param locale The locale to use when localizing type names. If this is null the locale returned
   *          by TVCSystem.getInstance().getLocale() is used.
   */
  public DefaultLinkCreator(String jsFunction, boolean addIcon, Locale locale) {
    setJsFunction(jsFunction);
    setAddIcon(addIcon);
    setLocale(locale);
  }

  public void setAddIcon(boolean addIcon) {
    this.addIcon = addIcon;
  }

  public void setJsFunction(String jsFunction) {
    if (jsFunction == null) {
      jsFunction = "mxLink";
    }
    this.jsFunction = jsFunction;
  }

  public void setLocale(Locale locale) {
    // A null locale is replaced here, so every later call to link uses the locale fetched at this
    // point.
    if (locale == null) {
      locale = TVCSystem.getInstance().getLocale();
    }
    this.locale = locale;
  }

  public boolean isAddIcon() {
    return addIcon;
  }

  public Locale getLocale() {
    return locale;
  }

  public String getJsFunction() {
    return jsFunction;
  }

  /**
   * Transaction action that fills in the symbolic and real type names and the real vault name; the
   * getters return null until exec has run.
   */
  private static class Resolver extends TxExecAction {

    private final String type;
    private final String vault;

    private String symbolicTypeName;
    private String realTypeName;
    private String realVaultName;

    public Resolver(String type, String vault) {
      this.type = type;
      this.vault = vault;
    }

    @Override
    public void exec() throws Exception {
      Naming naming = Naming.getInstance();
      realTypeName = naming.getRealName(type);
      if (realTypeName == null) {
        // Not a symbolic name; treat it as the real name
        realTypeName = type;
        // The symbolic name is looked up in reverse so getLinkText can still match NO_REV_TYPES.
        symbolicTypeName = naming.getSymbolicNameForType(type);
      }
      else {
        symbolicTypeName = type;
      }
      realVaultName = naming.getRealName(vault);
      if (realVaultName == null) {
        realVaultName = vault;
      }
    }

    public String getSymbolicTypeName() {
      return symbolicTypeName;
    }

    public String getRealTypeName() {
      return realTypeName;
    }

    public String getRealVaultName() {
      return realVaultName;
    }

  }

  /**
   * Outputs an optional icon followed by an anchor that calls the JavaScript function with type, name, revision and
   * vault.
   */
  @Override
  public void link(String type, String name, String revision, String vault, FormatWriter out) {

    String real = null;
    String sym = null;

    try {

      Resolver resolver = new Resolver(type, vault);
      // Runs the resolver directly when TxManager reports it available, otherwise through
      // TxManager.doPrivileged.
      if (TxManager.available()) {
        resolver.run();
      }
      else {
        TxManager.doPrivileged(resolver);
      }

      sym = resolver.getSymbolicTypeName();
      real = resolver.getRealTypeName();
      vault = resolver.getRealVaultName();

    }
    catch (Exception e) {
      logger.debug("Failed to get/resolve symbolic type name", e);
    }

    // If resolution threw, the given type becomes the real name and sym stays null, so getLinkText
    // includes the revision.
    if (real == null) {
      real = type;
    }

    // Falls back to the real name when no localized name exists; the result is used as the icon
    // title and the type text of the link.
    String loc = AEFUtils.getLocalizedTypeName(real, locale);
    if (loc == null) {
      loc = real;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Creating link for business object [type=" + real + " (sym=" + sym + ", loc=" + loc + "), name="
          + name + ", rev=" + revision + ", vault=" + vault + "]");
    }

    // Set only when an img was written, so getLinkText can drop the type text that the icon title
    // already shows.
    boolean addedIcon = false;
    if (addIcon) {
      try {
        String url = AEFSmallIconAction.getAEFSmallIconURL(null, real, sym);
        if (url != null) {
          url = AEFUtils.makeRelativeToCommon(url);
          out.startElement("img").addAttribute("src", url).addAttribute("title", loc).addText(" ");
          addedIcon = true;
        }
      }
      catch (TVCException e) {
        logger.debug("Failed to get icon URL for: " + real);
      }
    }
    // Checked after the icon is written, so no anchor is started once the writer reports
    // truncation.
    if (!out.wasTruncated()) {
      out.startElement("a")
          .addAttribute("href", "")
          .addAttribute("onclick",
              jsFunction + "('" + escapeJs(real) + "','" + escapeJs(name) + "','" + escapeJs(revision) + "','"
                  + escapeJs(vault) + "');return false;")
          .addText(getLinkText(real, loc, sym, name, revision, addedIcon)).endElement("a");
    }
  }

  /**
   * Escapes a value for use inside a single-quoted JavaScript string.
   */
  private static String escapeJs(String s) {
    if (s == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is not
    // doubled again; for example, it's becomes it\'s.
    return s.replace("\\", "\\\\").replace("'", "\\'");
  }

  protected String getLinkText(String type, String localizedType, String symbolicType, String name, String revision,
      boolean addedIcon) {
    // With localized type Task, symbolic type type_Task and name T1, the text is "Task T1", or
    // "T1" after an icon; a type not in the set, such as Part with name P1 and revision A, gives
    // "Part P1 A", or "P1 A".
    if (NO_REV_TYPES.contains(symbolicType)) {
      if (addedIcon) {
        return name;
      }
      return localizedType + " " + name;
    }
    if (addedIcon) {
      return name + " " + revision;
    }
    return localizedType + " " + name + " " + revision;
  }

}
