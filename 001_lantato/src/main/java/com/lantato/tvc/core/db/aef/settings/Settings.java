/*
 * Defines the names of table and column settings as String constants, each tagged with
 * @ColumnSetting and @Type and usually followed by a _DEFAULT constant holding its fallback value,
 * and then groups of string values used with some of those settings. Most defaults are literals
 * fixed at compile time. A few are computed by the nested Defaults helper, which builds a property
 * key of the form tvc.core.setting.default.<setting name> and asks TVCSystem for a configured
 * override. These computed defaults are read once, when the interface is initialized, so
 * TVCSystem.getInstance() must be usable by then.
 */
package com.lantato.tvc.core.db.aef.settings;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.settings.annotation.ColumnSetting;
import com.lantato.tvc.core.db.aef.settings.annotation.Type;
import com.lantato.tvc.core.util.StringUtils;

/**
 * Lists up settings together with their default values.
 */
public interface Settings {
    
    @ColumnSetting("AccessMask")
    @Type(SettingType.CSV_STRING)
    public static final String SETTING_ACCESSMASK = "Access Mask";
    /**
     * A null initializer is not a constant expression, so unlike the literal defaults this field
     * is not inlined into other classes. Reading it at runtime triggers initialization of the
     * whole interface, which runs every Defaults.get initializer further down.
     */
    public static final String SETTING_ACCESSMASK_DEFAULT = null;
    
    @ColumnSetting("AccessExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_ACCESSEXPRESSION = "Access Expression";
    public static final String SETTING_ACCESSEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("AccessProgram")
    @Type(SettingType.PROGRAMNAME)
    public static final String SETTING_ACCESSPROGRAM = "Access Program";
    public static final String SETTING_ACCESSPROGRAM_DEFAULT = null;
    
    @ColumnSetting("AccessFunction")
    @Type(SettingType.PROGRAMMETHOD)
    public static final String SETTING_ACCESSFUNCTION = "Access Function";
    public static final String SETTING_ACCESSFUNCTION_DEFAULT = null;
    
    @Type(SettingType.STRING)
    public static final String SETTING_ACTIONTYPE = "Action Type";
    public static final String SETTING_ACTIONTYPE_DEFAULT = null;

    @ColumnSetting("AdminType")
    @Type(SettingType.STRING)
    public static final String SETTING_ADMINTYPE = "Admin Type";
    public static final String SETTING_ADMINTYPE_DEFAULT = null;
    
    @ColumnSetting("AllowMultipleEdit")
    @Type(SettingType.BOOL)
    public static final String SETTING_ALLOWMULTIPLEEDIT = "Allow Multiple Edit";
    /**
     * A boolean literal default is a compile-time constant, so the Java compiler copies the value
     * false into every class that reads it. Changing it here has no effect on already compiled
     * callers until they are rebuilt as well.
     */
    public static final boolean SETTING_ALLOWMULTIPLEEDIT_DEFAULT = false;
    
    @ColumnSetting("AllowShowMore")
    @Type(SettingType.BOOL)
    public static final String SETTING_ALLOWSHOWMORE = "Allow Show More";
    public static final boolean SETTING_ALLOWSHOWMORE_DEFAULT = true;


    @ColumnSetting("AllowedInCharts")
    @Type(SettingType.BOOL)
    public static final String SETTING_ALLOWEDINCHARTS = "Allowed In Charts";
    public static final boolean SETTING_ALLOWEDINCHARTS_DEFAULT = true;

    @ColumnSetting("AlternateOIDExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_ALTERNATEOIDEXPRESSION = "Alternate OID expression";
    public static final String SETTING_ALTERNATEOIDEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("AlternateTypeExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_ALTERNATETYPEEXPRESSION = "Alternate Type expression";
    public static final String SETTING_ALTERNATETYPEEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("AlwaysVisible")
    @Type(SettingType.BOOL)
    public static final String SETTING_ALWAYSVISIBLE = "Always Visible";
    public static final boolean SETTING_ALWAYSVISIBLE_DEFAULT = false;
    
    @ColumnSetting("AutoComplete")
    @Type(SettingType.BOOL)
    public static final String SETTING_AUTOCOMPLETE = "AutoComplete";
    public static final boolean SETTING_AUTOCOMPLETE_DEFAULT = false;
    
    @ColumnSetting("AutoCompleteHandler")
    @Type(SettingType.STRING)
    public static final String SETTING_AUTOCOMPLETE_HANDLER = "AutoCompleteHandler";
    /**
     * The default is the literal "user", the same text as FORMAT_USER further down, but nothing
     * ties the two constants together: changing one leaves the other as it is.
     */
    public static final String SETTING_AUTOCOMPLETE_HANDLER_DEFAULT = "user";
    
    @ColumnSetting("AutoCompleteSettings")
    @Type(SettingType.STRING)
    public static final String SETTING_AUTOCOMPLETE_SETTINGS = "AutoCompleteSettings";
    public static final String SETTING_AUTOCOMPLETE_SETTINGS_DEFAULT = null;
    
    @ColumnSetting("CalculateAverage")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATEAVERAGE = "Calculate Average";
    public static final boolean SETTING_CALCULATEAVERAGE_DEFAULT = false;
    
    @ColumnSetting("CalculateMaximum")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATEMAXIMUM = "Calculate Maximum";
    public static final boolean SETTING_CALCULATEMAXIMUM_DEFAULT = false;

    @ColumnSetting("CalculateMedian")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATEMEDIAN = "Calculate Median";
    public static final boolean SETTING_CALCULATEMEDIAN_DEFAULT = false;
    
    @ColumnSetting("CalculateMinimum")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATEMINIMUM = "Calculate Minimum";
    public static final boolean SETTING_CALCULATEMINIMUM_DEFAULT = false;
    
    @ColumnSetting("CalculateStandardDeviation")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATESTANDARDDEVIATION = "Calculate Standard Deviation";
    public static final boolean SETTING_CALCULATESTANDARDDEVIATION_DEFAULT = false;
    
    @ColumnSetting("CalculateSum")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATESUM = "Calculate Sum";
    public static final boolean SETTING_CALCULATESUM_DEFAULT = false;
    
    @ColumnSetting("GroupCalculation")
    @Type(SettingType.STRING)
    public static final String SETTING_GROUPCALCULATION = "Group Calculation";
    /**
     * Unlike most string settings, which default to null, this one defaults to an empty string. A
     * caller that only checks for null will see a value present here.
     */
    public static final String SETTING_GROUPCALCULATION_DEFAULT = "";
    
    @ColumnSetting("CalculationDecimalPrecision")
    @Type(SettingType.BOOL)
    public static final String SETTING_CALCULATIONDECIMALPRECISION = "Calculation Decimal Precision";
    public static final int SETTING_CALCULATIONDECIMALPRECISION_DEFAULT = -1;
    
    @ColumnSetting("CardID")
    @Type(SettingType.STRING)
    public static final String SETTING_CARDID = "Card ID";
    /**
     * Both card defaults, "new" here and "auto" for Card Title, are plain words rather than null,
     * so these settings always yield a non-null string when nothing else is set.
     */
    public static final String SETTING_CARDID_DEFAULT = "new";
    
    @ColumnSetting("CardLoadScript")
    @Type(SettingType.STRING)
    public static final String SETTING_CARDLOADSCRIPT = "Card Load Script";
    public static final String SETTING_CARDLOADSCRIPT_DEFAULT = null;
    
    @ColumnSetting("CardReloadable")
    @Type(SettingType.BOOL)
    public static final String SETTING_CARDRELOADABLE = "Card Reloadable";
    public static final boolean SETTING_CARDRELOADABLE_DEFAULT = true;
    
    @ColumnSetting("CardTitle")
    @Type(SettingType.STRING)
    public static final String SETTING_CARDTITLE = "Card Title";
    public static final String SETTING_CARDTITLE_DEFAULT = "auto";
    
    @ColumnSetting("CardWidth")
    @Type(SettingType.INT)
    public static final String SETTING_CARDWIDTH = "Card Width";
    /**
     * A width of 250 applies whenever no card width is given. Unlike Window Width, this value is a
     * literal and cannot be changed through a system property.
     */
    public static final int SETTING_CARDWIDTH_DEFAULT = 250;
    
    @ColumnSetting("CellEditableExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_CELLEDITABLEEXPRESSION = "Cell Editable Expression";
    public static final String SETTING_CELLEDITABLEEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("CellShowableExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_CELLSHOWABLEEXPRESSION = "Cell Showable Expression";
    public static final String SETTING_CELLSHOWABLEEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("CellRendererClass")
    @Type(SettingType.CLASSNAME)
    public static final String SETTING_CELLRENDERERCLASS = "Cell Renderer Class";
    public static final String SETTING_CELLRENDERERCLASS_DEFAULT = null;
    
    @ColumnSetting("CheckFromAccess")
    @Type(SettingType.BOOL)
    public static final String SETTING_CHECKFROMACCESS = "Check From Access";
    public static final boolean SETTING_CHECKFROMACCESS_DEFAULT = true;
    
    @ColumnSetting("CheckToAccess")
    @Type(SettingType.BOOL)
    public static final String SETTING_CHECKTOACCESS = "Check To Access";
    public static final boolean SETTING_CHECKTOACCESS_DEFAULT = false;
    
    @ColumnSetting("ColumnIcon")
    @Type(SettingType.STRING)
    public static final String SETTING_COLUMNICON = "Column Icon";
    public static final String SETTING_COLUMNICON_DEFAULT = null;
    
    @ColumnSetting("IconClass")
    @Type(SettingType.STRING)
    public static final String SETTING_ICONCLASS = "Icon Class";
    public static final String SETTING_ICONCLASS_DEFAULT = null;
    
    @ColumnSetting("ColumnType")
    @Type(SettingType.STRING)
    public static final String SETTING_COLUMNTYPE = "Column Type";
    public static final String SETTING_COLUMNTYPE_DEFAULT = null;
    
    @ColumnSetting("Columns")
    @Type(SettingType.INT)
    public static final String SETTING_COLUMNS = "Columns";
    /**
     * Columns, Column Width, Input Width, Maximum Length, Rows, Text Length and Visible Links all
     * default to -1, whereas Sort Order defaults to 1 and Finder Order to 99. Code reading these
     * values has to treat -1 as a separate case from any real count.
     */
    public static final int SETTING_COLUMNS_DEFAULT = -1;
    
    @ColumnSetting("ColumnWidth")
    @Type(SettingType.INT)
    public static final String SETTING_COLUMNWIDTH  = "Column Width";
    public static final int SETTING_COLUMNWIDTH_DEFAULT = -1;
    
    @Type(SettingType.STRING)
    public static final String SETTING_CONFIRMMESSAGE = "Confirm Message";
    public static final String SETTING_CONFIRMMESSAGE_DEFAULT = null;
    
    /**
     * No _DEFAULT constant accompanies this name. The same holds for the Header No Wrap and No
     * Wrap settings on print and export, Popup Size, and DefaultSearchColumn, so callers reading
     * them must supply their own fallback.
     */
    @ColumnSetting("DataHandlerClass")
    @Type(SettingType.CLASSNAME)
    public static final String SETTING_DATAHANDLERCLASS = "Data Handler Class";
    
    @ColumnSetting("DecimalFormat")
    @Type(SettingType.STRING)
    public static final String SETTING_DECIMAL_FORMAT = "Decimal Format";
    public static final String SETTING_DECIMAL_FORMAT_DEFAULT = null;
    
    @ColumnSetting("DecimalFormatScale")
    @Type(SettingType.STRING)
    public static final String SETTING_DECIMAL_FORMAT_SCALE = "Decimal Format Scale";
    public static final int SETTING_DECIMAL_FORMAT_SCALE_DEFAULT = 0;
    
    @ColumnSetting
    @Type(SettingType.STRING)
    public static final String SETTING_DESCRIPTION = "Description";
    public static final String SETTING_DESCRIPTION_DEFAULT = null;
    
    @ColumnSetting("DisplayFormat")
    @Type(SettingType.STRING)
    public static final String SETTING_DISPLAYFORMAT = "Display Format";
    public static final String SETTING_DISPLAYFORMAT_DEFAULT = null;
    
    @ColumnSetting("DisplaySeparator")
    @Type(SettingType.STRING)
    public static final String SETTING_DISPLAYSEPARATOR = "Display Separator";
    public static final String SETTING_DISPLAYSEPARATOR_DEFAULT = null;
    
    @ColumnSetting("Editable")
    @Type(SettingType.BOOL)
    public static final String SETTING_EDITABLE = "Editable";
    public static final boolean SETTING_EDITABLE_DEFAULT = false;
    
    @ColumnSetting("EditableMask")
    @Type(SettingType.CSV_STRING)
    public static final String SETTING_EDITABLEMASK = "Editable Mask";
    public static final String SETTING_EDITABLEMASK_DEFAULT = null;
    
    @ColumnSetting("EditableExpression")
    @Type(SettingType.EXPRESSION)
    public static final String SETTING_EDITABLEEXPRESSION = "Editable Expression";
    public static final String SETTING_EDITABLEEXPRESSION_DEFAULT = null;
    
    @ColumnSetting("EditableProgram")
    @Type(SettingType.PROGRAMNAME)
    public static final String SETTING_EDITABLEPROGRAM = "Editable Program";
    public static final String SETTING_EDITABLEPROGRAM_DEFAULT = null;
    
    @ColumnSetting("EditableFunction")
    @Type(SettingType.PROGRAMMETHOD)
    public static final String SETTING_EDITABLEFUNCTION = "Editable Function";
    public static final String SETTING_EDITABLEFUNCTION_DEFAULT = null;
    
    @ColumnSetting("ExcludeFromReport")
    @Type(SettingType.BOOL)
    public static final String SETTING_EXCLUDE_FROM_REPORT = "Exclude From Report";
    public static final boolean SETTING_EXCLUDE_FROM_REPORT_DEFAULT = false;
    
    @ColumnSetting("ExcelDataFormat")
    @Type(SettingType.STRING)
    public static final String SETTING_EXCEL_DATA_FORMAT = "Excel Data Format";
    public static final String SETTING_EXCEL_DATA_FORMAT_DEFAULT = null;
    
    @ColumnSetting("Filter")
    @Type(SettingType.BOOL)
    public static final String SETTING_FILTER = "Filter";
    public static final boolean SETTING_FILTER_DEFAULT = true;
    
    @ColumnSetting("Finder")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER = "Finder";
    public static final boolean SETTING_FINDER_DEFAULT = false;
    
    @ColumnSetting("FinderFieldClass")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_FIELD_CLASS = "Finder Field Class";
    public static final String SETTING_FINDER_FIELD_CLASS_DEFAULT = null;
    
    @ColumnSetting("FinderRendererClass")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_RENDERER_CLASS = "Finder Renderer Class";
    public static final String SETTING_FINDER_RENDERER_CLASS_DEFAULT = null;
    
    @ColumnSetting("FinderType")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_TYPE = "Finder Type";
    /**
     * The finder type falls back to the literal "freetext", and Finder Order below falls back to
     * 99. Neither can be overridden through Defaults.
     */
    public static final String SETTING_FINDER_TYPE_DEFAULT = "freetext";
    
    @ColumnSetting("FinderOperator")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_OPERATOR = "Finder Operator";
    public static final String SETTING_FINDER_OPERATOR_DEFAULT = null;
    
    @ColumnSetting("FinderLabel")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_LABEL = "Finder Label";
    public static final String SETTING_FINDER_LABEL_DEFAULT = null;
    
    @ColumnSetting("FinderTooltip")
    @Type(SettingType.STRING)
    public static final String SETTING_FINDER_TOOLTIP = "Finder Tooltip";
    public static final String SETTING_FINDER_TOOLTIP_DEFAULT = null;
    
    @ColumnSetting("FinderOrder")
    @Type(SettingType.INT)
    public static final String SETTING_FINDER_ORDER = "Finder Order";
    public static final int SETTING_FINDER_ORDER_DEFAULT = 99;
    
    @ColumnSetting("Fixed")
    @Type(SettingType.BOOL)
    public static final String SETTING_FIXED  = "Fixed";
    public static final boolean SETTING_FIXED_DEFAULT = false;
    
    @ColumnSetting("Format")
    @Type(SettingType.STRING)
    public static final String SETTING_FORMAT  = "format";
    public static final String SETTING_FORMAT_DEFAULT = null;
    
    @ColumnSetting("Function")
    @Type(SettingType.PROGRAMMETHOD)
    public static final String SETTING_FUNCTION  = "function";
    public static final String SETTING_FUNCTION_DEFAULT = null;
    
    @ColumnSetting("Groupable")
    @Type(SettingType.BOOL)
    public static final String SETTING_GROUPABLE  = "Groupable";
    public static final boolean SETTING_GROUPABLE_DEFAULT = true;
    
    @ColumnSetting
    @Type(SettingType.STRING)
    public static final String SETTING_GROUPHEADER  = "Group Header";
    public static final String SETTING_GROUPHEADER_DEFAULT = null;
    
    @ColumnSetting("GroupHeaderIsHTML")
    @Type(SettingType.BOOL)
    public static final String SETTING_GROUPHEADER_IS_HTML  = "Group Header Is HTML";
    public static final boolean SETTING_GROUPHEADER_IS_HTML_DEFAULT = false;    
    
    @ColumnSetting("HeaderRotationAngle")
    @Type(SettingType.INT)
    public static final String SETTING_HEADER_ROTATION_ANGLE = "Header Rotation Angle";
    public static final int SETTING_HEADER_ROTATION_ANGLE_DEFAULT = 0;
    
    @ColumnSetting("HeaderNoWrap")
    @Type(SettingType.BOOL)
    public static final String SETTING_HEADERNOWRAP  = "Header No Wrap";
    public static final boolean SETTING_HEADERNOWRAP_DEFAULT = false;
    
    @ColumnSetting("HeaderNoWrapOnPrint")
    @Type(SettingType.BOOL)
    public static final String SETTING_HEADERNOWRAP_ON_PRINT  = "Header No Wrap on Print";
    
    @ColumnSetting("HeaderNoWrapOnExport")
    @Type(SettingType.BOOL)
    public static final String SETTING_HEADERNOWRAP_ON_EXPORT  = "Header No Wrap on Export";
    
    @ColumnSetting("Hidden")
    @Type(SettingType.BOOL)
    public static final String SETTING_HIDDEN  = "Hidden";
    public static final boolean SETTING_HIDDEN_DEFAULT = false;
    
    @Type(SettingType.STRING)
    public static final String SETTING_IMAGE  = "Image";
    public static final String SETTING_IMAGE_DEFAULT = null;
    
    @ColumnSetting("ImageSize")
    @Type(SettingType.STRING)
    public static final String SETTING_IMAGESIZE  = "Image Size";
    public static final String SETTING_IMAGESIZE_DEFAULT = "format_mxSmallImage";
    
    @ColumnSetting("InCellEdit")
    @Type(SettingType.BOOL)
    public static final String SETTING_INCELLEDIT  = "In Cell Edit";
    public static final boolean SETTING_INCELLEDIT_DEFAULT = true;
    
    @ColumnSetting("InputType")
    @Type(SettingType.STRING)
    public static final String SETTING_INPUTTYPE  = "Input Type";
    public static final String SETTING_INPUTTYPE_DEFAULT = null;
    
    @Type(SettingType.INT)
    public static final String SETTING_INPUTWIDTH  = "Input Width";
    public static final int SETTING_INPUTWIDTH_DEFAULT = -1;
    
    @ColumnSetting("LinkTypeIcon")
    @Type(SettingType.BOOL)
    public static final String SETTING_LINKTYPEICON  = "Link Type Icon";
    public static final boolean SETTING_LINKTYPEICON_DEFAULT = true;
    
    @ColumnSetting("LocalAttribute")
    @Type(SettingType.BOOL)
    public static final String SETTING_LOCALATTRIBUTE  = "Local Attribute";
    public static final boolean SETTING_LOCALATTRIBUTE_DEFAULT = false;
    
    @ColumnSetting("Locked")
    @Type(SettingType.BOOL)
    public static final String SETTING_LOCKED = "Locked";
    public static final boolean SETTING_LOCKED_DEFAULT = false;
    
    @Type(SettingType.INT)
    public static final String SETTING_MAXIMUM_LENGTH = "Maximum Length";
    public static final int SETTING_MAXIMUM_LENGTH_DEFAULT = -1;
    
    @Type(SettingType.BOOL)
    @ColumnSetting("MatchRangeOnObjectId")
    public static final String SETTING_MATCHRANGEONOBJECTID = "Match Range On Object ID";
    public static final boolean SETTING_MATCHRANGEONOBJECTID_DEFAULT = false;
    
    @Type(SettingType.BOOL)
    @ColumnSetting("MatchRangeOnRelationshipId")
    public static final String SETTING_MATCHRANGEONRELATIONSHIPID = "Match Range On Relationship ID";
    public static final boolean SETTING_MATCHRANGEONRELATIONSHIPID_DEFAULT = false;
    
    @ColumnSetting("NavigationColumnEnabled")
    @Type(SettingType.BOOL)
    public static final String SETTING_NAVIGATION_COLUMN_ENABLED = "Navigation Column Enabled";
    public static final boolean SETTING_NAVIGATION_COLUMN_ENABLED_DEFAULT = true;
    
    @ColumnSetting("NoWrap")
    @Type(SettingType.BOOL)
    public static final String SETTING_NOWRAP = "No Wrap";
    public static final boolean SETTING_NOWRAP_DEFAULT = false;
    
    @ColumnSetting("NoWrapOnPrint")
    @Type(SettingType.BOOL)
    public static final String SETTING_NOWRAP_ON_PRINT  = "No Wrap on Print";
    
    @ColumnSetting("NoWrapOnExport")
    @Type(SettingType.BOOL)
    public static final String SETTING_NOWRAP_ON_EXPORT  = "No Wrap on Export";
    
    @ColumnSetting("PopupModal")
    @Type(SettingType.BOOL)
    public static final String SETTING_POPUPMODAL = "Popup Modal";
    /**
     * This is the first default computed at runtime. The boolean overload of Defaults.get looks up
     * tvc.core.setting.default.Popup Modal and falls back to true if nothing is configured. The
     * literal "Popup Modal" repeats the value of SETTING_POPUPMODAL; if the two ever differ, the
     * property key no longer matches the setting name.
     */
    public static final boolean SETTING_POPUPMODAL_DEFAULT = Defaults.get("Popup Modal", true);

    @ColumnSetting
    @Type(SettingType.STRING)
    public static final String SETTING_POPUPSIZE = "Popup Size";
    
    @ColumnSetting("PreserveOutput")
    @Type(SettingType.BOOL)
    public static final String SETTING_PRESERVE_OUTPUT = "Preserve Output";
    public static final boolean SETTING_PRESERVE_OUTPUT_DEFAULT = false;
    
    @ColumnSetting("Program")
    @Type(SettingType.PROGRAMNAME)
    public static final String SETTING_PROGRAM  = "program";
    public static final String SETTING_PROGRAM_DEFAULT = null;
    
    @Type(SettingType.STRING)
    public static final String SETTING_PROGRESSMESSAGE  = "Progress Message";
    public static final String SETTING_PROGRESSMESSAGE_DEFAULT = null;
    
    @Type(SettingType.BOOL)
    public static final String SETTING_PULL_RIGHT = "Pull Right";
    public static final boolean SETTING_PULL_RIGHT_DEFAULT = true;
    
    @ColumnSetting("RangeFunction")
    @Type(SettingType.PROGRAMMETHOD)
    public static final String SETTING_RANGEFUNCTION  = "Range Function";
    public static final String SETTING_RANGEFUNCTION_DEFAULT = null;
    
    @ColumnSetting("RangeHandlerClass")
    @Type(SettingType.CLASSNAME)
    public static final String SETTING_RANGEHANDLERCLASS  = "Range Handler Class";
    public static final String SETTING_RANGEHANDLERCLASS_DEFAULT = null;
    
    @ColumnSetting("RangeProgram")
    @Type(SettingType.PROGRAMNAME)
    public static final String SETTING_RANGEPROGRAM  = "Range Program";
    public static final String SETTING_RANGEPROGRAM_DEFAULT = null;
    
    @ColumnSetting("RegisteredSuite")
    @Type(SettingType.STRING)
    public static final String SETTING_REGISTEREDSUITE  = "Registered Suite";
    public static final String SETTING_REGISTEREDSUITE_DEFAULT = null;
    
    @ColumnSetting("RenderAsRowAction")
    @Type(SettingType.BOOL)
    public static final String SETTING_RENDERASROWACTION = "Render As Row Action";
    public static final boolean SETTING_RENDERASROWACTION_DEFAULT = false;
    
    @ColumnSetting("RotatedHeaderFont")
    @Type(SettingType.STRING)
    public static final String SETTING_ROTATEDHEADERFONT = "Rotated Header Font";
    /**
     * This goes through the two-argument String overload, which passes empty=false. If the lookup
     * yields a blank string, the default becomes null rather than "arial-bold-12". If nothing is
     * configured, the value "arial-bold-12" itself is kept because it is not blank.
     */
    public static final String SETTING_ROTATEDHEADERFONT_DEFAULT = Defaults.get("Rotated Header Font", "arial-bold-12");
    
    @ColumnSetting("Required")
    @Type(SettingType.BOOL)
    public static final String SETTING_REQUIRED  = "Required";
    public static final boolean SETTING_REQUIRED_DEFAULT = false;
    
    @ColumnSetting("RequiredComponents")
    @Type(SettingType.CSV_STRING)
    public static final String SETTING_REQUIRED_COMPONENTS  = "Required Components";
    /**
     * The default is declared as a String array, not a String like the Access Mask and Editable
     * Mask defaults, even though all three settings are typed CSV_STRING. Callers reading it get a
     * String[] reference, here null.
     */
    public static final String[] SETTING_REQUIRED_COMPONENTS_DEFAULT = null;
    
    @ColumnSetting("Resizable")
    @Type(SettingType.BOOL)
    public static final String SETTING_RESIZABLE  = "Resizable";
    public static final boolean SETTING_RESIZABLE_DEFAULT = true;
    
    @ColumnSetting("Rows")
    @Type(SettingType.INT)
    public static final String SETTING_ROWS  = "Rows";
    public static final int SETTING_ROWS_DEFAULT = -1;
    
    @Type(SettingType.ENUM)
    public static final String SETTING_ROWSELECT  = "Row Select";
    /**
     * "none" is the same text as ROWSELECT_NONE below, but it is written as a separate literal
     * rather than as a reference to that constant.
     */
    public static final String SETTING_ROWSELECT_DEFAULT = "none";
    
    @ColumnSetting("Searchable")
    @Type(SettingType.BOOL)
    public static final String SETTING_SEARCHABLE  = "Searchable";
    public static final boolean SETTING_SEARCHABLE_DEFAULT = true;

    @ColumnSetting("ShowAlternateIcon")
    @Type(SettingType.BOOL)
    public static final String SETTING_SHOWALTERNATEICON = "Show Alternate Icon";
    public static final boolean SETTING_SHOWALTERNATEICON_DEFAULT = false;
    
    @ColumnSetting("ShowObjectImage")
    @Type(SettingType.BOOL)
    public static final String SETTING_SHOWOBJECTIMAGE = "Show Object Image";
    public static final boolean SETTING_SHOWOBJECTIMAGE_DEFAULT = false;
    
    @Type(SettingType.BOOL)
    public static final String SETTING_SHOWPROGRESS  = "Show Progress";
    public static final boolean SETTING_SHOWPROGRESS_DEFAULT = false;

    @ColumnSetting("ShowTypeIcon")
    @Type(SettingType.BOOL)
    public static final String SETTING_SHOWTYPEICON = "Show Type Icon";
    public static final boolean SETTING_SHOWTYPEICON_DEFAULT = false;
    
    @ColumnSetting("Sortable")
    @Type(SettingType.BOOL)
    public static final String SETTING_SORTABLE  = "Sortable";
    public static final boolean SETTING_SORTABLE_DEFAULT = true;
    
    @ColumnSetting("SortComparator")
    @Type(SettingType.CLASSNAME)
    public static final String SETTING_SORTCOMPARATOR  = "Sort Comparator";
    public static final String SETTING_SORTCOMPARATOR_DEFAULT = null;
    
    @ColumnSetting("SortDirection")
    @Type(SettingType.ENUM)
    public static final String SETTING_SORTDIRECTION  = "Sort Direction";
    /**
     * The literal "none" matches SORTDIRECTION_NONE. Sort Type, although it is also typed ENUM,
     * defaults to null rather than to one of the SORTTYPE values.
     */
    public static final String SETTING_SORTDIRECTION_DEFAULT = "none";
    
    @ColumnSetting("SortOrder")
    @Type(SettingType.INT)
    public static final String SETTING_SORTORDER  = "Sort Order";
    public static final int SETTING_SORTORDER_DEFAULT = 1;
    
    @ColumnSetting("SortRangeValues")
    @Type(SettingType.BOOL)
    public static final String SETTING_SORTRANGEVALUES = "Sort Range Values";
    public static final boolean SETTING_SORTRANGEVALUES_DEFAULT = true;
    
    @ColumnSetting("SortType")
    @Type(SettingType.ENUM)
    public static final String SETTING_SORTTYPE = "Sort Type";
    public static final String SETTING_SORTTYPE_DEFAULT = null;
    
    @ColumnSetting("StyleHeader")
    @Type(SettingType.STRING)
    public static final String SETTING_STYLE_HEADER  = "Style Header";
    public static final String SETTING_STYLE_HEADER_DEFAULT = null;
    
    @ColumnSetting("StyleCell")
    @Type(SettingType.STRING)
    public static final String SETTING_STYLE_CELL  = "Style Cell";
    public static final String SETTING_STYLE_CELL_DEFAULT = null;
    
    @ColumnSetting("StyleCalculation")
    @Type(SettingType.STRING)
    public static final String SETTING_STYLE_CALCULATION  = "Style Calculation";
    public static final String SETTING_STYLE_CALCULATION_DEFAULT = null;

    @ColumnSetting("StyleCellValue")
    @Type(SettingType.STRING)
    public static final String SETTING_STYLE_CELL_VALUE  = "Style Cell Value";
    public static final String SETTING_STYLE_CELL_VALUE_DEFAULT = null;    

    @Type(SettingType.BOOL)
    public static final String SETTING_SUBMIT  = "Submit";
    public static final boolean SETTING_SUBMIT_DEFAULT = false;

    @Type(SettingType.BOOL)
    public static final String SETTING_SUBMITOID  = "Submit OID";
    /**
     * The boolean overload is used with a fallback of false; the property key is
     * tvc.core.setting.default.Submit OID, spaces included.
     */
    public static final boolean SETTING_SUBMITOID_DEFAULT = Defaults.get("Submit OID", false);
    
    @Type(SettingType.BOOL)
    public static final String SETTING_SUBMITPARENTOID  = "Submit Parent OID";
    /**
     * As for Submit OID, this default is false unless the property tvc.core.setting.default.Submit
     * Parent OID supplies another value.
     */
    public static final boolean SETTING_SUBMITPARENTOID_DEFAULT = Defaults.get("Submit Parent OID", false);
    
    @ColumnSetting("TargetLocation")
    @Type(SettingType.STRING)
    public static final String SETTING_TARGETLOCATION = "Target Location";
    /**
     * The one-argument overload has no literal fallback. The result is null unless
     * tvc.core.setting.default.Target Location is configured with a non-blank value, and a
     * configured "   " also becomes null.
     */
    public static final String SETTING_TARGETLOCATION_DEFAULT = Defaults.get("Target Location");
    
    @ColumnSetting("TextAlign")
    @Type(SettingType.STRING)
    public static final String SETTING_TEXTALIGN = "Text Align";
    public static final String SETTING_TEXTALIGN_DEFAULT = null;
    
    @ColumnSetting("TextLength")
    @Type(SettingType.INT)
    public static final String SETTING_TEXTLENGTH  = "Text Length";
    public static final int SETTING_TEXTLENGTH_DEFAULT = -1;
    
    @ColumnSetting("Translate")
    @Type(SettingType.BOOL)
    public static final String SETTING_TRANSLATE = "Translate";
    public static final boolean SETTING_TRANSLATE_DEFAULT = true;
    
    @ColumnSetting("UpdateFunction")
    @Type(SettingType.PROGRAMMETHOD)
    public static final String SETTING_UPDATEFUNCTION  = "Update Function";
    public static final String SETTING_UPDATEFUNCTION_DEFAULT = null;
    
    @ColumnSetting("UpdateProgram")
    @Type(SettingType.PROGRAMNAME)
    public static final String SETTING_UPDATEPROGRAM  = "Update Program";
    public static final String SETTING_UPDATEPROGRAM_DEFAULT = null;

    @ColumnSetting("UseRule")
    @Type(SettingType.BOOL)
    public static final String SETTING_USERULE  = "Use Rule";
    public static final boolean SETTING_USERULE_DEFAULT = false;

    @Type(SettingType.STRING)
    public static final String SETTING_VALIDTYPE  = "Valid For Type";
    public static final String SETTING_VALIDTYPE_DEFAULT = null;
    
    @Type(SettingType.STRING)
    public static final String SETTING_VALIDSTATE  = "Valid For State";
    public static final String SETTING_VALIDSTATE_DEFAULT = null;
    
    @ColumnSetting("Visible")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLE = "Visible";
    public static final boolean SETTING_VISIBLE_DEFAULT = true;
    
    @ColumnSetting("VisibleInEditMode")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLEINEDITMODE  = "Visible In Edit Mode";
    public static final boolean SETTING_VISIBLEINEDITMODE_DEFAULT = true;
    
    @ColumnSetting("VisibleInFlatMode")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLEINFLATMODE  = "Visible In Flat Mode";
    public static final boolean SETTING_VISIBLEINFLATMODE_DEFAULT = true;
    
    @ColumnSetting("VisibleInReadMode")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLEINREADMODE  = "Visible In Read Mode";
    public static final boolean SETTING_VISIBLEINREADMODE_DEFAULT = true;
    
    @ColumnSetting("VisibleInStructureMode")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLEINSTRUCTUREMODE  = "Visible In Structure Mode";
    public static final boolean SETTING_VISIBLEINSTRUCTUREMODE_DEFAULT = true;

    @ColumnSetting("VisibleInStructureModifiableMode")
    @Type(SettingType.BOOL)
    public static final String SETTING_VISIBLEINSTRUCTUREMODIFIABLEMODE  = "Visible In Structure Modifiable Mode";
    public static final boolean SETTING_VISIBLEINSTRUCTUREMODIFIABLEMODE_DEFAULT = true;    
    
    @Type(SettingType.INT)
    public static final String SETTING_VISIBLELINKS  = "Visible Links";
    public static final int SETTING_VISIBLELINKS_DEFAULT = -1;

    @ColumnSetting("WindowHeight")
    @Type(SettingType.INT)
    public static final String SETTING_WINDOWHEIGHT = "Window Height";
    /**
     * The int overload is used here. With no property configured, the popup window defaults to a
     * height of 600 and, from the next setting, a width of 700.
     */
    public static final int SETTING_WINDOWHEIGHT_DEFAULT = Defaults.get("Window Height", 600);
    
    @ColumnSetting("WindowWidth")
    @Type(SettingType.INT)
    public static final String SETTING_WINDOWWIDTH = "Window Width";
    public static final int SETTING_WINDOWWIDTH_DEFAULT = Defaults.get("Window Width", 700);
    
    @ColumnSetting("Printable")
    @Type(SettingType.BOOL)
    public static final String SETTING_PRINTABLE = "Printable";
    public static final boolean SETTING_PRINTABLE_DEFAULT = true;

    @ColumnSetting("UseTransactionOnEdit")
    @Type(SettingType.BOOL)
    public static final String SETTING_USE_TRANSACTION_ONEDIT  = "Use Transaction On Edit";
    /**
     * This is the last computed default. All the Defaults.get initializers run in textual order
     * during a single interface initialization. If getInstance() throws, the interface fails to
     * initialize and later accesses fail too. A property changed after that point is not picked
     * up.
     */
    public static final boolean SETTING_USE_TRANSACTION_ONEDIT_DEFAULT = Defaults.get("Use Transaction On Edit", false);
    
    // Local column setting constants

    // Column types
    public static final String COLUMNTYPE_FILE = "file";
    /**
     * COLUMNTYPE_PROGRAM has the same text, "program", as the value of SETTING_PROGRAM, and
     * COLUMNTYPE_CHECKBOX matches INPUTTYPE_CHECKBOX. These are separate constants with equal
     * strings, not aliases of each other.
     */
    public static final String COLUMNTYPE_PROGRAM = "program";
    public static final String COLUMNTYPE_PROGRAMHTMLOUTPUT = "programHTMLOutput";
    public static final String COLUMNTYPE_ICON = "icon";
    public static final String COLUMNTYPE_IMAGE = "image";
    public static final String COLUMNTYPE_CHECKBOX = "checkbox";
    /**
     * The value is lower-case "separator", whereas ACTIONTYPE_SEPARATOR is "Separator". Comparing
     * one against the other with a case-sensitive comparison will not match.
     */
    public static final String COLUMNTYPE_SEPARATOR = "separator";
    
    // Display formats
    public static final String DISPLAYFORMAT_ICONWITHLINK = "Icon With Link";
    /**
     * Display formats are title case with spaces, so they have to be matched exactly as written,
     * for example "Icon With Link".
     */
    public static final String DISPLAYFORMAT_ICON = "Icon";
    public static final String DISPLAYFORMAT_LINK = "Link";
    
    // Formats
    public static final String FORMAT_DATE = "date";
    /**
     * "date" is shared with SORTTYPE_DATE, so a single string value can pass for either a format
     * or a sort type.
     */
    public static final String FORMAT_INTEGER = "integer";
    public static final String FORMAT_REAL = "real";
    public static final String FORMAT_STRING = "string";
    public static final String FORMAT_BOOLEAN = "boolean";
    public static final String FORMAT_USER = "user";
    public static final String FORMAT_EMAIL = "email";

    // Input types
    public static final String INPUTTYPE_TEXTBOX = "textbox";
    public static final String INPUTTYPE_TEXTAREA = "textarea";
    public static final String INPUTTYPE_COMBOBOX = "combobox";
    public static final String INPUTTYPE_LISTBOX = "listbox";
    public static final String INPUTTYPE_RADIOBUTTON = "radiobutton";
    public static final String INPUTTYPE_CHECKBOX = "checkbox";
    public static final String INPUTTYPE_DATEPICKER = "datepicker";
    
    // Row selects
    public static final String ROWSELECT_NONE = "none";
    /**
     * The default for Row Select at SETTING_ROWSELECT_DEFAULT is the same "none" as
     * ROWSELECT_NONE.
     */
    public static final String ROWSELECT_SINGLE = "single";
    public static final String ROWSELECT_MULTIPLE = "multiple";

    // Target locations
    public static final String TARGETLOCATION_SELF = "_self";
    /**
     * The six underscore-prefixed values form one group. The first four, _self, _blank, _top and
     * _parent, are the standard HTML link target keywords.
     */
    public static final String TARGETLOCATION_BLANK = "_blank";
    public static final String TARGETLOCATION_TOP = "_top";
    public static final String TARGETLOCATION_PARENT = "_parent";
    public static final String TARGETLOCATION_MEDIA = "_media";
    public static final String TARGETLOCATION_SEARCH = "_search";

    /**
     * The values after the blank line have no underscore prefix; each is a plain lower- or
     * camel-case word.
     */
    public static final String TARGETLOCATION_CONTENT = "content";
    public static final String TARGETLOCATION_HIDDENFRAME = "hiddenFrame";
    public static final String TARGETLOCATION_TABLEHIDDENFRAME = "tableHiddenFrame";
    public static final String TARGETLOCATION_POPUP = "popup";
    public static final String TARGETLOCATION_CARD = "card";
    public static final String TARGETLOCATION_SIDEPANEL = "sidepanel";
    
    // Sort directions
    public static final String SORTDIRECTION_NONE = "none";
    public static final String SORTDIRECTION_ASCENDING = "ascending";
    public static final String SORTDIRECTION_DESCENDING = "descending";

    // Sort types
    public static final String SORTTYPE_ALFANUMERIC = "alfanumeric";
    /**
     * Sort types are all lower case. The "comparator" value appears alongside
     * SETTING_SORTCOMPARATOR, which is typed CLASSNAME.
     */
    public static final String SORTTYPE_NUMERIC = "numeric";
    public static final String SORTTYPE_DATE = "date";
    public static final String SORTTYPE_COMPARATOR = "comparator";
    
    // Action types
    public static final String ACTIONTYPE_SEPARATOR = "Separator";
    
    // Admin types
    public static final String ADMINTYPE_TYPE = "Type";
    /**
     * Each admin type is title case except the last one.
     */
    public static final String ADMINTYPE_RELATIONSHIP = "Relationship";
    public static final String ADMINTYPE_ROLE = "Role";
    public static final String ADMINTYPE_VAULT = "Vault";
    public static final String ADMINTYPE_POLICY = "Policy";
    public static final String ADMINTYPE_STATE = "State";
    /**
     * Unlike the other admin types, this value is lower case and ends in an underscore, so it
     * cannot be treated like a title-case name.
     */
    public static final String ADMINTYPE_ATTRIBUTE = "attribute_";

    /**
     * Here the setting name "DefaultSearchColumn" has no spaces and is identical to its annotation
     * value, unlike most other settings.
     */
    @ColumnSetting("DefaultSearchColumn")
    @Type(SettingType.BOOL)
    public static final String SETTING_DEFAULT_SEARCH_COLUMN = "DefaultSearchColumn";
    
    /**
     * Looks up defaults for settings from the system properties,
     * so that the system can provide defaults which are different
     * than those set in the source.
     */
    abstract class Defaults {
        
        /**
         * Defaults is a member of an interface and so is implicitly public and static. Being
         * abstract and having only a private constructor, it cannot be instantiated from outside,
         * and every method is static.
         */
        private Defaults() {
            // No need to instantiate
        }
        
        /**
         * Locates a boolean property from the system properties. If
         * it is not found, values provided as parameter are accepted.
         * @param setting which default should be found
         * @param defaultValue which will be used if no default
         * is configured for the setting
         * @return default value for the setting
         */
        public static boolean get(String setting, boolean defaultValue) {
            // Every call fetches TVCSystem.getInstance() again and builds the key with
            // sysproperty. For example, get("Popup Modal", true) asks for
            // tvc.core.setting.default.Popup Modal and returns true when TVCSystem supplies
            // nothing else.
            return TVCSystem.getInstance().getBooleanProperty(sysproperty(setting), defaultValue);
        }
        
        /**
         * Locates an integer property from the system properties.
         * If it is not found, values provided as parameter are
         * accepted.
         * @param setting which default should be found
         * @param defaultValue which will be used if no default
         * is configured for the setting
         * @return default value for the setting
         */
        public static int get(String setting, int defaultValue) {
            // This works the same way as the boolean overload but asks for an integer. For
            // example, get("Window Width", 700) reads tvc.core.setting.default.Window Width.
            return TVCSystem.getInstance().getIntegerProperty(sysproperty(setting), defaultValue);
        }
        
        /**
         * Locates a float property from the system properties.
         * If it is not found, values provided as parameter are
         * accepted.
         * @param setting which default should be found
         * @param defaultValue which will be used if no default
         * is configured for the setting
         * @return default value for the setting
         */
        public static float get(String setting, float defaultValue) {
            // This is the float counterpart of the other two overloads; it uses the same key
            // scheme and passes the fallback straight to getFloatProperty.
            return TVCSystem.getInstance().getFloatProperty(sysproperty(setting), defaultValue);
        }
        
        /**
         * Locates the default configured for a string setting if
         * it really is present, if not this will return null.
         * @param setting which default should be found
         * @return default value configured for the setting
         */
        public static String get(String setting) {
            // The null argument can only bind to the String overload, because boolean, int and
            // float parameters are primitives and cannot accept null. This call therefore goes
            // through get(String, String) and then through get(String, String, boolean) with
            // empty=false.
            return Defaults.get(setting, null);
        }
        
        /**
         * Locates the default configured for a string setting;
         * empty values are returned as null. This is a helper method,
         * same purpose as <code>Defaults.get(setting, defaultValue, false)</code>.
         * @param setting which default should be found
         * @param defaultValue which will be used if no default
         *      is configured for the setting
         * @return default value configured for the setting
         */
        public static String get(String setting, String defaultValue) {
            // Because this passes empty=false, blank values are turned into null. This also
            // applies to the fallback itself, so get("X", "") returns null when nothing is
            // configured.
            return Defaults.get(setting, defaultValue, false);
        }
        
        /**
         * Locates the default configured for a string setting and
         * if the value is empty, a boolean flag can be used to
         * handle special output.
         * @param setting which default should be found
         * @param defaultValue which will be used if no default
         * is configured for the setting
         * @param empty flag telling if empty values are allowed
         * @return default value configured for the setting
         */
        public static String get(String setting, String defaultValue, boolean empty) {
            // The value here is either the configured property or defaultValue, as returned by
            // TVCSystem. The blank check below is applied afterwards to whichever one comes back.
            String value = TVCSystem.getInstance().getProperty(sysproperty(setting), defaultValue);
            // Only when empty is false are blank strings turned into null. With empty=true, a
            // configured "   " is returned unchanged as "   ".
            if(empty == false) {
                // This covers both the empty string and whitespace-only text. For example, a value
                // of "  " becomes null here, while " a " is kept as it is.
                if(StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                    value = null;
                }
            }
            // The result is never blank when empty is false: it is either null or a string with at
            // least one non-whitespace character.
            return value;
        }
        
        /**
         * Builds the name of the system property holding a custom
         * default for the setting.
         * @param setting name of the setting
         * @return name of the system property
         */
        private static String sysproperty(String setting) {
            // The setting name is inserted verbatim, spaces and case included, so "Window Height"
            // gives tvc.core.setting.default.Window Height. A null setting gives
            // tvc.core.setting.default.null, because %s formats null as the word null.
            return String.format("tvc.core.setting.default.%s", setting);
        }
        
    }
    
}
