/*
 * Describes how a table page is configured: which toolbar controls show, the view in use and the
 * views a user may pick, the table bean class, context menu, toolbar, headers, row selection, edit
 * mode and custom parameters. Control visibility can be set two ways, through int masks built from
 * the bit constants below or through named boolean getters and setters. Instances come from
 * PageConfigFactory, and copies made by PageConfigDef.getUserPageConfig are given their read-only
 * definition through setDef.
 */
package com.lantato.tvc.core.gui.page;

import com.lantato.tvc.core.gui.common.RequestConfigurator;
import com.lantato.tvc.core.gui.common.RowSelectType;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.util.i18n.MultilingualText;

import java.util.Iterator;
import java.util.Map;

public interface PageConfig extends RequestConfigurator {

	/**
	 * Each control flag is a distinct single bit, from bit 0 here up to bit 26 for DEMOTE_BUTTON,
	 * so flags can be OR-ed into one mask without clashing; for example VIEW_CHOOSER |
	 * RELOAD_BUTTON is 1 + 64 = 65. A new flag needs a bit no other constant uses, and an int
	 * leaves bits 27 to 31 free.
	 */
	public static final int VIEW_CHOOSER = (1 << 0);
	public static final int TABLE_CHOOSER = (1 << 1);
	public static final int FILTER_CHOOSER = (1 << 2);
	public static final int TOGGLE_EDIT_BUTTON = (1 << 3);
	public static final int SEARCH_IN_STRUCTURE_BUTTON = (1 << 4);
	public static final int PREFERENCES_BUTTON = (1 << 5);
	public static final int RELOAD_BUTTON = (1 << 6);
	public static final int GO_THERE_BUTTON = (1 << 7);
	public static final int FLATTEN_STRUCTURE_BUTTON = (1 << 8);
	public static final int EXPAND_ALL_BUTTON = (1 << 9);
	public static final int DISCONNECT_BUTTON = (1 << 10);
	public static final int COLUMN_FILTER_BUTTON = (1 << 11);
	public static final int CLIPBOARD_BUTTON = (1 << 12);
	public static final int CHART_BUTTON = (1 << 13);
	public static final int ADVANCED_SORT_BUTTON = (1 << 14);
	public static final int ADVANCED_FILTER_BUTTON = (1 << 15);
	public static final int ROW_COUNT = (1 << 16);
	public static final int PRINTER_FRIENDLY_BUTTON = (1 << 17);
	public static final int EXPORT_TABLE_DATA_BUTTON = (1 << 18);
	public static final int ADD_TO_COLLECTION_BUTTON = (1 << 19);
	public static final int MANAGE_COLLECTIONS_BUTTON = (1 << 20);
	public static final int MAXIMIZE_BUTTON = (1 << 21);
	public static final int DATA_GROUP_BUTTON = (1 << 22);
	public static final int TRIGGER_VALIDATION_BUTTON = (1 << 23);
	public static final int COMPARE_BUTTON = (1 << 24);
	public static final int PROMOTE_BUTTON = (1 << 25);
	public static final int DEMOTE_BUTTON = (1 << 26);

	public String getName();

	public void hideAll();

	/**
	 * Takes a mask of the bit constants above, e.g. TABLE_CHOOSER | RELOAD_BUTTON (2 + 64 = 66);
	 * the same form of argument goes to hide, show and isVisible.
	 */
	public void hideAllExcept(int mask);

	public void hide(int mask);

	public void show(int mask);

	public void showAll();

	public boolean isVisible(int mask);

	public int getVisible();

	public String getView();

	public void setView(String name);

	/**
	 * The choosable-view methods take and return view names as plain strings, while getView and
	 * setView hold the one view currently in use.
	 */
	public String[] getChoosableViews();

	public void addChoosableView(String name);

	public void removeChoosableView(String name);

	public void clearChoosableViews();

	public boolean isViewChoosable(String name);

	public String getTableBeanClass();

	public void setTableBeanClass(String name);

	public String getContextMenu();

	public void setContextMenu(String name);

	/**
	 * A name maps to an array of values through getCustomParameterValues, while getCustomParameter
	 * returns a single String for that name. Of the two remove methods, one takes the value to
	 * drop and the other only the name.
	 */
	public Iterator<String> getCustomParameterNames();

	public String getCustomParameter(String name);

	public String[] getCustomParameterValues(String name);

	public void addCustomParameter(String name, String value);

	public void removeCustomParameter(String name, String value);

	public void removeCustomParameterValues(String name);

	public void clearCustomParameters();

	public boolean isVisibleSearchInStructureButton();

	public void setVisibleSearchInStructureButton(boolean visible);

	public boolean isVisibleDisconnectButton();

	public void setVisibleDisconnectButton(boolean visible);

	public boolean isVisiblePrinterFriendlyButton();

	public void setVisiblePrinterFriendlyButton(boolean visible);

	public boolean isVisibleAdvancedFilterButton();

	public void setVisibleAdvancedFilterButton(boolean visible);

	public boolean isVisibleExportTableDataButton();

	public void setVisibleExportTableDataButton(boolean visible);

	public boolean isVisibleAddToCollectionButton();

	public void setVisibleAddToCollectionButton(boolean visible);

	public boolean isVisibleManageCollectionsButton();

	public void setVisibleManageCollectionsButton(boolean visible);

	public boolean isVisibleColumnFilterButton();

	public void setVisibleColumnFilterButton(boolean visible);

	public boolean isVisiblePreferencesButton();

	public void setVisiblePreferencesButton(boolean visible);

	public boolean isVisibleChartButton();

	public void setVisibleChartButton(boolean visible);

	public int getInitialExpandLevel();

	public void setInitialExpandLevel(int initialExpandLevel);

	public RowSelectType getRowSelection();

	public void setRowSelection(RowSelectType rowSelection);

	public boolean isVisibleClipboardButton();

	public void setVisibleClipboardButton(boolean visible);

	public boolean isVisibleFlattenStructureButton();

	public void setVisibleFlattenStructureButton(boolean visible);

	public boolean isVisibleRowCount();

	public void setVisibleRowCount(boolean visible);

	public String getToolBar();

	public void setToolBar(String toolBar);

	/**
	 * Header and sub-header text are MultilingualText, and each has its own flag telling whether
	 * that text is HTML.
	 */
	public MultilingualText getHeader();

	public void setHeader(MultilingualText header);

	public boolean isHeaderHTML();

	public void setHeaderHTML(boolean isHTML);

	public MultilingualText getSubHeader();

	public void setSubHeader(MultilingualText subHeader);

	public boolean isSubHeaderHTML();

	public void setSubHeaderHTML(boolean isHTML);

	public boolean isVisibleViewChooser();

	public void setVisibleViewChooser(boolean visible);

	public boolean isVisibleTableChooser();

	public void setVisibleTableChooser(boolean visible);

	public boolean isVisibleFilterChooser();

	public void setVisibleFilterChooser(boolean visible);

	public boolean isVisibleReloadButton();

	public boolean isVisibleMaximizeButton();

	public void setVisibleMaximizeButton(boolean visible);

	public void setVisibleReloadButton(boolean visible);

	public boolean isVisibleToggleEditButton();

	public void setVisibleToggleEditButton(boolean visible);

	public boolean isVisibleAdvancedSortButton();

	public void setVisibleAdvancedSortButton(boolean visible);

	public boolean isVisibleExpandAllButton();

	public void setVisibleExpandAllButton(boolean visible);

	public boolean isVisibleGoThereButton();

	public void setVisibleGoThereButton(boolean visible);

	public boolean isInitiallyEditable();

	public void setInitiallyEditable(boolean initiallyEditable);

	public boolean isVisibleDataGroupButton();

	public void setVisibleDataGroupButton(boolean visible);

	/**
	 * getVisibles returns visibility as an array of strings, unlike getVisible, which returns an
	 * int.
	 */
	public String[] getVisibles();

	public boolean isReadOnly();

	/**
	 * copy returns a PageConfig of its own; PageConfigDef.getUserPageConfig makes its copies
	 * through the PageConfigImpl copy constructor instead and links them to the definition with
	 * setDef.
	 */
	public PageConfig copy();

	public PageConfig getDef();

	public boolean isVisibleTriggerValidation();

	public void setVisibleTriggerValidation(boolean visible);

	public boolean isVisibleCompare();

	public void setVisibleCompare(boolean visible);

	public boolean isVisiblePromote();

	public void setVisiblePromote(boolean visible);

	public boolean isVisibleDemote();

	public void setVisibleDemote(boolean visible);

	/**
	 * Views are kept in a map keyed by String, with addView taking the View object itself.
	 */
	public void addView(View view);
	
	public Map<String,View> getViews();

}
