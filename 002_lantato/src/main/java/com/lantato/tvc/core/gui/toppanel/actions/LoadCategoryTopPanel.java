/*
 * Builds a top panel for a business object and the tab set shown beneath it, then forwards to the
 * "view" mapping. execute creates and binds the panel, adds the forms its controls name, and picks
 * a tab menu: the panel's own, or one found from the object's type. It then builds the Tabs with
 * getTabs and stores the tabs, the object's state texts, its title and a version flag as request
 * attributes for the page. getTabs turns each command or submenu of the menu into a tab and
 * applies the requested and remembered selection. When the menu was found from the type, it also
 * puts a tab for the object itself first. Several methods read the object's type, name, revision,
 * state and policy through SELECTS and pick the values by position.
 */
package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.CategoryMenuUtils;
import com.lantato.tvc.core.db.aef.naming.PolicyInfo;
import com.lantato.tvc.core.db.menubar.impl.MxComponentLoaderImpl;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.DefBasedComponent;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.actions.MenuBasedTabPageAction;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.TopPanelFactory;
import com.lantato.tvc.core.gui.toppanel.definition.ControlDef;
import com.lantato.tvc.core.gui.toppanel.definition.FormControl;
import com.lantato.tvc.core.gui.toppanel.definition.TopPanelDef;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.i18n.MultilingualText;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadCategoryTopPanel extends MenuBasedTabPageAction
{
    private static final Logger logger = Logger.getLogger(LoadCategoryTopPanel.class);
    /**
     * Read once when the class loads; a "rememberSelectedTab" request parameter overrides it in
     * getTabs.
     */
    private static final boolean REMEMBER_SELECTED_TAB_DEFAULT = TVCSystem.getInstance().getBooleanProperty("tvc.core.gui.tabPage.rememberSelection", true);
    private static final String TAB_PAGE_SELECTED_TAB_PARAM = "selectedTab";
    private static final String OBJECT_TAB_ID = "objectTabId";
    public static final String IS_2014X_OR_LATER = "is2014xOrLater";
    /**
     * Results are read by index, so the order fixes the meaning: 0 type, 1 name, 2 revision, 3
     * current state, 4 policy.
     */
    private static final Statement [] SELECTS = {Statement.TYPE, Statement.NAME, Statement.REVISION, Statement.CURRENT, Statement.POLICY};

    @Override
    public ActionForward execute
        (
         TxContext           txc,
         ActionMapping       mapping,
         ActionForm          form,
         HttpServletRequest  request,
         HttpServletResponse response
         )
        throws Exception
    {
        String name     = request.getParameter("panel");
        String objectId = request.getParameter("objectId");

    	objectId = StringUtils.trim(objectId);
        
        if ( logger.isDebugEnabled() ) {
            logger.debug(String.format("About to load top panel '%s' for object '%s'", name, objectId));
        }
        
        TopPanel topPanel = TopPanelFactory
            .getInstance()
            .create(name, objectId, RequestUtils.newEnv(request, response));
        // The panel is validated and bound to the request before any form is added to it below.
        topPanel.validate();
        topPanel.bind(request);
        
        TopPanelDef def = TopPanelFactory.getInstance().getPanelDef(name);
        List<ControlDef> controls = def.getControls();
        // A non-form control adds a form only when its href has a "form" parameter, and then only
        // the first value. For example, "page.jsp?form=A" adds form A. Each such match overwrites
        // the "form" attribute, so the last one wins. The first FormControl adds its form and ends
        // the loop, so controls after it are not looked at.
        for (ControlDef cd : controls) {
        	if(!(cd instanceof FormControl) ){
            	String href = cd.getHref();
            	String[] forms = (String[]) URLUtils.parseParameters(href).get("form");
            	if (forms != null && forms.length > 0) {
            		TopPanelForm topPanelForm = topPanel.addForm(forms[0]);
            		topPanelForm.validate();
            		request.setAttribute("form", forms[0]);
            	}
        	}else{
        		FormControl fc = (FormControl) cd;
        		TopPanelForm topPanelForm = topPanel.addForm(fc.getForm());
        		topPanelForm.validate();
        		request.setAttribute("form", fc.getForm());
        		break;
        	}
        }
        ActionForward forward = mapping.findForward("view");

        String tabMenu = topPanel.getTabMenu();
        /**
         * If no tab menu is defined in the top panel definition, the category menu of the object type is used
         */
        boolean includeObjectMenu = false;
        
        
        // With no tab menu on the panel, the menu comes from the object's type, and the object's
        // own tab is prepended later in getTabs.
        if (tabMenu == null) {
            tabMenu = getMenu(request);
            includeObjectMenu = true;
        }
        
        // Also catches getMenu returning null when no menu for the type or the types it is derived
        // from can be loaded.
        if (StringUtils.isBlank(tabMenu)) {
            throw new TVCException("Missing parameter: menu");
        }

        Tabs tabs = getTabs(request, tabMenu, includeObjectMenu);
        
        addStatusAndTitle(request, objectId);
        
        request.setAttribute("tabsFromMenu", tabs);
		request.setAttribute(IS_2014X_OR_LATER, MxVersion.isV6R2014xOrLater());
        return forward;
    }

    /**
     * Rebuilds a query string from every request parameter except "menu", "targetPage" and
     * "categoryTreeName". A parameter with several values adds one pair per value. Returns null
     * when nothing is left.
     */
    protected String getAdditionalParameters(HttpServletRequest request)
    {
        StringBuilder params = null;

        Enumeration<String> e = RequestUtils.getParameterNames(request);
        while (e.hasMoreElements()) {
            String name = e.nextElement();

            if (name.equals("menu") || name.equals("targetPage") 
            		|| name.equals("categoryTreeName")) {
                continue;
            }

            String[] value = RequestUtils.getParameterValues(request, name);
            for (String element : value) {
                if (params == null) {
                    params = new StringBuilder();
                }
                URLUtils.addParam(params, name, element);
            }
        }

        // The first character of the built string is dropped. With a leading separator, "&a=1&b=2"
        // becomes "a=1&b=2".
        String additionalParams = params != null && params.length() > 0 ? params.substring(1) : null;

        return additionalParams;
    }

    /**
     * Returns the menu for the object supplied in the request (using the type of the object)
     */
    protected String getMenu(HttpServletRequest request) throws TVCException
    {
        String objectId  = RequestUtils.getObjectId(request);
        
        objectId = StringUtils.trim(objectId);

        Environment env = RequestUtils.newEnv(request);
        if (objectId != null) {
			env.setObjectId(objectId);
		}

        // Only the type (index 0) is used here; the other selected values are ignored.
        String[] selects = BusinessObjectUtils.select(objectId, SELECTS);
        return getCategoryMenu(selects[0],env);
    }
    
    /**
     * Returns the first loadable menu named after the symbolic name of the type, or of the types it is derived from,
     * or null if there is none
     */
    protected String getCategoryMenu(String type, Environment env) throws TVCException
    {
    	 TypeInfo typeInfo = TypeInfo.getInstance(type);
    	 String menu  = typeInfo.getSymbolicName();
    	 ComponentFactoryImpl.Loader componentLoader = new MxComponentLoaderImpl();
    	 // The lookup tries the type's own symbolic name first. It then tries the name of each
    	 // type returned by getDerived, in turn, and stops at the first one the loader can load.
    	 // For example, if type X has no loadable menu but the type it derives from does, that
    	 // type's name is returned.
    	 if (componentLoader.canLoadMenu(menu)){
    		 return menu;
    		 }else{
    			 while(typeInfo.getDerived()!=null){
    				 menu = typeInfo.getDerived().getSymbolicName();
    		    	 if (componentLoader.canLoadMenu(menu)){
    		    		 return menu;
    		    		 }else{
    		    			 typeInfo = typeInfo.getDerived();
    		    			 }    				 
    			 }
    		 }
    	 return null;
    }

    protected Tab getObjectTab(HttpServletRequest request, String objectId, String label, Menu menu, String additionalParameters)
    {
        String href = menu.getHref();

        StringBuilder url = new StringBuilder();
        // A single leading "../" is removed, so "../page.jsp" becomes "page.jsp".
        if (href.startsWith("../")) {
            href = href.substring(3);
        }
        url.append(href);
        // Parameters are added only when present and when the href is not JavaScript. The
        // separator depends on whether the href already has a query. For example, "a.jsp" plus
        // "x=1" gives "a.jsp?x=1", and "a.jsp?y=2" gives "a.jsp?y=2&x=1".
        if (!StringUtils.isOnlyWhitespaceOrEmpty(additionalParameters) && !URLUtils.isJavascript(href)) {
            if (href.indexOf('?') == -1) {
                url.append('?');
            }
            else {
                url.append('&');
            }
            
            url.append(additionalParameters);
        }

        Tab tab = new Tab();
        // The fixed id lets the tab tracker keep this tab's selection and visibility under one
        // key, whatever the object.
        tab.setId(OBJECT_TAB_ID);
        tab.setName(menu.getId());
        tab.setHref(url.toString());
        tab.setLabel(label);
        tab.setAlt(label);
        // Settings are copied only when the menu is built from a definition.
        if (menu instanceof DefBasedComponent) {
            tab.setSettings(((DefBasedComponent) menu).getDef().getSettings());
        }

        return tab;
    }
    
    protected Tabs getTabs(HttpServletRequest request, String menuName, boolean includeObjectMenu) throws TVCException
    {
    	
        String additionalParameters = getAdditionalParameters(request);

        // A request parameter overrides the configured default for this call only.
        boolean rememberSelectedTab = RequestUtils.getParameterAsBoolean(request, "rememberSelectedTab", REMEMBER_SELECTED_TAB_DEFAULT);
    	String selectedTab = RequestUtils.getParameter(request, TAB_PAGE_SELECTED_TAB_PARAM);

        String objectId  = RequestUtils.getObjectId(request);
        Environment env = RequestUtils.newEnv(request);

        if (objectId != null) {
            /**
             * Removes white spaces at the end of the object id
             */
            objectId = StringUtils.trim(objectId);
			env.setObjectId(objectId);
		}

        // Name (1) and revision (2) are used later for the object tab's label.
        String[] selects = BusinessObjectUtils.select(objectId, SELECTS);
        
        

        if ( logger.isDebugEnabled() ) {
            logger.debug("About to load tabs from menu: " + menuName);
        }

        ComponentFactory f = ComponentFactory.getInstance();
        Menu menu = f.loadMenu(menuName, env);

        Tabs tabs = new Tabs();
        tabs.setId(menuName);
        
		Menu categoryMenu = CategoryMenuUtils.getCategoryMenu(request);
		com.lantato.tvc.core.gui.menubar.MenuBar inserttedMenu = CategoryMenuUtils.insertMenu(null, categoryMenu);
		tabs.setMenuBar(inserttedMenu);

		
		TabTracker tracker = TabTracker.getInstance();
		
        // Only commands and submenus become tabs; other child components are skipped.
        Iterator<Component> itr = menu.getChildComponents();
        while (itr.hasNext()) {
            Component c = itr.next();
            if (c instanceof Command) {
                add(request, tracker, tabs, rememberSelectedTab, (Command) c, objectId, additionalParameters);
            }
            else if (c instanceof Menu) {
                 add(request, tracker, tabs, rememberSelectedTab, (Menu) c, objectId, additionalParameters);
            }
        }
        
        // An explicit "selectedTab" parameter overrides any earlier selection. Labels are matched
        // without regard to case, and every other tab is deselected, so a label with no match
        // leaves no tab selected.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(selectedTab)) {
        	for (Tab tab : tabs) {
        		if (tab.getLabel().equalsIgnoreCase(selectedTab)) {
					tab.setSelected(true);
				}else {
					tab.setSelected(false);
				}
			}
        }
        
        // A hidden tab cannot stay selected.
        for (Tab tab : tabs) {
        	if (!tab.isVisible() && tab.isSelected()) {
        		tab.setSelected(false);
        	}
        }
        
      // Reordering runs before the object tab is inserted, so the object tab always stays at index
      // 0.
      reorder(tabs, tracker);

        if (includeObjectMenu) {
            // The label is the name and revision joined by a space. The tab is selected only when
            // remembering is on and the tracker has it marked selected.
            Tab tab = getObjectTab(request, objectId, selects[1] + " " + selects[2], menu, additionalParameters);
            tab.setSelected(rememberSelectedTab && tracker.isSelected(tabs.getId(), tab.getId()));
            tab.setVisible(tracker.isVisible(tabs.getId(), tab.getId()));
            tabs.addTab(tab, 0);
        }

        return tabs;
    }
    
    /**
     * Sets request attributes for the localized current, next and previous state names and for the
     * title. If the select fails, it logs and returns without setting any. If the policy lookup
     * fails, the state list stays empty, so the next and previous state names stay "".
     */
    protected void addStatusAndTitle (HttpServletRequest request, String objectId)
    {
    	String[] selects = new String[0];
        String current[] = new String[0];
        try {
            selects = BusinessObjectUtils.select(objectId, SELECTS);
        } catch (TVCException e1) {
        	logger.error(e1);
        	return;
        }
        String currentState = selects[3];
        String policy = selects[4];
        
        PolicyInfo policyInfo;
        try {
            policyInfo = PolicyInfo.getInstance(policy);
            current = policyInfo.getStateNames();
            
        } catch (TVCException e) {
            logger.error(e);
        }
        int i=0;
        
        String next = "";
        String last = "";
        
        // With states [A, B, C], a current state of B gives previous A and next C. A current state
        // of C, the last one, gives next C itself. A state not in the list leaves previous as C
        // and next as "".
        for (i = 0; i < current.length; i++) {
            String state = current[i];
            if (currentState.equals(state)) {
                if(i+1 < current.length) {
                    next = current[i+1];
                } else {
                    next = currentState;
                }
                break;
            } else {
                last = state;
            }
        }
    	MultilingualText currentLocalized = AEFUtils.getLocalizedStateText(policy, currentState);
    	MultilingualText nextStateLocalized = AEFUtils.getLocalizedStateText(policy, next);
    	MultilingualText lastStateLocalized = AEFUtils.getLocalizedStateText(policy, last);
    		
        request.setAttribute("current", currentLocalized.getText());
        request.setAttribute("nextState", nextStateLocalized.getText());
        request.setAttribute("previousState", lastStateLocalized.getText());
        // The title is the object's name (index 1).
        request.setAttribute("title", selects[1]);
    }
}
