/*
 * Encodes a table's display mode as bit flags and checks columns, commands and menus against it.
 * getMode always sets one of READ or EDIT and one of FLAT or STRUCTURE, and adds
 * STRUCTURE_MODIFIABLE when the table supports it. The isVisibleInMode overloads then test each
 * group against the matching visibility setting.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.db.aef.settings.SettingsSupport;
import com.lantato.tvc.core.db.aef.settings.SettingsUtils;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public final class ModeUtils {

	/**
	 * Powers of two, so flags combine with | and are tested with &; for example, an editable
	 * structure bean that supports modification gets 2 | 8 | 16 = 26.
	 */
	public static final int READ_MODE = 1;
	public static final int EDIT_MODE = 2;
	public static final int FLAT_MODE = 4;
	public static final int STRUCTURE_MODE = 8;
	public static final int STRUCTURE_MODIFIABLE_MODE = 16;
	
	private ModeUtils() {
	}
	
	/**
	 * For mode 26 this gives "Structure, Edit, Structure Modifiable"; FLAT and READ take
	 * precedence if both bits of a pair are set.
	 */
	public static String getModeAsString(TableBean<?> tableBean) {
		List<String> l = new ArrayList<String>(4);
		int mode = getMode(tableBean);
		
		if ((mode & FLAT_MODE) == FLAT_MODE) {
			l.add("Flat");
		} else if ((mode & STRUCTURE_MODE) == STRUCTURE_MODE) {
			l.add("Structure");
		}
		
		if ((mode & READ_MODE) == READ_MODE) {
			l.add("Read");
		} else if ((mode & EDIT_MODE) == EDIT_MODE) {
			l.add("Edit");
		}
		
		if ((mode & STRUCTURE_MODIFIABLE_MODE) == STRUCTURE_MODIFIABLE_MODE) {
			l.add("Structure Modifiable");
		}
		
		return StringUtils.concat(l, ", ");
	}
	
	public static int getMode(TableBean<?> table) {
		int mode = 0;
		
		// Beans that do not implement EditableTableBean are treated as read-only.
		if (table instanceof EditableTableBean<?>) {
			EditableTableBean<?> editableTable = (EditableTableBean<?>) table;
			if (editableTable.isEditable()) {
				mode |= EDIT_MODE;
			} else {
				mode |= READ_MODE;
			}
		} else {
			// Always read-only
			mode |= READ_MODE;
		}
		
		if (table instanceof StructureBean) {
			mode |= STRUCTURE_MODE;
		} else {
			mode |= FLAT_MODE;
		}
		
		// Set only when the bean implements the interface and also reports support at run time.
		if (table instanceof StructureModifiableTableBean<?>) {
			StructureModifiableTableBean<?> sm = (StructureModifiableTableBean<?>) table;
			if (sm.isStructureModificationSupported()) {
				mode |= STRUCTURE_MODIFIABLE_MODE;
			}
		}
		
		return mode;
	}
	
	/**
	 * A column must pass every check. A mode without READ is judged by the edit setting and one
	 * without FLAT by the structure setting, so a mode of 0 counts as edit and structure.
	 */
	public static boolean isVisibleInMode(int mode, Column column) {
		ColumnSettings cs = column.getSettings();
		
		// First check read / edit mode
		if (isSet(mode, READ_MODE)) {
			if (!cs.getVisibleInReadMode()) {
				return false;
			}
		} else if (!cs.getVisibleInEditMode()) {
			return false;
		}
		
		// Check table mode
		if (isSet(mode, FLAT_MODE)) {
			if (!cs.getVisibleInFlatMode()) {
				return false;
			}
		} else if (!cs.getVisibleInStructureMode()) {
			return false;
		}
		
		// Check modifiable mode
		if (isSet(mode, STRUCTURE_MODIFIABLE_MODE)) {
			// Checked only when the flag is set; otherwise the column's modification setting has
			// no effect.
			if (!cs.getVisibleInStructureModificationMode()) {
				return false;
			}
		}
		
		return true;
	}
	
	public static boolean isVisibleInMode(int mode, Command command) {
		// Commands that carry no settings are always visible.
		if (command instanceof SettingsSupport) {
			return isVisibleInModeImpl(mode, (SettingsSupport)command);
		}
		
		return true;
	}
	
	public static boolean isVisibleInMode(int mode, Menu menu) {
		if (menu instanceof SettingsSupport) {
			return isVisibleInModeImpl(mode, (SettingsSupport)menu);
		}
		
		return true;
	}
	
	/**
	 * The same three checks as the Column overload, reading the settings through SettingsUtils.
	 */
	private static boolean isVisibleInModeImpl(int mode, SettingsSupport settings) {
		// First check read / edit mode
		if (isSet(mode, READ_MODE)) {
			if (!SettingsUtils.getVisibleInReadMode(settings)) {
				return false;
			}
		} else if (!SettingsUtils.getVisibleInEditMode(settings)) {
			return false;
		}
		
		// Check table mode
		if (isSet(mode, FLAT_MODE)) {
			if (!SettingsUtils.getVisibleInFlatMode(settings)) {
				return false;
			}
		} else if (!SettingsUtils.getVisibleInStructureMode(settings)) {
			return false;
		}
		
		// Check modifiable mode
		if (isSet(mode, STRUCTURE_MODIFIABLE_MODE)) {
			if (!SettingsUtils.getVisibleInStructureModifiableMode(settings)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * True if any bit of flag is present in mode.
	 */
	private static boolean isSet(int mode, int flag) {
		return (mode & flag) != 0;
	}
}
