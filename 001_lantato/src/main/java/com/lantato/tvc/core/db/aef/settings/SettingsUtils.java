/*
 * Gives typed access to named configuration values held by a SettingsSupport object. Each getter
 * passes a fixed key string and a default to support.getSetting, and each setter passes the same
 * key and a value to support.setSetting, so every getter and setter pair must keep an identical
 * key. Defaults are either literals written here or constants on Settings. A few getters take
 * their default from another getter: the print and export no-wrap flags fall back to No Wrap, and
 * Groupable falls back to Allowed In Charts. The class holds no state; Required Components is
 * stored as one comma-joined string, read back as an array, and checked against TVCComponent for
 * installation and licence.
 */
package com.lantato.tvc.core.db.aef.settings;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.util.StringUtils;

/**
 * Final, with only static members. No method checks its support argument for null, so passing null
 * throws a NullPointerException at the first getSetting or setSetting call.
 */
public final class SettingsUtils {
	
	/**
	 * Private so the class is never instantiated; callers use the static methods only.
	 */
	private SettingsUtils() {
		
	}
	
	/**
	 * The default comes from Settings.SETTING_ACCESSMASK_DEFAULT rather than a literal, so a
	 * change to that constant changes what every caller gets as the fallback for Access Mask.
	 */
	public static String getAccessMask(SettingsSupport support) {
		 return support.getSetting("Access Mask", Settings.SETTING_ACCESSMASK_DEFAULT);
	}

	/**
	 * Writes the key "Access Mask", the same string getAccessMask reads. Renaming it in only one
	 * of the two methods would leave them reading and writing different settings.
	 */
	public static void setAccessMask(SettingsSupport support, String value) {
		support.setSetting("Access Mask", value);
	}

	/**
	 * Access Expression, Access Program and Access Function follow the same pattern as Access
	 * Mask. Each is a string read with its own Settings constant as the default and written back
	 * under the identical key.
	 */
	public static String getAccessExpression(SettingsSupport support) {
		return support.getSetting("Access Expression", Settings.SETTING_ACCESSEXPRESSION_DEFAULT);
	}

	public static void setAccessExpression(SettingsSupport support, String value) {
		support.setSetting("Access Expression", value);
	}

	public static String getAccessProgram(SettingsSupport support) {
		return support.getSetting("Access Program", Settings.SETTING_ACCESSPROGRAM_DEFAULT);
	}

	public static void setAccessProgram(SettingsSupport support, String value) {
		support.setSetting("Access Program", value);
	}

	public static String getAccessFunction(SettingsSupport support) {
		return support.getSetting("Access Function", Settings.SETTING_ACCESSFUNCTION_DEFAULT);
	}

	public static void setAccessFunction(SettingsSupport support, String value) {
		support.setSetting("Access Function", value);
	}

	/**
	 * Admin Type is read with a Settings constant as its default, like the access settings above.
	 */
	public static String getAdminType(SettingsSupport support) {
		return support.getSetting("Admin Type", Settings.SETTING_ADMINTYPE_DEFAULT);
	}

	public static void setAdminType(SettingsSupport support, String value) {
		support.setSetting("Admin Type", value);
	}

	/**
	 * Passes the literal true as the default, so this flag is on unless a value is stored for it.
	 */
	public static boolean getAllowShowMore(SettingsSupport support) {
		return support.getSetting("Allow Show More", true);
	}

	/**
	 * Unlike Allow Show More just above, this flag passes false as its default.
	 */
	public static boolean getAllowMultipleEdit(SettingsSupport support) {
		return support.getSetting("Allow Multiple Edit", false);
	}

	/**
	 * Uses the boolean setSetting overload, matching the boolean read in getAllowMultipleEdit.
	 */
	public static void setAllowMultipleEdit(SettingsSupport support, boolean value) {
		support.setSetting("Allow Multiple Edit", value);
	}

	/**
	 * The key is spelled "Alternate OID expression" with a lower-case final word, unlike the
	 * capitalised Access Expression key. Any code reading or writing this setting must use the
	 * exact string.
	 */
	public static String getAlternateOIDExpression(SettingsSupport support) {
		return support.getSetting("Alternate OID expression",
			Settings.SETTING_ALTERNATEOIDEXPRESSION_DEFAULT);
	}

	public static void setAlternateOIDExpression(SettingsSupport support, String value) {
		support.setSetting("Alternate OID expression", value);
	}

	/**
	 * Follows the same lower-case "expression" spelling as the Alternate OID key, with its own
	 * Settings constant as the default.
	 */
	public static String getAlternateTypeExpression(SettingsSupport support) {
		return support.getSetting("Alternate Type expression",
			Settings.SETTING_ALTERNATETYPEEXPRESSION_DEFAULT);
	}

	public static void setAlternateTypeExpression(SettingsSupport support, String value) {
		support.setSetting("Alternate Type expression", value);
	}

	/**
	 * The six Calculate flags (Average, Maximum, Minimum, Median, Sum, Standard Deviation) each
	 * pass false as the default and each have a setter on the same key.
	 */
	public static boolean isCalculateAverage(SettingsSupport support) {
		return support.getSetting("Calculate Average", false);
	}

	public static void setCalculateAverage(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Average", value);
	}

	public static boolean isCalculateMaximum(SettingsSupport support) {
		return support.getSetting("Calculate Maximum", false);
	}

	public static void setCalculateMaximum(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Maximum", value);
	}

	public static boolean isCalculateMinimum(SettingsSupport support) {
		return support.getSetting("Calculate Minimum", false);
	}

	public static void setCalculateMinimum(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Minimum", value);
	}

	public static boolean isCalculateMedian(SettingsSupport support) {
		return support.getSetting("Calculate Median", false);
	}

	public static void setCalculateMedian(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Median", value);
	}

	public static boolean isCalculateSum(SettingsSupport support) {
		return support.getSetting("Calculate Sum", false);
	}

	public static void setCalculateSum(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Sum", value);
	}

	public static boolean isCalculateStandardDeviation(SettingsSupport support) {
		return support.getSetting("Calculate Standard Deviation", false);
	}

	public static void setCalculateStandardDeviation(SettingsSupport support, boolean value) {
		support.setSetting("Calculate Standard Deviation", value);
	}

	/**
	 * The default is a literal rather than a Settings constant; Group Calculation has a setter on
	 * the same key just below.
	 */
	public static String getGroupCalculation(SettingsSupport support) {
		return support.getSetting("Group Calculation", "");
	}

	public static void setGroupCalculation(SettingsSupport support, String value) {
		support.setSetting("Group Calculation", value);
	}

	/**
	 * Default is -1. Columns, Rows, Input Width, Visible Links, Maximum Length, Text Length and
	 * Column Width use the same -1 default in this class, while Decimal Format Scale uses 0.
	 */
	public static int getCalculationDecimalPrecision(SettingsSupport support) {
		return support.getSetting("Calculation Decimal Precision", -1);
	}

	/**
	 * Stores an int under the key read by getCalculationDecimalPrecision, through the int
	 * setSetting overload.
	 */
	public static void setCalculationDecimalPrecision(SettingsSupport support, int value) {
		support.setSetting("Calculation Decimal Precision", value);
	}

	/**
	 * The default is the literal "new", not a Settings constant, so it is written only here.
	 */
	public static String getCardID(SettingsSupport support) {
		return support.getSetting("Card ID", "new");
	}

	public static void setCardID(SettingsSupport support, String value) {
		support.setSetting("Card ID", value);
	}

	public static String getCardLoadScript(SettingsSupport support) {
		return support.getSetting("Card Load Script", Settings.SETTING_CARDLOADSCRIPT_DEFAULT);
	}

	public static void setCardLoadScript(SettingsSupport support, String value) {
		support.setSetting("Card Load Script", value);
	}

	/**
	 * Passes true as the default; the setter below writes the same Card Reloadable key.
	 */
	public static boolean getCardReloadable(SettingsSupport support) {
		return support.getSetting("Card Reloadable", true);
	}

	public static void setCardReloadable(SettingsSupport support, boolean value) {
		support.setSetting("Card Reloadable", value);
	}

	/**
	 * The default is the literal "auto", kept beside the getter rather than on Settings.
	 */
	public static String getCardTitle(SettingsSupport support) {
		return support.getSetting("Card Title", "auto");
	}

	public static void setCardTitle(SettingsSupport support, String value) {
		support.setSetting("Card Title", value);
	}

	/**
	 * An int setting with 250 as the literal default; the setter stores an int under the same Card
	 * Width key.
	 */
	public static int getCardWidth(SettingsSupport support) {
		return support.getSetting("Card Width", 250);
	}

	public static void setCardWidth(SettingsSupport support, int value) {
		support.setSetting("Card Width", value);
	}

	public static String getCellRendererClass(SettingsSupport support) {
		return support.getSetting("Cell Renderer Class", Settings.SETTING_CELLRENDERERCLASS_DEFAULT);
	}

	public static void setCellRendererClass(SettingsSupport support, String value) {
		support.setSetting("Cell Renderer Class", value);
	}

	/**
	 * Check From Access defaults to true, while the paired Check To Access below defaults to
	 * false.
	 */
	public static boolean getCheckFromAccess(SettingsSupport support) {
		return support.getSetting("Check From Access", true);
	}

	public static void setCheckFromAccess(SettingsSupport support, boolean value) {
		support.setSetting("Check From Access", value);
	}

	/**
	 * Defaults to false, the opposite of Check From Access just above.
	 */
	public static boolean getCheckToAccess(SettingsSupport support) {
		return support.getSetting("Check To Access", false);
	}

	public static void setCheckToAccess(SettingsSupport support, boolean value) {
		support.setSetting("Check To Access", value);
	}

	/**
	 * Column Icon and Icon Class are separate keys, each with its own Settings default, and they
	 * are read independently.
	 */
	public static String getColumnIcon(SettingsSupport support) {
		return support.getSetting("Column Icon", Settings.SETTING_COLUMNICON_DEFAULT);
	}

	public static void setColumnIcon(SettingsSupport support, String value) {
		support.setSetting("Column Icon", value);
	}

	public static String getIconClass(SettingsSupport support) {
		return support.getSetting("Icon Class", Settings.SETTING_ICONCLASS_DEFAULT);
	}

	public static void setIconClass(SettingsSupport support, String value) {
		support.setSetting("Icon Class", value);
	}

	/**
	 * Column Type is a string whose default is held on Settings, like most string getters here.
	 */
	public static String getColumnType(SettingsSupport support) {
		return support.getSetting("Column Type", Settings.SETTING_COLUMNTYPE_DEFAULT);
	}

	public static void setColumnType(SettingsSupport support, String value) {
		support.setSetting("Column Type", value);
	}

	/**
	 * One of the settings that share the -1 default; Rows uses the same default further down.
	 */
	public static int getColumns(SettingsSupport support) {
		return support.getSetting("Columns", -1);
	}

	public static void setColumns(SettingsSupport support, int value) {
		support.setSetting("Columns", value);
	}

	public static String getConfirmMessage(SettingsSupport support) {
		return support.getSetting("Confirm Message", Settings.SETTING_CONFIRMMESSAGE_DEFAULT);
	}

	public static void setConfirmMessage(SettingsSupport support, String value) {
		support.setSetting("Confirm Message", value);
	}

	/**
	 * Description, Display Format and Display Separator each read a string with their own Settings
	 * constant as the default.
	 */
	public static String getDescription(SettingsSupport support) {
		return support.getSetting("Description", Settings.SETTING_DESCRIPTION_DEFAULT);
	}

	public static void setDescription(SettingsSupport support, String value) {
		support.setSetting("Description", value);
	}

	public static String getDisplayFormat(SettingsSupport support) {
		return support.getSetting("Display Format", Settings.SETTING_DISPLAYFORMAT_DEFAULT);
	}

	public static void setDisplayFormat(SettingsSupport support, String value) {
		support.setSetting("Display Format", value);
	}

	public static String getDisplaySeparator(SettingsSupport support) {
		return support.getSetting("Display Separator", Settings.SETTING_DISPLAYSEPARATOR_DEFAULT);
	}

	public static void setDisplaySeparator(SettingsSupport support, String value) {
		support.setSetting("Display Separator", value);
	}

	/**
	 * Editable passes false as its default. The Editable Mask, Expression, Program and Function
	 * strings below are separate keys with Settings defaults.
	 */
	public static boolean getEditable(SettingsSupport support) {
		return support.getSetting("Editable", false);
	}

	public static void setEditable(SettingsSupport support, boolean value) {
		support.setSetting("Editable", value);
	}

	public static String getEditableMask(SettingsSupport support) {
		return support.getSetting("Editable Mask", Settings.SETTING_EDITABLEMASK_DEFAULT);
	}

	public static void setEditableMask(SettingsSupport support, String value) {
		support.setSetting("Editable Mask", value);
	}

	public static String getEditableExpression(SettingsSupport support) {
		return support.getSetting("Editable Expression", Settings.SETTING_EDITABLEEXPRESSION_DEFAULT);
	}

	public static void setEditableExpression(SettingsSupport support, String value) {
		support.setSetting("Editable Expression", value);
	}

	public static String getEditableProgram(SettingsSupport support) {
		return support.getSetting("Editable Program", Settings.SETTING_EDITABLEPROGRAM_DEFAULT);
	}

	public static void setEditableProgram(SettingsSupport support, String value) {
		support.setSetting("Editable Program", value);
	}

	public static String getEditableFunction(SettingsSupport support) {
		return support.getSetting("Editable Function", Settings.SETTING_EDITABLEFUNCTION_DEFAULT);
	}

	public static void setEditableFunction(SettingsSupport support, String value) {
		support.setSetting("Editable Function", value);
	}

	/**
	 * Filter defaults to true, so it is enabled unless a false value is stored.
	 */
	public static boolean getFilter(SettingsSupport support) {
		return support.getSetting("Filter", true);
	}

	public static void setFilter(SettingsSupport support, boolean value) {
		support.setSetting("Filter", value);
	}

	/**
	 * Fixed defaults to false.
	 */
	public static boolean getFixed(SettingsSupport support) {
		return support.getSetting("Fixed", false);
	}

	public static void setFixed(SettingsSupport support, boolean value) {
		support.setSetting("Fixed", value);
	}

	/**
	 * The key "format" is entirely lower case, unlike most keys in this class; "function" and
	 * "program" below are written the same way and must keep that exact spelling.
	 */
	public static String getFormat(SettingsSupport support) {
		return support.getSetting("format", Settings.SETTING_FORMAT_DEFAULT);
	}

	public static void setFormat(SettingsSupport support, String value) {
		support.setSetting("format", value);
	}

	/**
	 * Lower-case key "function", distinct from keys such as "Access Function", "Editable Function"
	 * and "Range Function".
	 */
	public static String getFunction(SettingsSupport support) {
		return support.getSetting("function", Settings.SETTING_FUNCTION_DEFAULT);
	}

	public static void setFunction(SettingsSupport support, String value) {
		support.setSetting("function", value);
	}

	/**
	 * Group Header uses a Settings default; whether it is treated as HTML is a separate key read
	 * by isGroupHeaderHTML.
	 */
	public static String getGroupHeader(SettingsSupport support) {
		return support.getSetting("Group Header", Settings.SETTING_GROUPHEADER_DEFAULT);
	}

	public static void setGroupHeader(SettingsSupport support, String value) {
		support.setSetting("Group Header", value);
	}

	/**
	 * Integer setting with 0 as the literal default.
	 */
	public static int getHeaderRotationAngle(SettingsSupport support) {
		return support.getSetting("Header Rotation Angle", 0);
	}

	public static void setHeaderRotationAngle(SettingsSupport support, int value) {
		support.setSetting("Header Rotation Angle", value);
	}

	/**
	 * Hidden defaults to false and is a separate key from Visible, which defaults to true; the two
	 * are read independently.
	 */
	public static boolean getHidden(SettingsSupport support) {
		return support.getSetting("Hidden", false);
	}

	public static void setHidden(SettingsSupport support, boolean value) {
		support.setSetting("Hidden", value);
	}

	public static String getImage(SettingsSupport support) {
		return support.getSetting("Image", Settings.SETTING_IMAGE_DEFAULT);
	}

	public static void setImage(SettingsSupport support, String value) {
		support.setSetting("Image", value);
	}

	/**
	 * Input Type reads a string with a Settings default; Input Width below is an int with the
	 * shared -1 default.
	 */
	public static String getInputType(SettingsSupport support) {
		return support.getSetting("Input Type", Settings.SETTING_INPUTTYPE_DEFAULT);
	}

	public static void setInputType(SettingsSupport support, String value) {
		support.setSetting("Input Type", value);
	}

	public static int getInputWidth(SettingsSupport support) {
		return support.getSetting("Input Width", -1);
	}

	public static void setInputWidth(SettingsSupport support, int value) {
		support.setSetting("Input Width", value);
	}

	/**
	 * The default is a literal string written inline rather than a Settings constant.
	 */
	public static String getImageSize(SettingsSupport support) {
		return support.getSetting("Image Size",
				"format_mxSmallImage");
	}

	public static void setImageSize(SettingsSupport support, String value) {
		support.setSetting("Image Size", value);
	}

	/**
	 * Link Type Icon defaults to true, whereas Show Type Icon and Show Alternate Icon further down
	 * default to false.
	 */
	public static boolean isLinkTypeIcon(SettingsSupport support) {
		return support.getSetting("Link Type Icon", true);
	}

	public static void setLinkTypeIcon(SettingsSupport support, boolean value) {
		support.setSetting("Link Type Icon", value);
	}

	/**
	 * No Wrap defaults to false and also serves as the default for No Wrap on Print and No Wrap on
	 * Export.
	 */
	public static boolean getNoWrap(SettingsSupport support) {
		return support.getSetting("No Wrap", false);
	}

	public static void setNoWrap(SettingsSupport support, boolean value) {
		support.setSetting("No Wrap", value);
	}

	/**
	 * getNoWrap is evaluated on every call because Java evaluates arguments first, and its result
	 * becomes the default for this key. With No Wrap stored as true and nothing stored here the
	 * result is true; a false stored under this key overrides that.
	 */
	public static boolean getNoWrapOnPrint(SettingsSupport support) {
		return support.getSetting("No Wrap on Print", getNoWrap(support));
	}

	/**
	 * Once a value is stored here, print no-wrap no longer follows later changes to No Wrap,
	 * because the getter uses No Wrap only as a default.
	 */
	public static void setNoWrapOnPrint(SettingsSupport support, boolean value) {
		support.setSetting("No Wrap on Print", value);
	}

	/**
	 * Same fallback chain as the print variant: nothing stored here means the result follows No
	 * Wrap, which itself defaults to false.
	 */
	public static boolean getNoWrapOnExport(SettingsSupport support) {
		return support.getSetting("No Wrap on Export", getNoWrap(support));
	}

	public static void setNoWrapOnExport(SettingsSupport support, boolean value) {
		support.setSetting("No Wrap on Export", value);
	}

	/**
	 * The boolean default comes from a Settings constant rather than a literal, unlike most
	 * boolean flags in this class.
	 */
	public static boolean getPopupModal(SettingsSupport support) {
		return support.getSetting("Popup Modal", Settings.SETTING_POPUPMODAL_DEFAULT);
	}

	public static void setPopupModal(SettingsSupport support, boolean value) {
		support.setSetting("Popup Modal", value);
	}

	/**
	 * Printable defaults to true.
	 */
	public static boolean getPrintable(SettingsSupport support) {
		return support.getSetting("Printable", true);
	}

	public static void setPrintable(SettingsSupport support, boolean value) {
		support.setSetting("Printable", value);
	}

	/**
	 * Lower-case key "program", like "format" and "function" above.
	 */
	public static String getProgram(SettingsSupport support) {
		return support.getSetting("program", Settings.SETTING_PROGRAM_DEFAULT);
	}

	public static void setProgram(SettingsSupport support, String value) {
		support.setSetting("program", value);
	}

	/**
	 * Progress Message is a string with a Settings default; whether progress is shown is the
	 * separate Show Progress flag.
	 */
	public static String getProgressMessage(SettingsSupport support) {
		return support.getSetting("Progress Message", Settings.SETTING_PROGRESSMESSAGE_DEFAULT);
	}

	public static void setProgressMessage(SettingsSupport support, String value) {
		support.setSetting("Progress Message", value);
	}

	/**
	 * Range Function and Range Program are separate string keys, each with its own Settings
	 * default.
	 */
	public static String getRangeFunction(SettingsSupport support) {
		return support.getSetting("Range Function", Settings.SETTING_RANGEFUNCTION_DEFAULT);
	}

	public static void setRangeFunction(SettingsSupport support, String value) {
		support.setSetting("Range Function", value);
	}

	public static String getRangeProgram(SettingsSupport support) {
		return support.getSetting("Range Program", Settings.SETTING_RANGEPROGRAM_DEFAULT);
	}

	public static void setRangeProgram(SettingsSupport support, String value) {
		support.setSetting("Range Program", value);
	}

	/**
	 * Registered Suite reads a string with a Settings default.
	 */
	public static String getRegisteredSuite(SettingsSupport support) {
		return support.getSetting("Registered Suite", Settings.SETTING_REGISTEREDSUITE_DEFAULT);
	}

	public static void setRegisteredSuite(SettingsSupport support, String value) {
		support.setSetting("Registered Suite", value);
	}

	/**
	 * Rotated Header Font is a string key with a Settings default, separate from the int Header
	 * Rotation Angle.
	 */
	public static String getRotatedHeaderFont(SettingsSupport support) {
		return support.getSetting("Rotated Header Font", Settings.SETTING_ROTATEDHEADERFONT_DEFAULT);
	}

	public static void setRotatedHeaderFont(SettingsSupport support, String value) {
		support.setSetting("Rotated Header Font", value);
	}

	/**
	 * Required defaults to false; its setter appears after the Locked pair below.
	 */
	public static boolean isRequired(SettingsSupport support) {
		return support.getSetting("Required", false);
	}

	/**
	 * Locked defaults to false and is written by setLocked under the same key.
	 */
	public static boolean isLocked(SettingsSupport support) {
		return support.getSetting("Locked", false);
	}
	
	public static void setLocked(SettingsSupport support, boolean locked) {
		support.setSetting("Locked", locked);
	}

	public static void setRequired(SettingsSupport support, boolean value) {
		support.setSetting("Required", value);
	}
	
	/**
	 * Uses the single-argument getSetting, so a null result stands for nothing stored and returns
	 * the Settings default array. Any other value goes to StringUtils.split with a comma
	 * separator, so a stored "a,b" is split at its comma.
	 */
	public static String[] getRequiredComponents(SettingsSupport support){
		String s = support.getSetting("Required Components");
		if(s == null){
			return Settings.SETTING_REQUIRED_COMPONENTS_DEFAULT;
		}else{
			return StringUtils.split(s, ",");
		}
	}
	
	/**
	 * Depends on getRequiredComponents: a null or empty result, including a null or empty Settings
	 * default, means nothing is required and returns true.
	 */
	public static boolean hasRequiredComponents(SettingsSupport support){
		String[] componentNames = getRequiredComponents(support);
		if(componentNames == null || componentNames.length == 0){
			return true;
		}
		// Stops at the first name that fails. For names a and b, with a installed and licensed but
		// b not installed, the loop returns false at b, and b's licence is never checked.
		for(String name : componentNames){
			// isInstalled is checked before getComponent, so getComponent and isLicenseValid run
			// only for names reported as installed.
			if(!TVCComponent.isInstalled(name))
				return false;
			TVCComponent comp = TVCComponent.getComponent(name);
			if(!comp.isLicenseValid()){
				return false;
			}
		}
		// Reached only when every listed name is installed and its component reports a valid
		// licence.
		return true;
	}
	
	/**
	 * A non-empty array is joined with commas, the separator getRequiredComponents splits on. A
	 * null or empty array stores null, and a null read is what makes getRequiredComponents fall
	 * back to the Settings default array.
	 */
	public static void setRequiredComponents(SettingsSupport support, String[] value){
		if(value != null && value.length > 0){
			support.setSetting("Required Components", StringUtils.concat(value, ","));
		}else{
			support.setSetting("Required Components", null);
		}
	}

	/**
	 * Rows is an int with the shared -1 default, paired with Columns.
	 */
	public static int getRows(SettingsSupport support) {
		return support.getSetting("Rows", -1);
	}

	public static void setRows(SettingsSupport support, int value) {
		support.setSetting("Rows", value);
	}

	/**
	 * The default "none" is the value needsRowSelect treats as no selection, so an unset Row
	 * Select leads needsRowSelect to return false.
	 */
	public static String getRowSelect(SettingsSupport support) {
		return support.getSetting("Row Select", "none");
	}

	public static void setRowSelect(SettingsSupport support, String value) {
		support.setSetting("Row Select", value);
	}

	/**
	 * Show Alternate Icon, Show Object Image, Show Progress and Show Type Icon all pass false as
	 * the default.
	 */
	public static boolean getShowAlternateIcon(SettingsSupport support) {
		return support.getSetting("Show Alternate Icon", false);
	}

	public static void setShowAlternateIcon(SettingsSupport support, boolean value) {
		support.setSetting("Show Alternate Icon", value);
	}

	public static boolean getShowObjectImage(SettingsSupport support) {
		return support.getSetting("Show Object Image", false);
	}

	public static void setShowObjectImage(SettingsSupport support, boolean value) {
		support.setSetting("Show Object Image", value);
	}

	public static boolean getShowProgress(SettingsSupport support) {
		return support.getSetting("Show Progress", false);
	}

	public static void setShowProgress(SettingsSupport support, boolean value) {
		support.setSetting("Show Progress", value);
	}

	public static boolean getShowTypeIcon(SettingsSupport support) {
		return support.getSetting("Show Type Icon", false);
	}

	public static void setShowTypeIcon(SettingsSupport support, boolean value) {
		support.setSetting("Show Type Icon", value);
	}

	/**
	 * Sortable defaults to true, so columns allow sorting unless false is stored.
	 */
	public static boolean getSortable(SettingsSupport support) {
		return support.getSetting("Sortable", true);
	}

	public static void setSortable(SettingsSupport support, boolean value) {
		support.setSetting("Sortable", value);
	}

	/**
	 * Sort Comparator reads a string with a Settings default, separate from Sort Type further
	 * down.
	 */
	public static String getSortComparator(SettingsSupport support) {
		return support.getSetting("Sort Comparator", Settings.SETTING_SORTCOMPARATOR_DEFAULT);
	}

	public static void setSortComparator(SettingsSupport support, String value) {
		support.setSetting("Sort Comparator", value);
	}

	/**
	 * Default "none", the same literal Row Select uses.
	 */
	public static String getSortDirection(SettingsSupport support) {
		return support.getSetting("Sort Direction", "none");
	}

	public static void setSortDirection(SettingsSupport support, String value) {
		support.setSetting("Sort Direction", value);
	}

	/**
	 * Integer with 1 as the literal default, unlike the -1 used by most int settings here.
	 */
	public static int getSortOrder(SettingsSupport support) {
		return support.getSetting("Sort Order", 1);
	}

	public static void setSortOrder(SettingsSupport support, int value) {
		support.setSetting("Sort Order", value);
	}

	/**
	 * Sort Range Values defaults to true.
	 */
	public static boolean isSortRangeValues(SettingsSupport support) {
		return support.getSetting("Sort Range Values", true);
	}

	public static void setSortRangeValues(SettingsSupport support, boolean value) {
		support.setSetting("Sort Range Values", value);
	}

	public static String getSortType(SettingsSupport support) {
		return support.getSetting("Sort Type", Settings.SETTING_SORTTYPE_DEFAULT);
	}

	public static void setSortType(SettingsSupport support, String value) {
		support.setSetting("Sort Type", value);
	}

	/**
	 * Submit defaults to false, while Submit OID and Submit Parent OID below take their defaults
	 * from Settings constants.
	 */
	public static boolean getSubmit(SettingsSupport support) {
		return support.getSetting("Submit", false);
	}

	public static void setSubmit(SettingsSupport support, boolean value) {
		support.setSetting("Submit", value);
	}

	public static boolean getSubmitOID(SettingsSupport support) {
		return support.getSetting("Submit OID", Settings.SETTING_SUBMITOID_DEFAULT);
	}

	public static void setSubmitOID(SettingsSupport support, boolean value) {
		support.setSetting("Submit OID", value);
	}

	public static boolean getSubmitParentOID(SettingsSupport support) {
		return support.getSetting("Submit Parent OID", Settings.SETTING_SUBMITPARENTOID_DEFAULT);
	}

	public static void setSubmitParentOID(SettingsSupport support, boolean value) {
		support.setSetting("Submit Parent OID", value);
	}

	/**
	 * Target Location reads a string with a Settings default.
	 */
	public static String getTargetLocation(SettingsSupport support) {
		return support.getSetting("Target Location", Settings.SETTING_TARGETLOCATION_DEFAULT);
	}

	public static void setTargetLocation(SettingsSupport support, String value) {
		support.setSetting("Target Location", value);
	}

	/**
	 * Translate defaults to true.
	 */
	public static boolean getTranslate(SettingsSupport support) {
		return support.getSetting("Translate", true);
	}

	public static void setTranslate(SettingsSupport support, boolean value) {
		support.setSetting("Translate", value);
	}

	/**
	 * Update Function and Update Program are separate string keys with their own Settings
	 * defaults.
	 */
	public static String getUpdateFunction(SettingsSupport support) {
		return support.getSetting("Update Function", Settings.SETTING_UPDATEFUNCTION_DEFAULT);
	}

	public static void setUpdateFunction(SettingsSupport support, String value) {
		support.setSetting("Update Function", value);
	}

	public static String getUpdateProgram(SettingsSupport support) {
		return support.getSetting("Update Program", Settings.SETTING_UPDATEPROGRAM_DEFAULT);
	}

	public static void setUpdateProgram(SettingsSupport support, String value) {
		support.setSetting("Update Program", value);
	}

	/**
	 * Use Rule defaults to false.
	 */
	public static boolean getUseRule(SettingsSupport support) {
		return support.getSetting("Use Rule", false);
	}

	public static void setUseRule(SettingsSupport support, boolean value) {
		support.setSetting("Use Rule", value);
	}

	/**
	 * Visible and the five Visible In mode flags below (Edit, Flat, Read, Structure, Structure
	 * Modifiable) each default to true and are stored under separate keys.
	 */
	public static boolean isVisible(SettingsSupport support) {
		return support.getSetting("Visible", true);
	}

	public static void setVisible(SettingsSupport support, boolean value) {
		support.setSetting("Visible", value);
	}

	public static boolean getVisibleInEditMode(SettingsSupport support) {
		return support.getSetting("Visible In Edit Mode", true);
	}

	public static void setVisibleInEditMode(SettingsSupport support, boolean value) {
		support.setSetting("Visible In Edit Mode", value);
	}

	public static boolean getVisibleInFlatMode(SettingsSupport support) {
		return support.getSetting("Visible In Flat Mode", true);
	}

	public static void setVisibleInFlatMode(SettingsSupport support, boolean value) {
		support.setSetting("Visible In Flat Mode", value);
	}

	public static boolean getVisibleInReadMode(SettingsSupport support) {
		return support.getSetting("Visible In Read Mode", true);
	}

	public static void setVisibleInReadMode(SettingsSupport support, boolean value) {
		support.setSetting("Visible In Read Mode", value);
	}

	/**
	 * Separate from Visible In Structure Modifiable Mode just below; each is read on its own key
	 * and neither falls back to the other.
	 */
	public static boolean getVisibleInStructureMode(SettingsSupport support) {
		return support.getSetting("Visible In Structure Mode", true);
	}
	
	public static boolean getVisibleInStructureModifiableMode(SettingsSupport support) {
		return support.getSetting("Visible In Structure Modifiable Mode", true);
	}
	
	public static void setVisibleInStructureModifiableMode(SettingsSupport support, boolean value) {
		support.setSetting("Visible In Structure Modifiable Mode", value);
	}

	public static void setVisibleInStructureMode(SettingsSupport support, boolean value) {
		support.setSetting("Visible In Structure Mode", value);
	}

	/**
	 * Int setting using the shared -1 default.
	 */
	public static int getVisibleLinks(SettingsSupport support) {
		return support.getSetting("Visible Links", -1);
	}

	public static void setVisibleLinks(SettingsSupport support, int value) {
		support.setSetting("Visible Links", value);
	}

	/**
	 * Window Height and Window Width take int defaults from Settings constants rather than
	 * literals.
	 */
	public static int getWindowHeight(SettingsSupport support) {
		return support.getSetting("Window Height", Settings.SETTING_WINDOWHEIGHT_DEFAULT);
	}

	public static void setWindowHeight(SettingsSupport support, int value) {
		support.setSetting("Window Height", value);
	}

	public static int getWindowWidth(SettingsSupport support) {
		return support.getSetting("Window Width", Settings.SETTING_WINDOWWIDTH_DEFAULT);
	}

	public static void setWindowWidth(SettingsSupport support, int value) {
		support.setSetting("Window Width", value);
	}

//	Action spcific settings
	public static String getActionType(SettingsSupport support) {
		return support.getSetting("Action Type", Settings.SETTING_ACTIONTYPE_DEFAULT);
	}

	/**
	 * Writes the key read by getActionType and, through it, by isActionTypeSeparator.
	 */
	public static void setActionType(SettingsSupport support, String value) {
		support.setSetting("Action Type", value);
	}
	
	/**
	 * Compares without regard to case, so "Separator", "separator" and "SEPARATOR" all return
	 * true. The null check returns false instead of throwing when getActionType yields null.
	 */
	public static boolean isActionTypeSeparator(SettingsSupport support) {
		String s = getActionType(support);
		return  s != null && s.equalsIgnoreCase("Separator");
	}

	/**
	 * Maximum Length uses the shared -1 default.
	 */
	public static int getMaximumLength(SettingsSupport support) {
		return support.getSetting("Maximum Length", -1);
	}

	public static void setMaximumLength(SettingsSupport support, int value) {
		support.setSetting("Maximum Length", value);
	}

	/**
	 * Pull Right defaults to true.
	 */
	public static boolean isPullRight(SettingsSupport support) {
		return support.getSetting("Pull Right", true);
	}

	public static void setPullRight(SettingsSupport support, boolean value) {
		support.setSetting("Pull Right", value);
	}

	/**
	 * Excel Data Format is a string with a Settings default.
	 */
	public static String getExcelDataFormat(SettingsSupport support) {
		return support.getSetting("Excel Data Format", Settings.SETTING_EXCEL_DATA_FORMAT_DEFAULT);
	}

	public static void setExcelDataFormat(SettingsSupport support, String value) {
		support.setSetting("Excel Data Format", value);
	}

	/**
	 * Exclude From Report and Preserve Output below both default to false.
	 */
	public static boolean isExcludeFromReport(SettingsSupport support) {
		return support.getSetting("Exclude From Report", false);
	}

	public static void setExcludeFromReport(SettingsSupport support, boolean value) {
		support.setSetting("Exclude From Report", value);
	}

	public static boolean isPreserveOutput(SettingsSupport support) {
		return support.getSetting("Preserve Output", false);
	}

	public static void setPreserveOutput(SettingsSupport support, boolean value) {
		support.setSetting("Preserve Output", value);
	}

	/**
	 * Text Align reads a string with a Settings default; Text Length below is an int with -1 as
	 * its default.
	 */
	public static String getTextAlign(SettingsSupport support) {
		return support.getSetting("Text Align", Settings.SETTING_TEXTALIGN_DEFAULT);
	}

	public static void setTextAlign(SettingsSupport support, String value) {
		support.setSetting("Text Align", value);
	}

	public static int getTextLength(SettingsSupport support) {
		return support.getSetting("Text Length", -1);
	}

	public static void setTextLength(SettingsSupport support, int value) {
		support.setSetting("Text Length", value);
	}
	
	/**
	 * Turns the Row Select string into a yes or no answer. Only null and "none" in any letter case
	 * mean no selection; any other stored value means rows must be selectable.
	 */
	public static boolean needsRowSelect(SettingsSupport support){
		String s = SettingsUtils.getRowSelect(support);
		// A null Row Select returns false at the end instead of throwing on equalsIgnoreCase.
		if(s != null){
			// Case is ignored, so a stored "None" or "NONE" also returns false, the same as the
			// getRowSelect default.
			if(s.equalsIgnoreCase("none")){
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Calls the single-argument getSetting, so no default is given here; an unset key returns
	 * whatever that overload yields. Range Handler Class further down is read the same way.
	 */
	public static String getDataHandlerClass(SettingsSupport support) {
		return support.getSetting("Data Handler Class");
	}
	
	public static void setDataHandlerClass(SettingsSupport support, String dataHandlerClass) {
		support.setSetting("Data Handler Class", dataHandlerClass);
	}
	
	/**
	 * Header No Wrap defaults to false and serves as the default for the header print and export
	 * variants below.
	 */
	public static boolean getHeaderNoWrap(SettingsSupport support) {
		return support.getSetting("Header No Wrap", false);
	}
	
	public static void setHeaderNoWrap(SettingsSupport support, boolean value) {
		support.setSetting("Header No Wrap", value);
	}
	
	/**
	 * Same chain as getNoWrapOnPrint, but built on Header No Wrap. The header flag is evaluated on
	 * every call and is used only when nothing is stored under this key.
	 */
	public static boolean getHeaderNoWrapOnPrint(SettingsSupport support) {
		return support.getSetting("Header No Wrap on Print", getHeaderNoWrap(support));
	}
	
	public static void setHeaderNoWrapOnPrint(SettingsSupport support, boolean value) {
		support.setSetting("Header No Wrap on Print", value);
	}
	
	/**
	 * Header export no-wrap falls back to Header No Wrap, which itself defaults to false.
	 */
	public static boolean getHeaderNoWrapOnExport(SettingsSupport support) {
		return support.getSetting("Header No Wrap on Export", getHeaderNoWrap(support));
	}
	
	public static void setHeaderNoWrapOnExport(SettingsSupport support, boolean value) {
		support.setSetting("Header No Wrap on Export", value);
	}
	
	/**
	 * Allowed In Charts defaults to true and is also the default for isGroupable.
	 */
	public static boolean getAllowedInCharts(SettingsSupport support) {
		return support.getSetting("Allowed In Charts", true);
	}
	
	public static void setAllowedInCharts(SettingsSupport support, boolean value) {
	    support.setSetting("Allowed In Charts", value);
	}
	
	/**
	 * Column Width uses the shared -1 default; its setter appears after the Searchable pair.
	 */
	public static int getColumnWidth(SettingsSupport support) {
		return support.getSetting("Column Width", -1);
	}
	
	/**
	 * Searchable defaults to true.
	 */
	public static boolean isSearchable(SettingsSupport support) {
		return support.getSetting("Searchable", true);
	}

	public static void setSearchable(SettingsSupport support, boolean value) {
		support.setSetting("Searchable", value);
	}
	
	public static void setColumnWidth(SettingsSupport support, int width) {
		support.setSetting("Column Width", width);
	}
	
	/**
	 * Cell Editable Expression and Cell Showable Expression are separate string keys, each with
	 * its own Settings default.
	 */
	public static String getCellEditableExpression(SettingsSupport support) {
		return support.getSetting("Cell Editable Expression", Settings.SETTING_CELLEDITABLEEXPRESSION_DEFAULT);
	}

	public static void setCellEditableExpression(SettingsSupport support, String value) {
		support.setSetting("Cell Editable Expression", value);
	}

	public static String getCellShowableExpression(SettingsSupport support) {
		return support.getSetting("Cell Showable Expression", Settings.SETTING_CELLSHOWABLEEXPRESSION_DEFAULT);
	}

	public static void setCellShowableExpression(SettingsSupport support, String value) {
		support.setSetting("Cell Showable Expression", value);
	}
	
	/**
	 * Always Visible defaults to false and is independent of the Visible key.
	 */
	public static boolean isAlwaysVisible(SettingsSupport support) {
		return support.getSetting("Always Visible", false);
	}
	
	public static void setAlwaysVisible(SettingsSupport support, boolean value) {
		support.setSetting("Always Visible", value);
	}
	
	public static String getRangeHandlerClass(SettingsSupport support) {
		return support.getSetting("Range Handler Class");
	}
	
	public static void setRangeHandlerClass(SettingsSupport support, String rangeHandlerClass) {
		support.setSetting("Range Handler Class", rangeHandlerClass);
	}
	
	/**
	 * Two-level fallback. With neither key stored the result is true, from Allowed In Charts. With
	 * Allowed In Charts stored as false and Groupable unset the result is false. A stored
	 * Groupable value overrides both.
	 */
	public static boolean isGroupable(SettingsSupport support) {
	    return support.getSetting("Groupable", getAllowedInCharts(support));
	}
	
	public static void setGroupable(SettingsSupport support, boolean value) {
	    support.setSetting("Groupable", value);
	}
	
	/**
	 * The key is "Group Header Is HTML", which differs from the method name; it defaults to false.
	 */
	public static boolean isGroupHeaderHTML(SettingsSupport support) {
		return support.getSetting("Group Header Is HTML", false);
	}
	
	public static void setGroupHeaderHTML(SettingsSupport support, boolean value) {
		 support.setSetting("Group Header Is HTML", value);
	}
	
	/**
	 * Resizable defaults to true here; the overload below lets the caller choose the default for
	 * the same key.
	 */
	public static boolean isResizable(SettingsSupport support) {
	    return support.getSetting("Resizable", true);
	}
	
	/**
	 * Reads the same "Resizable" key, but the caller's defaultValue replaces the fixed true of the
	 * one-argument overload.
	 */
	public static boolean isResizable(SettingsSupport support, boolean defaultValue) {
	    return support.getSetting("Resizable", defaultValue);
	}
	
	public static void setResizable(SettingsSupport support, boolean resizable) {
	    support.setSetting("Resizable", resizable);
	}
	
	/**
	 * Match Range On Object ID and Match Range On Relationship ID are separate keys, each
	 * defaulting to false.
	 */
	public static boolean isMatchRangeOnObjectId(SettingsSupport support) {
	    return support.getSetting("Match Range On Object ID", false);
	}
	
	public static void setMatchRangeOnObjectId(SettingsSupport support, boolean value) {
	    support.setSetting("Match Range On Object ID", value);
	}
	
	/**
	 * Navigation Column Enabled defaults to true.
	 */
	public static boolean isNavigationColumnEnabled(SettingsSupport support) {
	    return support.getSetting("Navigation Column Enabled", true);
	}
	
	public static void setNavigationColumnEnabled(SettingsSupport support, boolean value) {
	    support.setSetting("Navigation Column Enabled", value);
	}
	
	public static boolean isMatchRangeOnRelId(SettingsSupport support) {
	    return support.getSetting("Match Range On Relationship ID", false);
	}
	
	public static void setMatchRangeOnRelId(SettingsSupport support, boolean value) {
	    support.setSetting("Match Range On Relationship ID", value);
	}
	
	/**
	 * Render As Row Action defaults to false.
	 */
	public static boolean isRenderAsRowAction(SettingsSupport support) {
	    return support.getSetting("Render As Row Action", false);
	}
	public static void setRenderAsRowAction(SettingsSupport support, boolean value) {
	    support.setSetting("Render As Row Action", value);
	}
	
	/**
	 * Decimal Format is a string with a Settings default; its scale is the separate int key below.
	 */
	public static String getDecimalFormat(SettingsSupport support) {
	    return support.getSetting("Decimal Format", Settings.SETTING_DECIMAL_FORMAT_DEFAULT);
	}
	
	public static void setDecimalFormat(SettingsSupport support, String value) {
	    support.setSetting("Decimal Format", value);
	}
	
	/**
	 * The default scale is 0, unlike the -1 default of Calculation Decimal Precision.
	 */
	public static int getDecimalFormatScale(SettingsSupport support) {
	    return support.getSetting("Decimal Format Scale", 0);
	}
	
	public static void setDecimalFormatScale(SettingsSupport support, int value) {
	    support.setSetting("Decimal Format Scale", value);
	}
	
	/**
	 * Style Header, Style Cell, Style Calculation and Style Cell Value are four separate string
	 * keys, each with its own Settings default.
	 */
	public static String getStyleHeader(SettingsSupport support) {
	    return support.getSetting("Style Header", Settings.SETTING_STYLE_HEADER_DEFAULT);
	}
	
	public static void setStyleHeader(SettingsSupport support, String value) {
	    support.setSetting("Style Header", value);
	}
	
	public static String getStyleCell(SettingsSupport support) {
	    return support.getSetting("Style Cell", Settings.SETTING_STYLE_CELL_DEFAULT);
	}
	
	public static void setStyleCell(SettingsSupport support, String value) {
	    support.setSetting("Style Cell", value);
	}
	
	public static String getStyleCalculation(SettingsSupport support) {
	    return support.getSetting("Style Calculation", Settings.SETTING_STYLE_CALCULATION_DEFAULT);
	}
		
	public static void setStyleCalculation(SettingsSupport support, String value) {
	    support.setSetting("Style Calculation", value);
	}
	
	public static String getStyleCellValue(SettingsSupport support) {
	    return support.getSetting("Style Cell Value", Settings.SETTING_STYLE_CELL_VALUE_DEFAULT);
	}
			
	public static void setStyleCellValue(SettingsSupport support, String value) {
	    support.setSetting("Style Cell Value", value);
	}
	
	/**
	 * Local Attribute is written here and read by isLocalAttribute just below, with false as its
	 * default.
	 */
	public static void setLocalAttribute(SettingsSupport support, boolean value){
	    support.setSetting("Local Attribute", value);
	}
	
	public static boolean isLocalAttribute(SettingsSupport support){
	    return support.getSetting("Local Attribute", false);
	}
	
	/**
	 * Writes In Cell Edit, which getInCellEdit reads with true as its default.
	 */
	public static void setInCellEdit(SettingsSupport support, boolean value){
		support.setSetting("In Cell Edit", value);
	}
	
	public static boolean getInCellEdit(SettingsSupport support){
		return support.getSetting("In Cell Edit", true);
	}
        
	/**
	 * Finder is a boolean flag with false as its default; the Finder detail settings below are
	 * separate keys.
	 */
	public static void setFinder(SettingsSupport support, boolean value){
		support.setSetting("Finder", value);
	}
        
        public static boolean isFinder(SettingsSupport support){
                return support.getSetting("Finder", false);
        }
        
        /**
         * Finder Field Class, Label, Operator, Renderer Class and Tooltip each read a string with
         * its own Settings default.
         */
        public static String getFinderFieldClass(SettingsSupport support){
                return support.getSetting("Finder Field Class", Settings.SETTING_FINDER_FIELD_CLASS_DEFAULT);
        }
        
        public static void setFinderFieldClass(SettingsSupport support, String value){
                support.setSetting("Finder Field Class", value);
        }
        
        public static String getFinderLabel(SettingsSupport support){
                return support.getSetting("Finder Label", Settings.SETTING_FINDER_LABEL_DEFAULT);
        }
        
        public static void setFinderLabel(SettingsSupport support, String value){
                support.setSetting("Finder Label", value);
        }
        
        public static String getFinderOperator(SettingsSupport support){
                return support.getSetting("Finder Operator", Settings.SETTING_FINDER_OPERATOR_DEFAULT);
        }
        
        public static void setFinderOperator(SettingsSupport support, String value){
                support.setSetting("Finder Operator", value);
        }
        
        /**
         * Finder Order is an int with the literal 99 as its default.
         */
        public static int getFinderOrder(SettingsSupport support){
                return support.getSetting("Finder Order", 99);
        }
        
        public static void setFinderOrder(SettingsSupport support, int value){
                support.setSetting("Finder Order", value);
        }
        
        public static String getFinderRendererClass(SettingsSupport support){
                return support.getSetting("Finder Renderer Class", Settings.SETTING_FINDER_RENDERER_CLASS_DEFAULT);
        }
        
        public static void setFinderRendererClass(SettingsSupport support, String value){
                support.setSetting("Finder Renderer Class", value);
        }
        
        public static String getFinderTooltip(SettingsSupport support){
                return support.getSetting("Finder Tooltip", Settings.SETTING_FINDER_TOOLTIP_DEFAULT);
        }
        
        public static void setFinderTooltip(SettingsSupport support, String value){
                support.setSetting("Finder Tooltip", value);
        }
        
        /**
         * The default Finder Type is the literal "freetext".
         */
        public static String getFinderType(SettingsSupport support){
                return support.getSetting("Finder Type", "freetext");
        }
        
        public static void setFinderType(SettingsSupport support, String value){
                support.setSetting("Finder Type", value);
        }
        
        /**
         * The key "AutoComplete" has no spaces, as do AutoCompleteHandler, AutoCompleteSettings
         * and DefaultSearchColumn, unlike most keys here.
         */
        public static boolean isAutoComplete(SettingsSupport support){
            return support.getSetting("AutoComplete", false);
        }

        /**
         * Writes the same "AutoComplete" key that isAutoComplete reads.
         */
        public static void setAutoCompolete(SettingsSupport support, boolean value){
            support.setSetting("AutoComplete", value);
        }
        
          /**
           * Handler name defaults to the literal "user".
           */
          public static String getAutoCompleteHandler(SettingsSupport support){
            return support.getSetting("AutoCompleteHandler", "user");    
        }

        /**
         * Writes the "AutoCompleteHandler" key read by getAutoCompleteHandler.
         */
        public static void setAutoCompoleteHandler(SettingsSupport support, String value){
            support.setSetting("AutoCompleteHandler", value);
        }
        
         /**
          * The AutoComplete settings string takes its default from a Settings constant.
          */
         public static String getAutoCompleteSettings (SettingsSupport support){
            return support.getSetting("AutoCompleteSettings", Settings.SETTING_AUTOCOMPLETE_SETTINGS_DEFAULT);    
        }

        public static void setAutoCompoleteSettings (SettingsSupport support, String value){
            support.setSetting("AutoCompleteSettings", value);
        }
        
        /**
         * The boolean default comes from a Settings constant rather than a literal.
         */
        public static boolean getUseTransactionOnEdit(SettingsSupport support) {
        	return support.getSetting("Use Transaction On Edit", Settings.SETTING_USE_TRANSACTION_ONEDIT_DEFAULT);
        }
        
        public static void setUseTransactionOnEdit(SettingsSupport support, boolean value) {
        	support.setSetting("Use Transaction On Edit", value);
        }
        
        /**
         * Stores under "DefaultSearchColumn", written without spaces.
         */
        public static void setDefaultSearchColumn(SettingsSupport support, String value){
        	support.setSetting("DefaultSearchColumn", value);
        }
       
        /**
         * Reads the "DefaultSearchColumn" key through the boolean getSetting overload, with false
         * as the default.
         */
        public static boolean isDefaultSearchColumn(SettingsSupport support){
            return support.getSetting("DefaultSearchColumn", false);
        }
}
