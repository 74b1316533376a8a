/*
 * Holds the settings of a table page (views, headers, toolbar and context menu names, expand
 * level, row selection, bean class, custom parameters and a bit mask of visible controls) and
 * converts them to and from request parameters. initFromEnvironment reads named parameters from an
 * Environment into the fields through the setters. wrapRequest writes the same values back onto a
 * RequestWrapper via configure, under the parameter names that initFromEnvironment reads.
 * Visibility is kept in one int where each control owns one bit, and the token table maps names to
 * bits for the "visible" parameter. After makeReadOnly, setters that go through ensureNotReadOnly
 * throw, and copy produces a writable instance with its own custom parameter lists.
 */
package com.lantato.tvc.core.gui.page.impl;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.util.RequestWrapper;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.i18n.ApplicationMultilingualText;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Default implementation of {@link PageConfig}.
 */
public class PageConfigImpl implements PageConfig {
  
  /**
   * Bits that can be named in the "visible" parameter, paired by index with VISIBLE_TOKENS, so
   * both arrays must keep the same length and order. The bits 0x00010000 through 0x00100000 (row
   * count, printer friendly, export, add to collection, manage collections) are left out, so they
   * never appear in a visible string and are carried by their own parameters instead.
   */
  private static final int[] VISIBLE_FLAGS= new int[] {
    0x00000001, 0x00000002, 0x00000004, 0x00000008,
    0x00000010, 0x00000020, 0x00000040, 0x00000080,
    0x00000100, 0x00000200, 0x00000400, 0x00000800,
    0x00001000, 0x00002000, 0x00004000, 0x00008000,
    0x00200000, 0x00400000, 0x00800000,
    0x01000000, 0x02000000, 0x04000000
  };
  
  /**
   * Lowercase names for the flag at the same index of VISIBLE_FLAGS; toVisibleStr emits them in
   * this order, and initFromEnvironment and setVisible(String) look names up here.
   */
  private static final String[] VISIBLE_TOKENS= new String[] {
    "view"/* 0x00000001 */, "table"/* 0x00000002 */, 
    "filter"/* 0x00000004 */, 
    "edit"/* 0x00000008 */,
    "structuresearch"/* 0x00000010 */, 
    "preferences"/* 0x00000020 */, 
    "reload"/* 0x00000040 */, "gothere"/* 0x00000080 */, 
    "flatten"/* 0x00000100 */, 
    "expand"/* 0x00000200 */, 
    "disconnect"/* 0x00000400 */,
    "columnfilter"/* 0x00000800 */, 
    "clipboard"/* 0x00001000 */, 
    "chart"/* 0x00002000 */, 
    "sort"/* 0x00004000 */,
    "advancedfilter"/* 0x00008000 */,
    "maximize"/* 0x00200000 */, 
    "datagroup"/* 0x00400000 */, 
    "trigger"/* 0x00800000 */, 
    "compare"/* 0x01000000 */,
    "promote"/* 0x02000000 */,
    "demote"/* 0x04000000 */
  };
  
  /**
   * Each custom parameter name maps to its values in insertion order; a name may carry several
   * values, but getCustomParameter returns only the first.
   */
  private final Map<String, List<String>> custom = new HashMap<String, List<String>>();
  private String contextMenu;
  private String toolBar;
  /**
   * addChoosableView keeps this list free of duplicates and nulls.
   */
  private final List<String> choosableViews = new ArrayList<String>();
  /**
   * Keyed by View.getName().
   */
  private final Map<String, View> views = new HashMap<String, View>();
  /**
   * Explicitly chosen view; when null, getView falls back to the first choosable view.
   */
  private String view;
  private MultilingualText header;
  private MultilingualText subHeader;
  private boolean headerHTML;
  private boolean subHeaderHTML;
  /**
   * Starts at 1 and changes only through setInitialExpandLevel or a numeric expandTo parameter.
   */
  private int initialExpandLevel = 1;
  /**
   * May be null; getRowSelection reports null as RowSelectType.NONE.
   */
  private RowSelectType rowSelection;
  private String tableBeanClass;
  private boolean initiallyEditable;
  /**
   * Bit mask of visible controls, where a set bit means shown. It starts at 0, so a config built
   * with the no-argument or name constructor shows nothing until bits are set.
   */
  private int visible;
  /**
   * Once true it stays true: no method clears it, and the copy constructor does not carry it over.
   */
  private boolean readOnly;
  private PageConfig def;
  private String name;
  
  public PageConfigImpl() {
  }
  
  /**
   * @param name Page config name.
   */
  public PageConfigImpl(String name) {
    this.name= name;
  }
  
  /**
   * Initializes the page configuration
   * from the provided request environment.
   * 
   * @param env Any request environment.
   */
  public PageConfigImpl(Environment env) {
    // These two flags are turned on before the environment is read. When the request lacks
    // PrinterFriendly or Export, the env.getBoolean fallbacks then keep these two buttons visible.
    setVisiblePrinterFriendlyButton(true);
    setVisibleExportTableDataButton(true);
    if (env != null) {
      initFromEnvironment(env);
    }
  }
  
  /**
   * Backs copy(). Each custom value list is duplicated, so changing values on one instance leaves
   * the other untouched, while headers, View objects and the default config are shared references.
   * readOnly is not copied, so the copy is writable even when the source is read only.
   */
  protected PageConfigImpl(PageConfigImpl other) {
    for (Map.Entry<String, List<String>> entry: other.custom.entrySet()) {
      custom.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
    }
    contextMenu= other.contextMenu;
    toolBar= other.toolBar;
    choosableViews.addAll(other.choosableViews);
    view= other.view;
    header= other.header;
    subHeader= other.subHeader;
    initialExpandLevel= other.initialExpandLevel;
    rowSelection= other.rowSelection;
    tableBeanClass= other.tableBeanClass;
    initiallyEditable= other.initiallyEditable;
    visible= other.visible;
    def= other.def;
    name= other.name;
    headerHTML= other.headerHTML;
    subHeaderHTML= other.subHeaderHTML;
    views.putAll(other.views);
  }
  
  /**
   * Appends the value under the name and creates its list on first use. Duplicate values are kept,
   * so the same value can appear twice. A null name or value throws NullPointerException.
   */
  public synchronized void addCustomParameter(String name, String value) {
    ensureNotReadOnly();
    if (name == null) {
      throw new NullPointerException();
    }
    if (value == null) {
      throw new NullPointerException();
    }
    List<String> l= custom.get(name);
    if (l == null) {
      l= new ArrayList<String>();
      custom.put(name, l);
    }
    l.add(value);
  }
  
  public synchronized void clearCustomParameters() {
    ensureNotReadOnly();
    custom.clear();
  }
  
  /**
   * Puts the current view first when it is set but missing from the list, so the explicit view is
   * always among the results. Example: view "b" with choosable views [a, c] gives [b, a, c], while
   * view "a" gives [a, c].
   */
  public synchronized String[] getChoosableViews() {
    if (view != null && !choosableViews.contains(view)) {
      String[] a= new String[choosableViews.size() + 1];
      a[0]= view;
      for (int i= 0; i < choosableViews.size(); i++) {
        a[1 + i]= choosableViews.get(i);
      }
      return a;
    }
    return StringUtils.toStringArray(choosableViews);
  }
  
  /**
   * Returns null both for an unknown name and for a name whose list was emptied by
   * removeCustomParameterValues.
   */
  public synchronized String getCustomParameter(String name) {
    List<String> l= custom.get(name);
    if (l != null && !l.isEmpty()) {
      return l.get(0);
    }
    return null;
  }
  
  /**
   * For a read-only config the key set is wrapped, so Iterator.remove throws. Otherwise the
   * iterator works on the live key set, and removing through it drops the parameter.
   */
  public synchronized Iterator<String> getCustomParameterNames() {
    if (isReadOnly()) {
      return Collections.unmodifiableSet(custom.keySet()).iterator();
    }
    return custom.keySet().iterator();
  }
  
  /**
   * Returns the values as an array. It returns null when the name is absent or its list is empty,
   * which lets configure skip cleared names.
   */
  public synchronized String[] getCustomParameterValues(String name) {
    List<String> l= custom.get(name);
    if (l != null && !l.isEmpty()) {
      return StringUtils.toStringArray(l);
    }
    return null;
  }
  
  public synchronized MultilingualText getHeader() {
    return header;
  }
  
  public synchronized int getInitialExpandLevel() {
    return initialExpandLevel;
  }
  
  /**
   * Never returns null, so configure always writes a selection parameter.
   */
  public synchronized RowSelectType getRowSelection() {
    if (rowSelection == null) {
      return RowSelectType.NONE;
    }
    return rowSelection;
  }
  
  public synchronized MultilingualText getSubHeader() {
    return subHeader;
  }
  
  public synchronized String getTableBeanClass() {
    return tableBeanClass;
  }
  
  public synchronized String getToolBar() {
    return toolBar;
  }
  
  public synchronized String getContextMenu() {
    return contextMenu;
  }
  
  /**
   * Resolution order: the explicit view, then the first choosable view, then null.
   */
  public synchronized String getView() {
    if (view != null) {
      return view;
    }
    if (!choosableViews.isEmpty()) {
      // return the first one by default.
      return choosableViews.get(0);
    }
    return null;
  }
  
  public synchronized boolean isInitiallyEditable() {
    return initiallyEditable;
  }
  
  /**
   * True only when every bit of the mask is set. A combined mask such as 0x00000003 needs both the
   * view and table choosers visible, and a mask of 0 is always true.
   */
  public boolean isVisible(int mask) {
    return (visible & mask) == mask;
  }
  
  /**
   * Sets or clears only the mask bits and enforces read-only for the per-button setters, hide and
   * show. Example: visible 0x00000005 with mask 0x00000004 and set false becomes 0x00000001.
   */
  private void setVisible(int mask, boolean set) {
    ensureNotReadOnly();
    if (set) visible|= mask;
    else visible&= ~mask;
  }
  
  /**
   * This flag and the others from 0x00010000 to 0x00100000 have no token and travel through their
   * own boolean request parameters.
   */
  public synchronized boolean isVisibleAddToCollectionButton() {
    return isVisible(0x00080000);
  }
  
  public synchronized boolean isVisibleAdvancedFilterButton() {
    return isVisible(0x00008000);
  }
  
  public synchronized boolean isVisibleAdvancedSortButton() {
    return isVisible(0x00004000);
  }
  
  public synchronized boolean isVisibleChartButton() {
    return isVisible(0x00002000);
  }
  
  public synchronized boolean isVisibleClipboardButton() {
    return isVisible(0x00001000);
  }
  
  public synchronized boolean isVisibleColumnFilterButton() {
    return isVisible(0x00000800);
  }
  
  public synchronized boolean isVisibleDataGroupButton() {
    return isVisible(0x00400000);
  }
  
  public synchronized boolean isVisibleDisconnectButton() {
    return isVisible(0x00000400);
  }
  
  public synchronized boolean isVisibleExpandAllButton() {
    return isVisible(0x00000200);
  }
  
  public synchronized boolean isVisibleExportTableDataButton() {
    return isVisible(0x00040000);
  }
  
  public synchronized boolean isVisibleFilterChooser() {
    return isVisible(0x00000004);
  }
  
  public synchronized boolean isVisibleFlattenStructureButton() {
    return isVisible(0x00000100);
  }
  
  public synchronized boolean isVisibleGoThereButton() {
    return isVisible(0x00000080);
  }
  
  public synchronized boolean isVisibleMaximizeButton() {
    return isVisible(0x00200000);
  }
  
  public synchronized boolean isVisibleManageCollectionsButton() {
    return isVisible(0x00100000);
  }
  
  public synchronized boolean isVisiblePreferencesButton() {
    return isVisible(0x00000020);
  }
  
  public synchronized boolean isVisiblePrinterFriendlyButton() {
    return isVisible(0x00020000);
  }
  
  public synchronized boolean isVisibleReloadButton() {
    return isVisible(0x00000040);
  }
  
  public synchronized boolean isVisibleRowCount() {
    return isVisible(0x00010000);
  }
  
  public synchronized boolean isVisibleSearchInStructureButton() {
    return isVisible(0x00000010);
  }
  
  public synchronized boolean isVisibleTableChooser() {
    return isVisible(0x00000002);
  }
  
  public synchronized boolean isVisibleToggleEditButton() {
    return isVisible(0x00000008);
  }
  
  public synchronized boolean isVisibleViewChooser() {
    return isVisible(0x00000001);
  }
  
  /**
   * Removes the first occurrence of the value and drops the name once no values remain; an unknown
   * name or value changes nothing.
   */
  public synchronized void removeCustomParameter(String name, String value) {
    ensureNotReadOnly();
    List<String> l= custom.get(name);
    if (l != null) {
      l.remove(value);
      if (l.isEmpty()) {
        custom.remove(name);
      }
    }
  }
  
  /**
   * Empties the value list but keeps the name, so the name still shows up in
   * getCustomParameterNames while the value getters return null for it.
   */
  public synchronized void removeCustomParameterValues(String name) {
    ensureNotReadOnly();
    List<String> l= custom.get(name);
    if (l != null) {
      l.clear();
    }
  }
  
  public synchronized void setHeader(MultilingualText header) {
    ensureNotReadOnly();
    this.header= header;
  }
  
  public synchronized void setInitialExpandLevel(int initialExpandLevel) {
    ensureNotReadOnly();
    this.initialExpandLevel= initialExpandLevel;
  }
  
  public synchronized void setInitiallyEditable(boolean initiallyEditable) {
    ensureNotReadOnly();
    this.initiallyEditable= initiallyEditable;
  }
  
  public synchronized void setRowSelection(RowSelectType rowSelection) {
    ensureNotReadOnly();
    this.rowSelection= rowSelection;
  }
  
  public synchronized void setSubHeader(MultilingualText subHeader) {
    ensureNotReadOnly();
    this.subHeader= subHeader;
  }
  
  public synchronized void setTableBeanClass(String tableBeanClass) {
    ensureNotReadOnly();
    this.tableBeanClass= tableBeanClass;
  }
  
  public synchronized void setToolBar(String toolBar) {
    ensureNotReadOnly();
    this.toolBar= toolBar;
  }
  
  public synchronized void setContextMenu(String contextMenu) {
    ensureNotReadOnly();
    this.contextMenu= contextMenu;
  }
  
  public synchronized void setView(String view) {
    ensureNotReadOnly();
    this.view= view;
  }
  
  public synchronized void setVisibleAddToCollectionButton(boolean visible) {
    setVisible(0x00080000, visible);
  }
  
  public synchronized void setVisibleAdvancedFilterButton(boolean visible) {
    setVisible(0x00008000, visible);
  }
  
  public synchronized void setVisibleAdvancedSortButton(boolean visible) {
    setVisible(0x00004000, visible);
  }
  
  public synchronized void setVisibleChartButton(boolean visible) {
    setVisible(0x00002000, visible);
  }
  
  public synchronized void setVisibleClipboardButton(boolean visible) {
    setVisible(0x00001000, visible);
  }
  
  public synchronized void setVisibleColumnFilterButton(boolean visible) {
    setVisible(0x00000800, visible);
  }
  
  public synchronized void setVisibleDataGroupButton(boolean visible) {
    setVisible(0x00400000, visible);
  }
  
  public synchronized void setVisibleDisconnectButton(boolean visible) {
    setVisible(0x00000400, visible);
  }
  
  public synchronized void setVisibleExpandAllButton(boolean visible) {
    setVisible(0x00000200, visible);
  }
  
  public synchronized void setVisibleExportTableDataButton(boolean visible) {
    setVisible(0x00040000, visible);
  }
  
  public synchronized void setVisibleFilterChooser(boolean visible) {
    setVisible(0x00000004, visible);
  }
  
  public synchronized void setVisibleFlattenStructureButton(boolean visible) {
    setVisible(0x00000100, visible);
  }
  
  public synchronized void setVisibleGoThereButton(boolean visible) {
    setVisible(0x00000080, visible);
  }
  
  public synchronized void setVisibleMaximizeButton(boolean visible) {
    setVisible(0x00200000, visible);
  }
  
  public synchronized void setVisibleManageCollectionsButton(boolean visible) {
    setVisible(0x00100000, visible);
  }
  
  public synchronized void setVisiblePreferencesButton(boolean visible) {
    setVisible(0x00000020, visible);
  }
  
  public synchronized void setVisiblePrinterFriendlyButton(boolean visible) {
    setVisible(0x00020000, visible);
  }
  
  public synchronized void setVisibleReloadButton(boolean visible) {
    setVisible(0x00000040, visible);
  }
  
  public synchronized void setVisibleRowCount(boolean visible) {
    setVisible(0x00010000, visible);
  }
  
  public synchronized void setVisibleSearchInStructureButton(boolean visible) {
    setVisible(0x00000010, visible);
  }
  
  public synchronized void setVisibleTableChooser(boolean visible) {
    setVisible(0x00000002, visible);
  }
  
  public synchronized void setVisibleToggleEditButton(boolean visible) {
    setVisible(0x00000008, visible);
  }
  
  public synchronized void setVisibleViewChooser(boolean visible) {
    setVisible(0x00000001, visible);
  }
  
  /**
   * Turns on the flag whose token equals the lowercased argument. It only ever shows controls,
   * never hides them, and an unknown name changes nothing. The argument must be non-null, because
   * toLowerCase is called on it.
   */
  public synchronized void setVisible(String visibleStr) {
    String s= visibleStr.toLowerCase();
    for (int i= 0; i < VISIBLE_TOKENS.length; i++) {
      if (VISIBLE_TOKENS[i].equals(s)) {
        setVisible(VISIBLE_FLAGS[i], true);
      }
    }
  }
  
  /**
   * Null and names already present are ignored, so the list stays duplicate-free in insertion
   * order.
   */
  public synchronized void addChoosableView(String choosableView) {
    ensureNotReadOnly();
    if (choosableView != null && !choosableViews.contains(choosableView)) {
      choosableViews.add(choosableView);
    }
  }
  
  public synchronized void clearChoosableViews() {
    ensureNotReadOnly();
    choosableViews.clear();
  }
  
  public synchronized void removeChoosableView(String choosableView) {
    ensureNotReadOnly();
    choosableViews.remove(choosableView);
  }
  
  /**
   * <p>Initializes the page configuration from the
   * request environment provided. The following parameters
   * are recognized:</p>
   * <table>
   * <tr><td><code>addToCollection(true|false)</code></td>
   * <td>{@link #setVisibleAddToCollectionButton(boolean)}</td></tr>
   * <tr><td><code>manageCollections(true|false)</code></td>
   * <td>{@link #setVisibleManageCollectionsButton(boolean)}</td></tr>
   * <tr><td><code>PrinterFriendly(true|false)</code></td>
   * <td>{@link #setVisiblePrinterFriendlyButton(boolean)}</td></tr>
   * <tr><td><code>Export(true|false)</code></td>
   * <td>{@link #setVisibleExportTableDataButton(boolean)}</td></tr>
   * <tr><td><code>bean</code></td>
   * <td>{@link #setTableBeanClass(String)}</td></tr>
   * <tr><td><code>choosableViews</code></td>
   * <td>{@link #clearChoosableViews()}
   * and several {@link #addChoosableView(String)} with the "|" separated tokens</td></tr>
   * <tr><td><code>contextMenu</code></td>
   * <td>{@link #setContextMenu(String)}</td></tr>
   * <tr><td><code>toolBar</code></td>
   * <td>{@link #setToolBar(String)}</td></tr>
   * <tr><td><code>counter(true|false)</code></td>
   * <td>{@link #setVisibleRowCount(boolean)}</td></tr>
   * <tr><td><code>edit(true|false)</code></td>
   * <td>{@link #setInitiallyEditable(boolean)}</td></tr>
   * <tr><td><code>escapeHeader(true|false)</code></td>
   * <td>{@link #setHeaderHTML(boolean)}</td></tr>
   * <tr><td><code>escapeSubHeader(true|false)</code></td>
   * <td>{@link #setSubHeaderHTML(boolean)}</td></tr>
   * <tr><td><code>expandTo</code></td>
   * <td>{@link #setInitialExpandLevel(int)}</td></tr>
   * <tr><td><code>selection</code></td>
   * <td>selection mode: See {@link RowSelectType}.</td></tr>
   * <tr><td><code>header</code></td>
   * <td>{@link #setHeader(MultilingualText)}, see <code>subHeader</code>.</td></tr>
   * <tr><td><code>subHeader</code></td>
   * <td>{@link #setSubHeader(MultilingualText)}. Note, these keys
   * are wrapped in an {@link ApplicationMultilingualText} of the registered
   * suite, or of the <code>suiteKey</code> custom parameter. Without the
   * parameter, an existing header or sub header is wrapped the same way.</td></tr>
   * <tr><td><code>visible</code></td>
   * <td>hide all visibles except the row count, printer friendly, export and
   * collection flags (see {@link #hideAllExcept(int mask)}) and show selected tables 
   * of "view|table|filter|edit|structuresearch|preferences|reload|gothere|flatten|expand|disconnect
   * |columnfilter|clipboard|chart|sort|advancedfilter|maximize|datagroup|trigger|compare|promote
   * |demote" by setting the corresponding
   * {@link #setVisible(int, boolean)}.</td></tr>
   * <tr><td><code>view</code></td>
   * <td>{@link #setView(String)}</td></tr>
   * </table>
   * 
   * @param env The request environment.
   */
  protected void initFromEnvironment(Environment env) {
    // Each parameter is applied only when present, and an absent one leaves the current value in
    // place.
    String view= env.getString("view");
    if (view != null) {
      setView(view);
    }
    String choosable= env.getString("choosableViews");
    if (choosable != null) {
      clearChoosableViews();
      // Each token is trimmed and empty ones are dropped; for example, tokens " a ", " " and "b"
      // give the choosable views a and b.
      String[] a= StringUtils.split(choosable, "|");
      for (String element : a){
        String s= element.trim();
        if (s.length() > 0) {
          addChoosableView(s);
        }
      }
    }
    // A visible parameter replaces all token-controlled flags rather than adding to them.
    String visible= env.getString("visible");
    if (visible != null) {
      // keep only the row count, printer friendly, export and collection flags
      hideAllExcept(0x001F0000);
      // Tokens are trimmed but not lowercased, so they must match the lowercase names exactly.
      // "view|Table" shows only the view chooser.
      Set<String> v = new HashSet<String>();
      StringTokenizer tokens= new StringTokenizer(visible, "|", false);
      while (tokens.hasMoreTokens()) {
        String token= tokens.nextToken().trim();
        if (token.length() > 0) {
          v.add(token);
        }
      }
      // Every token flag is written explicitly: shown when named, hidden otherwise. Example:
      // "view|filter" keeps the five preserved bits as they were and sets the token bits to
      // 0x00000005.
      for (int i = 0; i < VISIBLE_TOKENS.length; i++) {
        setVisible(VISIBLE_FLAGS[i], v.contains(VISIBLE_TOKENS[i]));
      }
    }
    // These five flags fall back to their current value. In the environment constructor, printer
    // friendly and export therefore default to shown, and the other three to hidden.
    setVisibleRowCount(env.getBoolean("counter", isVisibleRowCount()));
    setVisiblePrinterFriendlyButton(env.getBoolean("PrinterFriendly", isVisiblePrinterFriendlyButton()));
    setVisibleExportTableDataButton(env.getBoolean("Export", isVisibleExportTableDataButton()));
    setVisibleAddToCollectionButton(env.getBoolean("addToCollection", isVisibleAddToCollectionButton()));
    setVisibleManageCollectionsButton(env.getBoolean("manageCollections", isVisibleManageCollectionsButton()));
    String contextMenu= env.getString("contextMenu");
    if (contextMenu != null) {
      setContextMenu(contextMenu);
    }
    String toolBar= env.getString("toolBar");
    if (toolBar != null) {
      setToolBar(toolBar);
    }
    // The registered suite takes precedence over the suiteKey custom parameter; suiteKey stays
    // null when neither is set.
    String suiteKey= env.getRegisteredSuite();
    if (suiteKey == null) {
      suiteKey= getCustomParameter("suiteKey");
    }
    // A header parameter is taken as a key within the suite. Without one, an already set header is
    // wrapped so that it resolves through the same suite.
    String headerKey= env.getString("header");
    if (headerKey != null) {
      setHeader(new ApplicationMultilingualText(suiteKey, headerKey));
    } else {
      MultilingualText header= getHeader();
      if (header != null) {
        setHeader(new ApplicationMultilingualText(suiteKey, header));
      }
    }
    String subHeaderKey= env.getString("subHeader");
    if (subHeaderKey != null) {
      setSubHeader(new ApplicationMultilingualText(suiteKey, subHeaderKey));
    } else {
      MultilingualText subHeader= getSubHeader();
      if (subHeader != null) {
        setSubHeader(new ApplicationMultilingualText(suiteKey, subHeader));
      }
    }
    // A value that isn't an integer after trimming is ignored and the current level stays. For
    // example, " 3 " sets 3, while "all" changes nothing.
    String expandTo= env.getString("expandTo");
    if (expandTo != null) {
      try {
        setInitialExpandLevel(Integer.parseInt(expandTo.trim()));
      } catch (NumberFormatException e) {
        // Ignored..
      }
    }
    String selection= env.getString("selection");
    if (selection != null) {
      setRowSelection(RowSelectType.parse(selection));
    }
    String tableBeanClass= env.getString("bean");
    if (tableBeanClass != null) {
      setTableBeanClass(tableBeanClass);
    }
    // escapeHeader and escapeSubHeader set the HTML flags directly, with the current flags as
    // fallbacks.
    setInitiallyEditable(env.getBoolean("edit", isInitiallyEditable()));
    setHeaderHTML(env.getBoolean("escapeHeader", isHeaderHTML()));
    setSubHeaderHTML(env.getBoolean("escapeSubHeader", isSubHeaderHTML()));
  }
  
  /**
   * The result is writable and holds its own custom parameter lists; see the copy constructor for
   * what is shared.
   */
  public synchronized PageConfig copy() {
    return new PageConfigImpl(this);
  }
  
  public synchronized PageConfig getDef() {
    return def;
  }
  
  protected synchronized void setDef(PageConfig def) {
    this.def= def;
  }
  
  public synchronized boolean isReadOnly() {
    return readOnly;
  }
  
  /**
   * Irreversible: afterwards, setters that call ensureNotReadOnly throw IllegalStateException, and
   * copy() is the way to get an editable instance.
   */
  public synchronized void makeReadOnly() {
    readOnly= true;
  }
  
  protected void ensureNotReadOnly() {
    if (readOnly) {
      throw new IllegalStateException("The PageConfig is read only!");
    }
  }

  /**
   * True when the name equals the explicit view or appears among the choosable views; a null name
   * returns false because the list never holds null.
   */
  public boolean isViewChoosable(String viewName) {
    if (view != null && view.equals(viewName)) {
      return true;
    }
    if (choosableViews.contains(viewName)) {
      return true;
    }
    return false;
  }
  
  public void hide(int elements) {
    setVisible(elements, false);
  }
  
  /**
   * Clears every bit, including the five non-token flags such as row count and export.
   */
  public void hideAll() {
    visible= 0x00000000;
  }
  
  /**
   * Keeps only the bits set in both values; for example, visible 0x00030005 with elements
   * 0x001F0000 gives 0x00030000.
   */
  public void hideAllExcept(int elements) {
    visible&= elements;
  }
  
  public void show(int elements) {
    setVisible(elements, true);
  }
  
  /**
   * Sets all 32 bits, including ones no getter reads, so toVisibleStr would list every token.
   */
  public void showAll() {
    visible= 0xffffffff;
  }
  
  public int getVisible() {
    return visible;
  }
  
  /**
   * Wraps the current request and adds this config's settings as parameters under the names
   * initFromEnvironment reads.
   */
  public HttpServletRequest wrapRequest(HttpServletRequest current) {
    RequestWrapper req= RequestWrapper.wrap(current);
    configure(req);
    return req;
  }
  
  protected void configure(RequestWrapper req) {
    String view= getView();
    if (view != null) {
      req.addParameter("view", view);
    }
    String[] choosableViews= getChoosableViews();
    if (choosableViews.length > 0) {
      req.addParameter("choosableViews", StringUtils.concat(choosableViews, "|"));
    }
    // The visible parameter lists only token flags; the five other flags go out as separate
    // booleans below.
    req.addParameter("visible", toVisibleStr(new StringBuffer(), visible, '|').toString());
    req.addParameter("counter", String.valueOf(isVisibleRowCount()));
    req.addParameter("PrinterFriendly", String.valueOf(isVisiblePrinterFriendlyButton()));
    req.addParameter("Export", String.valueOf(isVisibleExportTableDataButton()));
    req.addParameter("addToCollection", String.valueOf(isVisibleAddToCollectionButton()));
    req.addParameter("manageCollections", String.valueOf(isVisibleManageCollectionsButton()));
    String contextMenu= getContextMenu();
    if (contextMenu != null) {
      req.addParameter("contextMenu", contextMenu);
    }
    String toolBar= getToolBar();
    if (toolBar != null) {
      req.addParameter("toolBar", toolBar);
    }
    MultilingualText header= getHeader();
    if (header != null) {
      // Headers are sent as text resolved for the request locale and left out when no text exists
      // for that locale.
      String text= header.getText(req.getLocale());
      if (text != null) {
        req.addParameter("header", text);
      }
    }
    MultilingualText subHeader= getSubHeader();
    if (subHeader != null) {
      String text= subHeader.getText(req.getLocale());
      if (text != null) {
        req.addParameter("subHeader", text);
      }
    }
    // expandTo and selection are always sent, since the expand level is an int and getRowSelection
    // never returns null.
    req.addParameter("expandTo", String.valueOf(getInitialExpandLevel()));
    RowSelectType selection= getRowSelection();
    if (selection != null) {
      req.addParameter("selection", selection.toString());
    }
    String tableBeanClass= getTableBeanClass();
    if (tableBeanClass != null) {
      req.addParameter("bean", tableBeanClass);
    }
    // edit and the two escape flags are written only when true. A false value is left out, so a
    // reader falls back to its own default.
    boolean initiallyEditable= isInitiallyEditable();
    if (initiallyEditable) {
      req.addParameter("edit", "true");
    }
    boolean headerHTML= isHeaderHTML();
    if (headerHTML) {
      req.addParameter("escapeHeader", "true");
    }
    boolean subHeaderHTML= isSubHeaderHTML();
    if (subHeaderHTML) {
      req.addParameter("escapeSubHeader", "true");
    }
    // Custom parameters go last with all their values; names emptied by
    // removeCustomParameterValues are skipped because their values come back null.
    Iterator<String> i= getCustomParameterNames();
    while (i.hasNext()) {
      String name= i.next();
      String[] values= getCustomParameterValues(name);
      if (values != null) {
        req.addParameter(name, values);
      }
    }
  }
  
  public String getName() {
    return name;
  }
  
  public boolean isHeaderHTML() {
    return headerHTML;
  }
  
  public boolean isSubHeaderHTML() {
    return subHeaderHTML;
  }
  
  public void setHeaderHTML(boolean isHTML) {
    headerHTML= isHTML;
  }
  
  public void setSubHeaderHTML(boolean isHTML) {
    subHeaderHTML= isHTML;
  }
  
  /**
   * Names of the visible token flags in table order, built by joining with commas and splitting
   * the result again.
   */
  public String[] getVisibles() {
    return StringUtils.split(toVisibleStr(new StringBuffer(), visible, ',').toString(), ",");
  }
  
  public String toString() {
    return "PageConfig [" + paramString() + "]";
  }
  
  /**
   * Builds the multi-line body of toString, one field per line, with one line per custom parameter
   * value.
   */
  protected String paramString() {
    StringBuffer buf= new StringBuffer();
    buf.append("\nname=").append(name);
    buf.append("\nheader=").append(header);
    buf.append("\nheaderHTML=").append(headerHTML);
    buf.append("\nsubHeader=").append(subHeader);
    buf.append("\nsubHeaderHTML=").append(subHeaderHTML);
    buf.append("\nview=").append(view);
    buf.append("\nchoosableViews=").append(StringUtils.concat(choosableViews, ","));
    buf.append("\ntoolbar=").append(toolBar);
    buf.append("\ncontextMenu=").append(contextMenu);
    buf.append("\ninitialExpandLevel=").append(initialExpandLevel);
    buf.append("\nrowSelection=").append(rowSelection);
    buf.append("\ntableBeanClass=").append(tableBeanClass);
    buf.append("\ninitiallyEditable=").append(initiallyEditable);
    buf.append("\nvisible=");
    toVisibleStr(buf, visible, ',');
    buf.append("\naddToCollection=").append(isVisibleAddToCollectionButton());
    buf.append("\nmanageCollection=").append(isVisibleManageCollectionsButton());
    buf.append("\nexport=").append(isVisibleExportTableDataButton());
    buf.append("\nprinterFriendly=").append(isVisiblePrinterFriendlyButton());
    buf.append("\nreadOnly=").append(readOnly);
    Iterator<String> i= getCustomParameterNames();
    while (i.hasNext()) {
      String name= i.next();
      String[] values= getCustomParameterValues(name);
      if (values != null) {
        for (String value : values) {
          buf.append("\ncustom:").append(name).append("=").append(value);
        }
      }
    }
    return buf.toString();
  }
  
  /**
   * Appends the token of every fully set flag in table order, separated by sep, and returns the
   * buffer; a null buffer is replaced by a new one. Example: visible 0x00000085 with '|' appends
   * "view|filter|gothere".
   */
  private static StringBuffer toVisibleStr(StringBuffer s, int visible, char sep) {
    if (s == null) {
      s= new StringBuffer();
    }
    boolean first= true;
    for (int i= 0; i < VISIBLE_TOKENS.length; i++) {
      if ((visible & VISIBLE_FLAGS[i]) == VISIBLE_FLAGS[i]) {
        if (!first) {
          s.append(sep);
        } else {
          first= false;
        }
        s.append(VISIBLE_TOKENS[i]);
      }
    }
    return s;
  }

  /**
   * The compare, promote, demote and trigger validation flags have tokens, so they travel inside
   * the visible parameter rather than as separate booleans.
   */
  public boolean isVisibleCompare() {
    return isVisible(0x01000000);
  }

  public boolean isVisibleDemote() {
    return isVisible(0x04000000);
  }

  public boolean isVisiblePromote() {
    return isVisible(0x02000000);
  }

  public boolean isVisibleTriggerValidation() {
    return isVisible(0x00800000);
  }

  public void setVisibleCompare(boolean visible) {
    setVisible(0x01000000, visible);
  }

  public void setVisibleDemote(boolean visible) {
    setVisible(0x04000000, visible);
  }

  public void setVisiblePromote(boolean visible) {
    setVisible(0x02000000, visible);
  }

  public void setVisibleTriggerValidation(boolean visible) {
    setVisible(0x00800000, visible);
  }

  /**
   * Returns the live map, so changes made through it affect this config directly.
   */
  public Map<String, View> getViews() {
    return views;
  }

  /**
   * Null views are ignored, and a view whose name is already mapped replaces the earlier entry.
   */
  public void addView(View view) {
    if (view != null) {
      views.put(view.getName(), view);
    }
  }

}
