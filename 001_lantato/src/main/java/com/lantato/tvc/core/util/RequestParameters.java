/*
 * Declares a flat set of String constants whose values are short request keys such as "objectId",
 * "relId" or "row"; the interface has no behaviour and is used only by referring to its constants.
 * Each value is a compile-time constant, so it is copied into every class that references it, and
 * a changed literal reaches those classes only after they are rebuilt. Keys match as exact Java
 * strings, so case matters: "Export", "PrinterFriendly" and the Submit and Cancel keys start with
 * a capital letter, while most others are camelCase.
 */
package com.lantato.tvc.core.util;

public interface RequestParameters {
	/**
	 * The key sent on the request is the literal "emxTableRowId", not a word derived from the
	 * constant name, so code that reads the raw request must use this value.
	 */
	public static final String	AEF_BUSREL_PARAM				= "emxTableRowId";
	public static final String	AEF_SUITE_DIR_PARAM				= "emxSuiteDirectory";
	public static final String	AEF_SUITE_DIR_NEW_PARAM			= "SuiteDirectory";
	public static final String	AEF_SUITE_KEY_PARAM				= "suiteKey";
	public static final String	AEF_STRING_RESOURCE_FILE_ID_PARAM = "StringResourceFileId";
	
	public static final String	HELP_MARKER						= "HelpMarker";
	public static final String	ACTIONBAR_NAME_PARAM			= "actionBarName";
	public static final String	CLASS_NAME_PARAM				= "className";
	
	public static final String	TARGET_PAGE_PARAM				= "targetPage";	
	public static final String	TARGET_FORWARD_PARAM			= "targetForward";
	/**
	 * The value is abbreviated to "targetWin", unlike the two target keys above.
	 */
	public static final String	TARGET_WINDOW_PARAM				= "targetWin";
		
	/**
	 * "object" and "originObject" are separate keys, so a request can carry both names at once;
	 * the same holds for "objectId" and "originObjectId" below.
	 */
	public static final String	OBJECT_NAME_PARAM				= "object";
	public static final String  ORIGIN_OBJECT_NAME_PARAM        = "originObject";
	public static final String	PARENT_OBJECT_ID_PARAM			= "parentOID";
	public static final String	OBJECT_ID_PARAM					= "objectId";
	public static final String  ORIGIN_OBJECT_ID_PARAM          = "originObjectId";
	
	/**
	 * Relationship id and relationship type use unrelated keys: "relId" here and "relationship"
	 * further down.
	 */
	public static final String	RELATIONSHIP_ID_PARAM			= "relId";
	/**
	 * Row and column indexes travel under the short keys "row" and "col", while column names use
	 * "colName" and "colNames".
	 */
	public static final String	ROWINDEX_PARAM					= "row";
	public static final String	COLUMNINDEX_PARAM				= "col";			
	public static final String	COLUMNNAME_PARAM				= "colName";
	public static final String	COLUMNNAMES_PARAM				= "colNames";
	public static final String	ASCENDING_PARAM					= "asc";	
	public static final String	ROLE_NAME_PARAM 				= "role";				
	public static final String	FILTER_NAME_PARAM 				= "filter";				
	public static final String	SYSTEM_TABLE_NAME_PARAM		    = "systemTable";
	public static final String	VIEW_NAME_PARAM					= "view";
	public static final String	CHOOSABLE_VIEW_NAMES_PARAM      = "choosableViews";

	public static final String	EDIT_FLAG_PARAM 				= "edit";
	public static final String	CELL_VALUE_PARAM 				= "cell";	
	public static final String	HTML_INPUT_FIELD_PARAM 			= "inputField";				
	
	public static final String	EXPAND_TO_PARAM 				= "expandTo";		
	
	public static final String	SET_NAME_PARAM					= "set";
	public static final String	APPEND_FLAG_PARAM				= "append";
		
	public static final String	PROGRAM_NAME_PARAM				= "program";		
	public static final String	INQUIRY_NAME_PARAM				= "inquiry";
	
	public static final String	ARGUMENT_NAME_PARAM				= "argName";		
	public static final String	ARGUMENT_VALUE_PARAM			= "argValue";
					
	public static final String	RELATIONSHIP_TYPE_PARAM			= "relationship";
	public static final String	PAGE_HEADER_PARAM				= "header";
	public static final String	PAGE_SUB_HEADER_PARAM			= "subHeader";
	public static final String	USER_NAME_PARAM					= "userName";
	/**
	 * "date" is a separate key from "day", "month" and "year" below; a date sent as three parts
	 * does not fill this key.
	 */
	public static final String	DATE_PARAM						= "date";	
		
	public static final String	QUERY_NAME_PARAM				= "queryName";	
	public static final String	SEARCH_NAME_PARAM				= "searchName";	
						
	public static final String	DAY_OF_MONTH_PARAM				= "day";				
	public static final String	MONTH_PARAM						= "month";				
	public static final String	YEAR_PARAM						= "year";				
	public static final String	VISIBLE_PARAM					= "visible";
							
	public static final String	TYPE_PARAM						= "type";					
	public static final String	POLICY_PARAM 					= "policy";				
	public static final String	SYMBOLIC_TYPE_PARAM				= "symbolicTypeName";		
	public static final String	NAME_PARAM 						= "name";					
	public static final String	REVISION_PARAM 					= "revision";				
	public static final String	DESCRIPTION_PARAM 				= "description";			
	public static final String	VAULT_PARAM 					= "vault";				
	public static final String	OWNER_PARAM 					= "owner";				
	public static final String	WHERE_PARAM						= "where";
	public static final String	RELATIONSHIP_WHERE_PARAM		= "relationshipWhere";
	public static final String  OBJECT_WHERE_PARAM              = "objectWhere";
	public static final String  LIMIT_PARAM                     = "limit";
	public static final String	SELECTION_PARAM					= "selection";
	public static final String	JSTREEID_PARAM					= "jsTreeID";
	public static final String	MODE_PARAM						= "mode";
	public static final String	LEVELS_PARAM					= "levels";
	public static final String	ATTRIBUTE_PARAM					= "attribute";
	public static final String	BEAN_PARAM						= "bean";
	
	public static final String  LOADER_PARAM					= "loader";
	public static final String  DATA_ID_PARAM					= "dataId";	
	/**
	 * "page", "pagination", "paginationOn", "paginationSize" and the later "pageSize" are five
	 * distinct keys; setting one does not set another.
	 */
	public static final String	PAGE_PARAM						= "page";
	public static final String	PAGINATION_PARAM				= "pagination";
	public static final String	PAGINATION_ON_PARAM				= "paginationOn";
	public static final String	PAGINATION_SIZE_PARAM			= "paginationSize";
	public static final String	PAGINATION_THRESHOLD_PARAM		= "paginationThreshold";
	public static final String	COUNTER_PARAM					= "counter";
	public static final String	NEW_VALUE_PARAM					= "newValue";
	
	public static final String	STYLESHEET_NAME_PARAM 			= "styleSheet";
	/**
	 * OUTPUT_FORMAT_PARAM and FORMAT_PARAM both hold "format", so both names address the same
	 * request key.
	 */
	public static final String	OUTPUT_FORMAT_PARAM 			= "format";
	
	/**
	 * The value "gothere" is all lower case, as is "applyto" below; a camelCase spelling would not
	 * match.
	 */
	public static final String	GO_THERE_PARAM 					= "gothere";
	public static final String  INSTANTIATE_PARAM				= "instantiate";

	public static final String	SHOWHIDDENTYPES_PARAM			= "showHiddenTypes";
	public static final String 	SELECTSTMT_PARAM            	= "select";

	public static final String	CALLBACK_PARAM  	            = "callback";            
	public static final String	DIALOG_MODE_PARAM  	            = "dialogMode";          
	public static final String	TIME_STAMP_PARAM	            = "timeStamp";           
	public static final String	TOOLBAR_PARAM	                = "toolBar";             
	public static final String	PAGECONFIG_PARAM                = "pageConfig";             
	/**
	 * Lower-case "applyto", so "applyTo" is a different key.
	 */
	public static final String	APPLY_TO_PARAM	                = "applyto";         
	public static final String	PRINTER_FRIENDLY_PARAM 	        = "PrinterFriendly";      
	public static final String	INITIAL_EXPAND_MODE_PARAM	    = "initialExpandMode";         
	public static final String	EXPAND_PROGRAM_PARAM	        = "expandProgram";        
	/**
	 * Capitalised "Export"; "export" would not match this key.
	 */
	public static final String	EXPORT_PARAM                    = "Export";

	public static final String	ADD_TO_COLLECTION_PARAM			= "addToCollection";
	public static final String	MANAGE_COLLECTIONS_PARAM		= "manageCollections";
	
	public static final String	NAVIGATION_BUTTONS_POSITION		= "navigationButtonPosition";
	
	public final static String  STRUCTURE_GUI                   = "structureGUI";	
	
	/**
	 * The submit and cancel keys from here to CANCEL_TARGET all start with a capital letter.
	 */
	public static final String	SUBMIT_URL		                = "SubmitURL";
	public static final String	SUBMIT_LABEL	                = "SubmitLabel";	
	public static final String	SUBMIT_TARGET	                = "SubmitTarget";		
	public static final String	SUBMIT_IMAGE	                = "SubmitImage";		
	public static final String	SUBMIT_ROW_SELECT               = "SubmitRowSelect";		
	public static final String	SUBMIT_CONFIRM	                = "SubmitConfirm";		
	
	public static final String	CANCEL_BUTTON                   = "CancelButton";		
	public static final String	CANCEL_LABEL	                = "CancelLabel";		
	public static final String	CANCEL_IMAGE	                = "CancelImage";	
	public static final String	CANCEL_URL		                = "CancelURL";		
	public static final String	CANCEL_TARGET	                = "CancelTarget";

	public static final String	EXPAND_ALLOWED  	            = "expandAllowed"; 
	
	public static final String  TABLE_LAYOUT                    = "tableLayout";
	public static final String  HEADER_REPEAT_INTERVAL          = "headerRepeatInterval";
	
	public static final String  PRODUCER                        = "producer";
	
	public static final String  SELECTION_BEHAVIOR              = "selectionBehavior";
	/**
	 * The name ends in ENABLED but the key is just "selectionTracking".
	 */
	public static final String  SELECTION_TRACKING_ENABLED      = "selectionTracking";

	public static final String  CELL_EDITOR                     = "cellEditor";
	public static final String  ENTRY_PROCESSOR                 = "entryProcessor";

    /**
     * Marked deprecated, but it still holds "guiBeanInfo" and can still be referenced.
     */
    @Deprecated
    public static final String  GUIBEAN_INFO                    = "guiBeanInfo";

    /**
     * The values are shortened forms of the names: "SubmitProgress" and, two lines down,
     * "SubmitPrevDblClick".
     */
    public static final String SUBMIT_SHOW_PROGRESS             = "SubmitProgress";
    public static final String SUBMIT_PROGRESS_MESSAGE          = "SubmitProgressMessage";
    public static final String SUBMIT_DOUBLE_CLICK_PREVENTION   = "SubmitPrevDblClick";

    public static final String REUSE_OBJECT                     = "reuseObject";
    
    public static final String PAGESIZE_PARAM					= "pageSize";
    public static final String PAGEORIENTATION_PARAM			= "pageOrientation";
    public static final String DIRECTION_PARAM  = "direction";

    /**
     * Values are shortened to an "eval" prefix here, while EVALUATE_EXPANDABLE_NODES below spells
     * out "evaluateExpandableNodes".
     */
    public static final String EVALUATE_VISIBLE_COLUMNS = "evalVisibleColumns";
    public static final String EVALUATE_CURRENT_PAGE = "evalCurrentPage";
    
    public static final String LAZY_LOAD_PARAM = "lazyLoad";

    public static final String TRANSLATE_FILTERS_TO_MQL = "translateFiltersToMQL";
    
    public static final String COLLAPSE_ON_FILTERCHANGE = "collapseOnFilterChange";

    public static final String TABLE_RENDERER = "tableRenderer";
    
    public static final String TABLE_LINK_FACTORY = "tableLinkFactory";
    
    /**
     * "portalMode" is a different key from "portal" (PORTAL_PARAM) further down.
     */
    public static final String PORTAL_MODE = "portalMode";
    
    public static final String SIDEPANEL_MODE = "sidePanelMode";

    public static final String ESCAPE_HEADER = "escapeHeader";
    
    public static final String ESCAPE_SUBHEADER = "escapeSubHeader";
    
    public static final String VIEW_FACTORY = "viewFactory";

    public static final String TABLE_FACTORY = "tableFactory";
    
    public static final String CONTEXT_MENU = "contextMenu";
    
    public static final String MENU_NAME_PARAM = "menu";
    
    public static final String VALUE_INDEX_PARAM = "valueIndex";
    
    public static final String TABLE_CALCULATION_FILTER = "tableCalculationFilter";
    
    public static final String HELP_URL = "helpURL";
    
    public static final String ADD_ROW_PARAM = "addRow";
    public static final String PROFILE_PARAM = "profile";
    public static final String DELETE_PARAM = "delete";
    public static final String FORMAT_PARAM = "format";
    public static final String FILE_PARAM = "file";
    public static final String LOCK_PARAM = "lock";
    public static final String DATASET_PARAM = "dataset";
    
    /**
     * The key is "categoryTreeName", which differs from the constant name.
     */
    public static final String CATEGORY_MENU_PARAM = "categoryTreeName";
    
    /**
     * A disabling flag: the key is named "disableCategoryMenu", not an enabling name.
     */
    public static final String CATEGORY_MENU_DISABLED_PARAM = "disableCategoryMenu";
    
    public static final String EXPAND_ROW_PARAM = "expandRow";
    
    public static final String PORTAL_PARAM = "portal";
    public static final String IMAGE_NAME = "imageName";
    public static final String IMAGE_FORMAT = "imageFormat";
    public static final String IMAGE_HANDLER = "imageHandler";
    public static final String IMAGE_URL = "imageUrl";
    public static final String IMAGE_RELATED_IMAGE_EXPRESSION = "relatedImageExpression";
    
    public static final String EVALUATE_EXPANDABLE_NODES = "evaluateExpandableNodes";
    
    public static final String LOGIN_MODE = "loginMode";
    /**
     * The login destination travels under "destUrl".
     */
    public static final String LOGIN_DEST_URL = "destUrl";

    /**
     * "final static" here means the same as "static final" elsewhere; the order of modifiers does
     * not matter.
     */
    public final static String  FCS                    = "fcs";
    
    public final static String  PREVIEW_ANNOTATION     = "previewAnnotation";
    public final static String DATA_GROUP_COMPARATOR    = "dataGroupComparator";
}
