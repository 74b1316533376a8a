/*
 * Holds one table column's settings as a name-to-value store inherited from BasicSettingsSupport,
 * with a typed getter and setter for each setting, and each of them passes this object to a
 * matching SettingsUtils static helper. Stored values change through the three setSetting
 * overloads: each one checks the read-only flag, reads the old value, stores the new value (or
 * removes the key for a null string) and then notifies the registered listeners. EMPTY_SETTINGS is
 * a shared instance that is frozen when the class loads. Column-type, display-format and format
 * checks compare the stored string against fixed words, ignoring case. On serialization the object
 * is replaced by its map.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.aef.settings.BasicSettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.MutableColumnSettings;
import com.lantato.tvc.core.util.StringUtils;

import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Some methods lock on the instance: the setSetting overloads, setReadOnly,
 * addSettingChangeListener and fireSettingChange. The plain getters and setters below take no lock
 * in this class, and neither does removeSettingChangeListener.
 */
public class ColumnSettingsImpl extends BasicSettingsSupport implements MutableColumnSettings {
	private static final long serialVersionUID = 1L;

	/**
	 * Built by the static initializer through initEmptySettings, so every user shares one frozen
	 * instance. Any setSetting call on it throws IllegalStateException; use copy() to get a
	 * writable version.
	 */
	public static final ColumnSettings EMPTY_SETTINGS = initEmptySettings();

	/**
	 * Stays null until the first addSettingChangeListener call creates it. A null list means
	 * nobody is listening, so removeSettingChangeListener and fireSettingChange check for null
	 * before using it.
	 */
	private List<SettingChangeListener> settingChangeListeners;

	/**
	 * Creates the object with the no-argument constructor and then freezes it. The order matters:
	 * setReadOnly must run last, because the object could not be filled in after it.
	 */
	private static ColumnSettings initEmptySettings() {
		ColumnSettingsImpl empty = new ColumnSettingsImpl();
		empty.setReadOnly();
		return empty;
	}

	/**
	 * A one-way flag: setReadOnly sets it and no method in this class clears it. ensureWriteable
	 * reads it under the instance lock, so a freeze done on one thread is seen by writers on other
	 * threads.
	 */
	private boolean readOnly = false;

	public ColumnSettingsImpl() {
		// Empty default constructor
	}

	/**
	 * Passes the map straight to BasicSettingsSupport. The new object starts writable and has no
	 * listeners.
	 */
	public ColumnSettingsImpl(Map<String, ? extends Object> settings) {
		super(settings);
	}

	/**
	 * Builds from another SettingsSupport through the superclass constructor. Like the other
	 * constructors, it leaves readOnly false.
	 */
	public ColumnSettingsImpl(SettingsSupport settings) {
		super(settings);
	}

	/**
	 * Builds from whatever original.toMap() returns. The new object is writable and has no
	 * listeners even when the original is frozen. This is how copy() and callers clone
	 * EMPTY_SETTINGS into something they can edit.
	 */
	public ColumnSettingsImpl(ColumnSettings original) {
		super(original.toMap());
	}

	/**
	 * Synchronized so that the write is visible to ensureWriteable, which reads the flag under the
	 * same lock.
	 */
	public synchronized void setReadOnly() {
		readOnly = true;
	}

	/**
	 * Each setSetting overload calls this first, before it reads the old value. On a frozen object
	 * it throws IllegalStateException, nothing is stored and no change event fires.
	 */
	private synchronized void ensureWriteable() {
		if (readOnly) {
			throw new IllegalStateException("Settings are readonly");
		}
	}

	/**
	 * Returns the result of getSettings() as it is. The copy constructor and writeReplace both go
	 * through this method.
	 */
	@Override
	public Map<String, Object> toMap() {
		return getSettings();
	}

	/**
	 * Each getter here and below hands this object to the SettingsUtils helper of the same name,
	 * which reads the value from this instance. Defaults for missing keys and how stored strings
	 * are parsed are decided there, not in this class.
	 */
	@Override
	public String getAccessExpression() {
		return SettingsUtils.getAccessExpression(this);
	}

	@Override
	public String getAccessFunction() {
		return SettingsUtils.getAccessFunction(this);
	}

	@Override
	public String getAccessMask() {
		return SettingsUtils.getAccessMask(this);
	}

	@Override
	public String getAccessProgram() {
		return SettingsUtils.getAccessProgram(this);
	}

	@Override
	public String getAdminType() {
		return SettingsUtils.getAdminType(this);
	}

	@Override
	public boolean getAllowMultipleEdit() {
		return SettingsUtils.getAllowMultipleEdit(this);
	}

	@Override
	public boolean getAllowShowMore() {
		return SettingsUtils.getAllowShowMore(this);
	}

	@Override
	public String getAlternateOIDExpression() {
		return SettingsUtils.getAlternateOIDExpression(this);
	}

	@Override
	public String getAlternateTypeExpression() {
		return SettingsUtils.getAlternateTypeExpression(this);
	}

	@Override
	public String getCellEditableExpression() {
		return SettingsUtils.getCellEditableExpression(this);
	}

	@Override
	public String getCellShowableExpression() {
		return SettingsUtils.getCellShowableExpression(this);
	}

	@Override
	public boolean getCheckFromAccess() {
		return SettingsUtils.getCheckFromAccess(this);
	}

	@Override
	public boolean getCheckToAccess() {
		return SettingsUtils.getCheckToAccess(this);
	}

	@Override
	public String getColumnIcon() {
		return SettingsUtils.getColumnIcon(this);
	}

	@Override
	public int getColumns() {
		return SettingsUtils.getColumns(this);
	}

	@Override
	public String getColumnType() {
		return SettingsUtils.getColumnType(this);
	}

	@Override
	public int getColumnWidth() {
		return SettingsUtils.getColumnWidth(this);
	}

	@Override
	public String getDataHandlerClass() {
		return SettingsUtils.getDataHandlerClass(this);
	}

	@Override
	public String getRangeHandlerClass() {
		return SettingsUtils.getRangeHandlerClass(this);
	}

	@Override
	public String getDecimalFormat() {
		return SettingsUtils.getDecimalFormat(this);
	}

	@Override
	public int getDecimalFormatScale() {
		return SettingsUtils.getDecimalFormatScale(this);
	}

	@Override
	public String getDescription() {
		return SettingsUtils.getDescription(this);
	}

	@Override
	public String getEditableExpression() {
		return SettingsUtils.getEditableExpression(this);
	}

	@Override
	public String getEditableFunction() {
		return SettingsUtils.getEditableFunction(this);
	}

	@Override
	public String getEditableMask() {
		return SettingsUtils.getEditableMask(this);
	}

	@Override
	public String getEditableProgram() {
		return SettingsUtils.getEditableProgram(this);
	}

	@Override
	public boolean getFilter() {
		return SettingsUtils.getFilter(this);
	}

	@Override
	public String getFormat() {
		return SettingsUtils.getFormat(this);
	}

	@Override
	public String getFunction() {
		return SettingsUtils.getFunction(this);
	}

	@Override
	public String getGroupHeader() {
		return SettingsUtils.getGroupHeader(this);
	}

	@Override
	public int getHeaderRotationAngle() {
		return SettingsUtils.getHeaderRotationAngle(this);
	}

	@Override
	public String getIconClass() {
		return SettingsUtils.getIconClass(this);
	}

	@Override
	public String getInputType() {
		return SettingsUtils.getInputType(this);
	}

	@Override
	public String getImageSize() {
		return SettingsUtils.getImageSize(this);
	}

	@Override
	public boolean getNoWrap() {
		return SettingsUtils.getNoWrap(this);
	}

	@Override
	public boolean getNoWrapOnPrint() {
		return SettingsUtils.getNoWrapOnPrint(this);
	}

	@Override
	public boolean isNoWrapOnExport() {
		return SettingsUtils.getNoWrapOnExport(this);
	}

	@Override
	public boolean isHeaderNoWrapOnExport() {
		return SettingsUtils.getHeaderNoWrapOnExport(this);
	}

	@Override
	public boolean getPopupModal() {
		return SettingsUtils.getPopupModal(this);
	}

	@Override
	public boolean getPreserveOutput() {
		return SettingsUtils.isPreserveOutput(this);
	}

	@Override
	public String getProgram() {
		return SettingsUtils.getProgram(this);
	}

	@Override
	public String getRangeFunction() {
		return SettingsUtils.getRangeFunction(this);
	}

	@Override
	public String getRangeProgram() {
		return SettingsUtils.getRangeProgram(this);
	}

	@Override
	public String getRegisteredSuite() {
		return SettingsUtils.getRegisteredSuite(this);
	}

	@Override
	public String getRotatedHeaderFont() {
		return SettingsUtils.getRotatedHeaderFont(this);
	}

	/**
	 * Sits among the getters, but like the other setters it only forwards the font string to
	 * SettingsUtils with this object.
	 */
	public void setRotatedHeaderFont(String font) {
		SettingsUtils.setRotatedHeaderFont(this, font);
	}

	@Override
	public int getRows() {
		return SettingsUtils.getRows(this);
	}

	@Override
	public boolean getShowAlternateIcon() {
		return SettingsUtils.getShowAlternateIcon(this);
	}

	@Override
	public boolean getShowObjectImage() {
		return SettingsUtils.getShowObjectImage(this);
	}

	@Override
	public boolean getShowTypeIcon() {
		return SettingsUtils.getShowTypeIcon(this);
	}

	@Override
	public boolean getSortable() {
		return SettingsUtils.getSortable(this);
	}

	@Override
	public String getSortDirection() {
		return SettingsUtils.getSortDirection(this);
	}

	@Override
	public int getSortOrder() {
		return SettingsUtils.getSortOrder(this);
	}

	@Override
	public String getSortType() {
		return SettingsUtils.getSortType(this);
	}

	@Override
	public String getStyleCalculation() {
		return SettingsUtils.getStyleCalculation(this);
	}

	@Override
	public String getStyleCell() {
		return SettingsUtils.getStyleCell(this);
	}

	@Override
	public String getStyleCellValue() {
		return SettingsUtils.getStyleCellValue(this);
	}

	@Override
	public String getStyleHeader() {
		return SettingsUtils.getStyleHeader(this);
	}

	@Override
	public String getTargetLocation() {
		return SettingsUtils.getTargetLocation(this);
	}

	@Override
	public boolean getTranslate() {
		return SettingsUtils.getTranslate(this);
	}

	@Override
	public String getUpdateFunction() {
		return SettingsUtils.getUpdateFunction(this);
	}

	@Override
	public String getUpdateProgram() {
		return SettingsUtils.getUpdateProgram(this);
	}

	@Override
	public boolean getUseRule() {
		return SettingsUtils.getUseRule(this);
	}

	@Override
	public int getWindowHeight() {
		return SettingsUtils.getWindowHeight(this);
	}

	@Override
	public int getWindowWidth() {
		return SettingsUtils.getWindowWidth(this);
	}

	@Override
	public boolean getVisibleInEditMode() {
		return SettingsUtils.getVisibleInEditMode(this);
	}

	@Override
	public boolean getVisibleInFlatMode() {
		return SettingsUtils.getVisibleInFlatMode(this);
	}

	@Override
	public boolean getVisibleInReadMode() {
		return SettingsUtils.getVisibleInReadMode(this);
	}

	@Override
	public boolean getVisibleInStructureMode() {
		return SettingsUtils.getVisibleInStructureMode(this);
	}

	/**
	 * Reads through the helper named with "ModifiableMode". setVisibleInStructureModificationMode
	 * writes through the helper with the same name, so the getter and setter use one matching
	 * pair.
	 */
	@Override
	public boolean getVisibleInStructureModificationMode() {
		return SettingsUtils.getVisibleInStructureModifiableMode(this);
	}

	@Override
	public boolean isEditable() {
		return SettingsUtils.getEditable(this);
	}

	@Override
	public boolean isFixed() {
		return SettingsUtils.getFixed(this);
	}

	@Override
	public boolean isGroupHeaderHTML() {
		return SettingsUtils.isGroupHeaderHTML(this);
	}

	@Override
	public boolean isHeaderNoWrap() {
		return SettingsUtils.getHeaderNoWrap(this);
	}

	@Override
	public boolean isHeaderNoWrapOnPrint() {
		return SettingsUtils.getHeaderNoWrapOnPrint(this);
	}

	@Override
	public boolean isHidden() {
		return SettingsUtils.getHidden(this);
	}

	@Override
	public boolean isInCellEdit() {
		return SettingsUtils.getInCellEdit(this);
	}

	@Override
	public boolean isVisible() {
		return SettingsUtils.isVisible(this);
	}

	@Override
	public String getTextAlign() {
		return SettingsUtils.getTextAlign(this);
	}

	@Override
	public boolean isMatchRangeOnObjectId() {
		return SettingsUtils.isMatchRangeOnObjectId(this);
	}

	@Override
	public boolean isNavigationColumnEnabled() {
		return SettingsUtils.isNavigationColumnEnabled(this);
	}

	@Override
	public boolean isMatchRangeOnRelId() {
		return SettingsUtils.isMatchRangeOnRelId(this);
	}

	@Override
	public boolean isRenderAsRowAction() {
		return SettingsUtils.isRenderAsRowAction(this);
	}

	@Override
	public boolean isGroupable() {
		return SettingsUtils.isGroupable(this);
	}

	/**
	 * None of the setters from here down has a guard of its own. The read-only check and the
	 * change events exist in this class only inside the setSetting overloads further down.
	 */
	public void setAccessExpression(String accessExpression) {
		SettingsUtils.setAccessExpression(this, accessExpression);
	}

	public void setAccessFunction(String accessFunction) {
		SettingsUtils.setAccessFunction(this, accessFunction);
	}

	public void setAccessMask(String accessMask) {
		SettingsUtils.setAccessMask(this, accessMask);
	}

	public void setAccessProgram(String accessProgram) {
		SettingsUtils.setAccessProgram(this, accessProgram);
	}

	public void setAdminType(String adminType) {
		SettingsUtils.setAdminType(this, adminType);
	}

	public void setAllowMultipleEdit(boolean allow) {
		SettingsUtils.setAllowMultipleEdit(this, allow);
	}

	public void setAlternateOIDExpression(String value) {
		SettingsUtils.setAlternateOIDExpression(this, value);
	}

	public void setAlternateTypeExpression(String value) {
		SettingsUtils.setAlternateTypeExpression(this, value);
	}

	public void setCellEditableExpression(String expr) {
		SettingsUtils.setCellEditableExpression(this, expr);
	}

	public void setCellShowableExpression(String expr) {
		SettingsUtils.setCellShowableExpression(this, expr);
	}

	public void setCheckFromAccess(boolean value) {
		SettingsUtils.setCheckFromAccess(this, value);
	}

	public void setCheckToAccess(boolean value) {
		SettingsUtils.setCheckToAccess(this, value);
	}

	public void setColumnIcon(String value) {
		SettingsUtils.setColumnIcon(this, value);
	}

	public void setColumns(int value) {
		SettingsUtils.setColumns(this, value);
	}

	public void setColumnType(String value) {
		SettingsUtils.setColumnType(this, value);
	}

	public void setColumnWidth(int width) {
		SettingsUtils.setColumnWidth(this, width);
	}

	public void setDataHandlerClass(String value) {
		SettingsUtils.setDataHandlerClass(this, value);
	}

	public void setDescription(String description) {
		SettingsUtils.setDescription(this, description);
	}

	public void setEditable(boolean value) {
		SettingsUtils.setEditable(this, value);
	}

	public void setEditableExpression(String value) {
		SettingsUtils.setEditableExpression(this, value);
	}

	public void setEditableFunction(String value) {
		SettingsUtils.setEditableFunction(this, value);
	}

	public void setEditableMask(String value) {
		SettingsUtils.setEditableMask(this, value);
	}

	public void setEditableProgram(String program) {
		SettingsUtils.setEditableProgram(this, program);
	}

	public void setFilter(boolean filter) {
		SettingsUtils.setFilter(this, filter);
	}

	public void setFixed(boolean fixed) {
		SettingsUtils.setFixed(this, fixed);
	}

	public void setFormat(String format) {
		SettingsUtils.setFormat(this, format);
	}

	public void setFunction(String function) {
		SettingsUtils.setFunction(this, function);
	}

	public void setGroupHeader(String groupHeader) {
		SettingsUtils.setGroupHeader(this, groupHeader);
	}

	public void setGroupHeaderIsHTML(boolean isHtml) {
		SettingsUtils.setGroupHeaderHTML(this, isHtml);
	}

	public void setHeaderNoWrap(boolean noWrap) {
		SettingsUtils.setHeaderNoWrap(this, noWrap);
	}

	public void setHeaderNoWrapOnPrint(boolean value) {
		SettingsUtils.setHeaderNoWrapOnPrint(this, value);
	}

	public void setHidden(boolean value) {
		SettingsUtils.setHidden(this, value);
	}

	public void setInputType(String value) {
		SettingsUtils.setInputType(this, value);
	}

	public void setImageSize(String value) {
		SettingsUtils.setImageSize(this, value);
	}

	/**
	 * Paired with isLocked further down, which reads through SettingsUtils.isLocked.
	 */
	public void setLocked(boolean value) {
		SettingsUtils.setLocked(this, value);
	}

	public void setNoWrap(boolean value) {
		SettingsUtils.setNoWrap(this, value);
	}

	public void setNoWrapOnPrint(boolean value) {
		SettingsUtils.setNoWrapOnPrint(this, value);
	}

	public void setPopupModal(boolean value) {
		SettingsUtils.setPopupModal(this, value);
	}

	public void setPreserveOutput(boolean value) {
		SettingsUtils.setPreserveOutput(this, value);
	}

	public void setProgram(String value) {
		SettingsUtils.setProgram(this, value);
	}

	public void setRangeFunction(String value) {
		SettingsUtils.setRangeFunction(this, value);
	}

	public void setRangeProgram(String value) {
		SettingsUtils.setRangeProgram(this, value);
	}

	public void setRegisteredSuite(String value) {
		SettingsUtils.setRegisteredSuite(this, value);
	}

	public void setRows(int value) {
		SettingsUtils.setRows(this, value);
	}

	public void setShowAlternateIcon(boolean value) {
		SettingsUtils.setShowAlternateIcon(this, value);
	}

	public void setShowObjectImage(boolean value) {
		SettingsUtils.setShowObjectImage(this, value);
	}

	public void setShowTypeIcon(boolean value) {
		SettingsUtils.setShowTypeIcon(this, value);
	}

	public void setSortable(boolean value) {
		SettingsUtils.setSortable(this, value);
	}

	public void setSortDirection(String value) {
		SettingsUtils.setSortDirection(this, value);
	}

	public void setSortOrder(int value) {
		SettingsUtils.setSortOrder(this, value);
	}

	public void setSortType(String value) {
		SettingsUtils.setSortType(this, value);
	}

	public void setTargetLocation(String value) {
		SettingsUtils.setTargetLocation(this, value);
	}

	public void setTranslate(boolean translate) {
		SettingsUtils.setTranslate(this, translate);
	}

	public void setUpdateFunction(String value) {
		SettingsUtils.setUpdateFunction(this, value);
	}

	public void setUpdateProgram(String value) {
		SettingsUtils.setUpdateProgram(this, value);
	}

	public void setUseRule(boolean value) {
		SettingsUtils.setUseRule(this, value);
	}

	public void setWindowHeight(int height) {
		SettingsUtils.setWindowHeight(this, height);
	}

	public void setWindowWidth(int widht) {
		SettingsUtils.setWindowWidth(this, widht);
	}

	public void setVisible(boolean value) {
		SettingsUtils.setVisible(this, value);
	}

	public void setVisibleInEditMode(boolean value) {
		SettingsUtils.setVisibleInEditMode(this, value);
	}

	public void setVisibleInFlatMode(boolean value) {
		SettingsUtils.setVisibleInFlatMode(this, value);
	}

	public void setVisibleInReadMode(boolean value) {
		SettingsUtils.setVisibleInReadMode(this, value);
	}

	public void setVisibleInStructureMode(boolean value) {
		SettingsUtils.setVisibleInStructureMode(this, value);
	}

	public void setVisibleInStructureModificationMode(boolean value) {
		SettingsUtils.setVisibleInStructureModifiableMode(this, value);
	}

	/**
	 * Paired with getSortComparator just below; the value is a class name held as a string.
	 */
	public void setSortComparator(String className) {
			SettingsUtils.setSortComparator(this, className);
	}

	@Override
	public String getSortComparator() {
		return SettingsUtils.getSortComparator(this);
	}

	@Override
	public String getDisplaySeparator() {
		return SettingsUtils.getDisplaySeparator(this);
	}

	public void setDisplaySeparator(String value) {
		SettingsUtils.setDisplaySeparator(this, value);
	}

	@Override
	public int getTextLength() {
		return SettingsUtils.getTextLength(this);
	}

	public void setTextLength(int length) {
		SettingsUtils.setTextLength(this, length);
	}

	@Override
	public boolean isExcludeFromReport() {
		return SettingsUtils.isExcludeFromReport(this);
	}

	@Override
	public String getExcelDataFormat() {
		return SettingsUtils.getExcelDataFormat(this);
	}

	public void setExcelDataFormat(String value) {
		SettingsUtils.setExcelDataFormat(this, value);
	}


	public void setExcludeFromReport(boolean exclude) {
		SettingsUtils.setExcludeFromReport(this, exclude);
	}

	@Override
	public String getCellRendererClass() {
		return SettingsUtils.getCellRendererClass(this);
	}

	public void setCellRendererClass(String className) {
		SettingsUtils.setCellRendererClass(this, className);
	}

	@Override
	public boolean getAllowedInCharts() {
		return SettingsUtils.getAllowedInCharts(this);
	}

	public void setAllowedInCharts(boolean value) {
		SettingsUtils.setAllowedInCharts(this, value);
	}

	@Override
	public String getCardID() {
		return SettingsUtils.getCardID(this);
	}

	public void setCardID(String value) {
		SettingsUtils.setCardID(this, value);
	}

	@Override
	public String getCardLoadScript() {
		return SettingsUtils.getCardLoadScript(this);
	}

	public void setCardLoadScript(String value) {
		SettingsUtils.setCardLoadScript(this, value);
	}

	@Override
	public boolean getCardReloadable() {
	return SettingsUtils.getCardReloadable(this);
	}

	public void setCardReloadable(boolean value) {
		SettingsUtils.setCardReloadable(this, value);
	}

	@Override
	public String getCardTitle() {
		return SettingsUtils.getCardTitle(this);
	}

	public void setCardTitle(String title) {
		SettingsUtils.setCardTitle(this, title);
	}

	@Override
	public int getCardWidth() {
		return SettingsUtils.getCardWidth(this);
	}

	public void setCardWidth(int width) {
		SettingsUtils.setCardWidth(this, width);
	}

	@Override
	public boolean isPrintable() {
		return SettingsUtils.getPrintable(this);
	}

	public void setPrintable(boolean printable) {
		SettingsUtils.setPrintable(this, printable);
	}

	@Override
	public boolean isSearchable() {
		return SettingsUtils.isSearchable(this);
	}

	public void setSearchable(boolean searchable) {
		SettingsUtils.setSearchable(this, searchable);
	}

	@Override
	public boolean isLinkTypeIcon() {
		return SettingsUtils.isLinkTypeIcon(this);
	}

	public void setLinkTypeIcon(boolean linkTypeIcon) {
		SettingsUtils.setLinkTypeIcon(this, linkTypeIcon);
	}

	/**
	 * Chooses the second argument for SettingsUtils.isResizable from the column type. Separator,
	 * icon and image columns pass false, and every other type, including an unset one, passes
	 * true. For example, a stored type of "Icon" matches isColumnTypeIcon without regard to case,
	 * so false is passed.
	 */
	@Override
	public boolean isResizable() {
		if(isColumnTypeSeparator() || isColumnTypeIcon() || isColumnTypeImage()) {
			return SettingsUtils.isResizable(this, false);
		}
		return SettingsUtils.isResizable(this, true);
	}

	public void setResizable(boolean resizable) {
		SettingsUtils.setResizable(this, resizable);
	}

	@Override
	public final synchronized void setSetting(String name, boolean value) {
		ensureWriteable();
		Boolean old = null;
		String s = getSetting(name);
		if (s != null) {
			old = Boolean.valueOf(s);
		}
		super.setSetting(name, value);
		fireSettingChange(name, old, Boolean.valueOf(value));
	}

	@Override
	public final synchronized void setSetting(String name, int value) {
		ensureWriteable();
		Integer old = null;
		String s = getSetting(name);
		if (s != null) {
			if (StringUtils.isInteger(s)) {
				old = Integer.valueOf(s);
			}
		}
		super.setSetting(name, value);
		fireSettingChange(name, old, Integer.valueOf(value));
	}

	@Override
	public final synchronized void setSetting(String name, String value) {
		ensureWriteable();
		String old = getSetting(name);
		if (value == null) {
			settings.remove(name);
		} else {
			super.setSetting(name, value);
		}
		fireSettingChange(name, old, value);
	}


	/**
	 * Rejects a null listener with NullPointerException. A listener already in the list (by
	 * equals) is not added twice. The method already holds the instance lock, so the inner
	 * synchronized(this) re-enters that lock and the null check inside it can never race. Changes
	 * to the list itself are then guarded by the list's own lock.
	 */
	public synchronized void addSettingChangeListener(SettingChangeListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		
		if (settingChangeListeners == null) {
			synchronized (this) {
				if (settingChangeListeners == null) {
					settingChangeListeners = new ArrayList<SettingChangeListener>();
				}
			}
		}
		synchronized (settingChangeListeners) {
			if (!settingChangeListeners.contains(listener)) {
				settingChangeListeners.add(listener);
			}
		}
	}

	/**
	 * Not synchronized on the instance. It reads the field without a lock and locks only the list
	 * while removing. It returns false when no listener was ever added or when the listener is not
	 * in the list.
	 */
	public boolean removeSettingChangeListener(SettingChangeListener listener) {
		if (settingChangeListeners != null) {
			synchronized (settingChangeListeners) {
				return settingChangeListeners.remove(listener);
			}
		}
		return false;
	}

	/**
	 * Runs on the caller's thread while both the instance lock and the list lock are held, and
	 * calls listeners in the order they were added. One SettingChangeEvent, with this object as
	 * its source, is built for the first listener and shared by all the rest. With no listeners,
	 * no event is created.
	 */
	protected synchronized void fireSettingChange(String name, Object oldValue, Object value) {
		if (settingChangeListeners != null) {
			synchronized (settingChangeListeners) {
				SettingChangeEvent event = null;
				for (Iterator<SettingChangeListener> itr = settingChangeListeners.iterator(); itr.hasNext();) {
					SettingChangeListener pcl = itr.next();
					if (event == null) {
						event = new SettingChangeEvent(this, name, oldValue, value);
					}
					pcl.settingChanged(event);
				}
			}
		}
	}

	/**
	 * Java serialization writes the result of toMap in place of this object. A reader therefore
	 * gets that map back, not a ColumnSettingsImpl, and neither the listener list nor the readOnly
	 * flag goes into the stream.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return toMap();
	}

	/**
	 * A null argument matches only when no column type is stored. Otherwise the comparison ignores
	 * case, so a stored "CheckBox" satisfies isColumnTypeCheckbox. A stored type never matches
	 * null, and an unset type never matches a word.
	 */
	@Override
	public boolean isColumnType(String columnType) {
		String s = getColumnType();
		if (columnType == null) {
			return (s == null);
		}
		if (s == null) {
			return false;
		}
		return columnType.equalsIgnoreCase(s);
	}

	@Override
	public boolean isColumnTypeCheckbox() {
		return isColumnType("checkbox");
	}

	@Override
	public boolean isColumnTypeFile() {
		return isColumnType("file");
	}

	@Override
	public boolean isColumnTypeIcon() {
		return isColumnType("icon");
	}

	@Override
	public boolean isColumnTypeImage() {
		return isColumnType("image");
	}

	@Override
	public boolean isColumnTypeProgram() {
		return isColumnType("program");
	}

	@Override
	public boolean isColumnTypeProgramHTMLOutput() {
		return isColumnType("programHTMLOutput");
	}

	@Override
	public boolean isColumnTypeSeparator() {
		return isColumnType("separator");
	}

	/**
	 * True only when getColumnType returns null. An empty stored string counts as a defined type
	 * here.
	 */
	@Override
	public boolean isColumnTypeUndefined() {
		return isColumnType(null);
	}

	@Override
	public boolean isRequired() {
		return SettingsUtils.isRequired(this);
	}

	@Override
	public boolean isLocked() {
		return SettingsUtils.isLocked(this);
	}

	public void setRequired(boolean value) {
		SettingsUtils.setRequired(this, value);
	}

	@Override
	public boolean isAlwaysVisible() {
		return SettingsUtils.isAlwaysVisible(this);
	}

	public void setAlwaysVisible(boolean value) {
		SettingsUtils.setAlwaysVisible(this, value);
	}

	@Override
	public String getDisplayFormat() {
		return SettingsUtils.getDisplayFormat(this);
	}

	public void setDisplayFormat(String value) {
		SettingsUtils.setDisplayFormat(this, value);
	}
	
	/**
	 * The fixed words below go through isDisplayFormat. Because case is ignored, a stored "icon
	 * with link" matches isDisplayFormatIconWithLink but not isDisplayFormatIcon, since the whole
	 * string must match.
	 */
	@Override
	public boolean isDisplayFormatIcon() {
		return isDisplayFormat("Icon");
	}

	@Override
	public boolean isDisplayFormatIconWithLink() {
		return isDisplayFormat("Icon With Link");
	}

	@Override
	public boolean isDisplayFormatLink() {
		return isDisplayFormat("Link");
	}

	/**
	 * Mirrors isColumnType with the null tests in the other order. Null matches only an unset
	 * display format, and any other value is compared ignoring case.
	 */
	@Override
	public boolean isDisplayFormat(String displayFormat) {
		String s = getDisplayFormat();
		if (s == null) {
			return displayFormat == null;
		}
		if (displayFormat == null) {
			return false;
		}
		return s.equalsIgnoreCase(displayFormat);
	}

	/**
	 * Uses the same null rules and case-insensitive match as isDisplayFormat. For example, a
	 * stored "Date" satisfies isFormatDate.
	 */
	@Override
	public boolean isFormat(String format) {
		String s = getFormat();
		if (s == null) {
			return (format == null);
		}
		if (format == null) {
			return false;
		}
		return s.equalsIgnoreCase(format);
	}

	@Override
	public boolean isFormatBoolean() {
		return isFormat("boolean");
	}

	@Override
	public boolean isFormatDate() {
		return isFormat("date");
	}

	@Override
	public boolean isFormatEmail() {
		return isFormat("email");
	}

	@Override
	public boolean isFormatInteger() {
		return isFormat("integer");
	}

	@Override
	public boolean isFormatReal() {
		return isFormat("real");
	}

	@Override
	public boolean isFormatString() {
		return isFormat("string");
	}

	@Override
	public boolean isFormatUser() {
		return isFormat("user");
	}

	/**
	 * Tests for null directly instead of calling isFormat(null); the result is the same.
	 */
	@Override
	public boolean isFormatUndefined() {
		return getFormat() == null;
	}

	public void setRangeHandlerClass(String className) {
		SettingsUtils.setRangeHandlerClass(this, className);
	}

	@Override
	public boolean isCalculateAverage() {
		return SettingsUtils.isCalculateAverage(this);
	}

	public void setCalculateAverage(boolean value) {
		SettingsUtils.setCalculateAverage(this, value);
	}

	@Override
	public boolean isCalculateMaximum() {
		return SettingsUtils.isCalculateMaximum(this);
	}

	public void setCalculateMaximum(boolean value) {
		SettingsUtils.setCalculateMaximum(this, value);
	}

	@Override
	public boolean isCalculateMedian() {
		return SettingsUtils.isCalculateMedian(this);
	}

	public void setCalculateMedian(boolean value) {
		SettingsUtils.setCalculateMedian(this, value);
	}

	@Override
	public boolean isCalculateMinimum() {
		return SettingsUtils.isCalculateMinimum(this);
	}

	public void setCalculateMinimum(boolean value) {
		SettingsUtils.setCalculateMinimum(this, value);
	}

	@Override
	public boolean isCalculateStandardDeviation() {
		return SettingsUtils.isCalculateStandardDeviation(this);
	}

	public void setCalculateStandardDeviation(boolean value) {
		SettingsUtils.setCalculateStandardDeviation(this, value);
	}

	@Override
	public boolean isCalculateSum() {
		return SettingsUtils.isCalculateSum(this);
	}

	public void setCalculateSum(boolean value) {
		SettingsUtils.setCalculateSum(this, value);
	}

	@Override
	public String getGroupCalculation() {
		return SettingsUtils.getGroupCalculation(this);
	}

	/**
	 * Despite the "get" prefix this method writes: it forwards the value to
	 * SettingsUtils.setGroupCalculation. It overloads the getter above by its parameter, so
	 * callers must pass a String to reach it.
	 */
	public void getGroupCalculation(String value) {
		SettingsUtils.setGroupCalculation(this, value);
	}
	
	@Override
	public int getCalculationDecimalPrecision() {
		return SettingsUtils.getCalculationDecimalPrecision(this);
	}

	public void setCalculationDecimalPrecision(int value) {
		SettingsUtils.setCalculationDecimalPrecision(this, value);
	}

	
	@Override
	public boolean isSortRangeValues() {
		return SettingsUtils.isSortRangeValues(this);
	}

	public void setSortRangeValues(boolean value) {
		SettingsUtils.setSortRangeValues(this, value);
	}

	public void setTextAlign(String value) {
		SettingsUtils.setTextAlign(this, value);
	}

	public void setHeaderRotationAngle(int value) {
		SettingsUtils.setHeaderRotationAngle(this, value);
	}

	public void setNoWrapOnExport(boolean value) {
		SettingsUtils.setNoWrapOnExport(this, value);
	}

	public void setHeaderNoWrapOnExport(boolean value) {
		SettingsUtils.setHeaderNoWrapOnExport(this, value);
	}

	public void setMatchRangeOnObjectId(boolean value) {
		SettingsUtils.setMatchRangeOnObjectId(this, value);
	}

	public void setMatchRangeOnRelId(boolean value) {
		SettingsUtils.setMatchRangeOnRelId(this, value);
	}

	public void setRenderAsRowAction(boolean value) {
		SettingsUtils.setRenderAsRowAction(this, value);
	}

	public void setGroupable(boolean value) {
		SettingsUtils.setGroupable(this, value);
	}

	@Override
	public boolean isLocalAttribute() {
		return SettingsUtils.isLocalAttribute(this);
	}

	public void setLocalAttribute(boolean value) {
		SettingsUtils.setLocalAttribute(this, value);
	}

	/**
	 * Reads through SettingsUtils.isFinder. The finder getters below it each forward this object
	 * to their own helper in the same way.
	 */
	@Override
	public boolean isFinderEnabled() {
		return SettingsUtils.isFinder(this);
	}

	@Override
	public String getFinderFieldClass() {
		return SettingsUtils.getFinderFieldClass(this);
	}

	@Override
	public String getFinderLabel() {
		return SettingsUtils.getFinderLabel(this);
	}

	@Override
	public String getFinderOperator() {
		return SettingsUtils.getFinderOperator(this);
	}

	@Override
	public int getFinderOrder() {
		return SettingsUtils.getFinderOrder(this);
	}

	@Override
	public String getFinderTooltip() {
		return SettingsUtils.getFinderTooltip(this);
	}

	@Override
	public String getFinderType() {
		return SettingsUtils.getFinderType(this);
	}

	@Override
	public String getFinderRendererClass() {
		return SettingsUtils.getFinderRendererClass(this);
	}

	@Override
	public boolean isAutoComplete() {
		return SettingsUtils.isAutoComplete(this);
	}

	@Override
	public String getAutoCompleteHandler() {
		return SettingsUtils.getAutoCompleteHandler(this);
	}

	@Override
	public String getAutoCompleteSettings() {
		return SettingsUtils.getAutoCompleteSettings(this);
	}

	/**
	 * Paired with setUseTransactionOnEdit just below. Both pass this object to the SettingsUtils
	 * helpers of the same name.
	 */
	@Override
	public boolean getUseTransactionOnEdit() {
		return SettingsUtils.getUseTransactionOnEdit(this);
	}

	public void setUseTransactionOnEdit(boolean value) {
		SettingsUtils.setUseTransactionOnEdit(this, value);
	}

	/**
	 * The cast makes the ColumnSettings constructor the one chosen, so the copy is built from
	 * toMap(). The result is writable and has no listeners even when this object is EMPTY_SETTINGS
	 * or frozen.
	 */
	public ColumnSettingsImpl copy() {
		ColumnSettingsImpl ret = new ColumnSettingsImpl((ColumnSettings) this);
		return ret;
	}

	/**
	 * Like the other getters, it returns whatever SettingsUtils.isDefaultSearchColumn reads from
	 * this instance.
	 */
	@Override
	public boolean isDefaultSearchColumn() {
		return SettingsUtils.isDefaultSearchColumn(this);
	}
}
