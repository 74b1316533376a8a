package com.lantato.tvc.core.gui.tabpage.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.macro.BusinessObjectMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.aef.misc.CategoryMenuUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.ComponentFactory;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.impl.def.DefBasedComponent;
import com.lantato.tvc.core.gui.tabpage.Tab;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.TabsPageRenderer;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MenuBasedTabPageAction extends NewTxAction
{
    private static final Logger logger = Logger.getLogger(MenuBasedTabPageAction.class);
    
	private static final boolean REMEMBER_SELECTED_TAB_DEFAULT = TVCSystem.getInstance().getBooleanProperty("tvc.core.gui.tabPage.rememberSelection", true);
	private static final boolean MENUBASED_TABPAGE_VISIBLE = TVCSystem.getInstance().getBooleanProperty("tvc.core.gui.tabpage.visible", true);
	
	/**
	 * The request parameter naming the tab (by label) that should be selected.
	 */
	private static final String TAB_PAGE_SELECTED_TAB_PARAM = "selectedTab";

	/**
	 * The key in the request where you can find a Tabs with the tabs built from the menu.
	 * If you find a tabsKey in the request, you will need to construct your own output
	 * html [for example with the help of TabsPageRenderer.getInstance().render(..)]
	 *
	 * @see com.lantato.tvc.core.gui.tabpage.TabsPageRenderer
	 */
	public static final String KEY = "tabsFromMenu";

	private static final Map<Object,Object> MAPPINGS = loadMappings();

	/**
	 * Loads the type to menu/target page mappings from the classpath.
	 */
	private static Map<Object,Object> loadMappings()
	{
		ClassLoader cl = MenuBasedTabPageAction.class.getClassLoader();
        if (cl == null)
        {
            cl = Thread.currentThread().getContextClassLoader();
        }
        InputStream in = cl.getResourceAsStream("tvc-tabpage.mapping");
        if(in!=null)
        {
            Properties p = new Properties();
            try
            {
                p.load(in);
            }
            catch (IOException e)
            {
                logger.error(e,e);
            }
            finally
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    //No need to log
                }
            }
            return Collections.unmodifiableMap(p);
        }
        return Collections.emptyMap();
	}

	/**
	 * Creates an instaniated action with TxType.READ
	 */
	public MenuBasedTabPageAction()
	{
		this(TxType.READ);
	}

	/**
	 * Creates an instaniated action with specified TxType
	 * @param txType the TxType for the action
	 */
	protected MenuBasedTabPageAction(TxType txType)
	{
		super(txType);
	}

	@Override
    public ActionForward execute(TxContext txc, ActionMapping am, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		//Get the request parameters
		String targetPage = RequestUtils.getParameter(request,"targetPage");
		if(targetPage!=null && isInternalPage(targetPage))
		{
		    targetPage = null;
		}
		String menuName = RequestUtils.getParameter(request, "menu");
		boolean rememberSelectedTab = RequestUtils.getParameterAsBoolean(request, "rememberSelectedTab", REMEMBER_SELECTED_TAB_DEFAULT);
		String selectedTab = RequestUtils.getParameter(request,TAB_PAGE_SELECTED_TAB_PARAM);
		String objectId = RequestUtils.getObjectId(request); //In case the command we add would be protected by menus etc
		
		//Check where to read menu and target page from
		if(StringUtils.isOnlyWhitespaceOrEmpty(menuName) && !StringUtils.isOnlyWhitespaceOrEmpty(objectId))
		{
		    if(logger.isDebugEnabled())
		    {
		        logger.debug("About to resolve menu and/or target page from config [objectId="+objectId+"]");
		    }
		    TypeInfo ti = TypeInfo.getInstance(BusinessObjectUtils.select(objectId, "type"));
		    String mapping = null;
		    while(ti!=null)
		    {
		        mapping = ((String)MAPPINGS.get(ti.getSymbolicName()));
		        if(mapping!=null)
		        {
		            if(logger.isDebugEnabled())
		            {
		                logger.debug("Resolved mapping [type="+ti.getSymbolicName()+", mapping="+mapping+"]");
		            }
		            break;
		        }
		        ti = ti.getDerived();
		    }
		    if(mapping!=null)
		    {
		        String[] arr = StringUtils.split(mapping, "|");
		        if(arr!=null && arr.length>0)
		        {
		            menuName = arr[0].trim();
		            if(targetPage==null && arr.length>1)
		            {
		                targetPage = arr[1].trim(); 
		            }
		        }
		    }
		}

		//Check mandatory param
		if (StringUtils.isOnlyWhitespaceOrEmpty(menuName))
	    {
		    throw new TVCException("Missing parameter: menu");
	    }

		//Add all unpopulated parameters
		StringBuilder params = null;
		Enumeration<String> e = RequestUtils.getParameterNames(request);
		while(e.hasMoreElements())
		{
			String name = e.nextElement();
			if(!name.equals("menu") && !name.equals("targetPage") && !name.equals("categoryTreeName"))
			{
				String[] value = RequestUtils.getParameterValues(request,name);
				for(String element : value)
				{
					if(params == null)
					{
						params = new StringBuilder();
					}
					URLUtils.addParam(params, name, element);
				}
			}
		}
		String additionalParams = (params != null && params.length() > 0 ? params.substring(1) : null);

		Environment env = RequestUtils.newEnv(request);
		if(objectId != null)
		{
		    env.setObjectId(objectId);
		}

		//Load menu
		menuName = Naming.getInstance().getRealName(menuName, menuName);

		if(logger.isDebugEnabled())
		{
		    logger.debug("About to load tabs from menu: "+menuName);
		}
		Menu menu = loadMenu(menuName, env);

		//Build tabs from menu
		Tabs tabs = new Tabs();
		tabs.setId(menuName);
	    tabs.setMenuBar(CategoryMenuUtils.insertMenu(null, CategoryMenuUtils.getCategoryMenu(request))); //For including category menu

		TabTracker tracker = TabTracker.getInstance();
		Iterator<Component> itr = menu.getChildComponents();
		while(itr.hasNext())
		{
			Component c = itr.next();
			if(c instanceof Command)
			{
				add(request,tracker,tabs,rememberSelectedTab,(Command)c,objectId,additionalParams);
			}
			else if(c instanceof Menu)
			{
				add(request,tracker,tabs,rememberSelectedTab,(Menu)c,objectId,additionalParams);
			}
		}


		//If asked for a specific selected tab, use it
		if(!StringUtils.isOnlyWhitespaceOrEmpty(selectedTab))
		{
			for(Tab tab : tabs)
			{
				if(tab.getLabel().equalsIgnoreCase(selectedTab))
				{
					tab.setSelected(true);
				}
				else
				{
					tab.setSelected(false);
				}
			}
		}
		
		//Make sure no invisible tabs are selected
		for(Tab tab : tabs)
		{
		    if(!tab.isVisible() && tab.isSelected())
		    {
		        tab.setSelected(false);
		    }
		}
		
		//Sort the menu according to TabTracker (user)
		reorder(tabs,tracker);

		//Target page or built in tab renderer
		if(!StringUtils.isOnlyWhitespaceOrEmpty(targetPage))
		{
			request.setAttribute(KEY,tabs);
			//Attempt to resolve URL
			try
            {
                targetPage = AEFUtils.getResourceURL(targetPage);
            }
            catch (AEFUnavailableException ex)
            {
                //Not available, just keep original URL
            }
		    return new ActionForward(targetPage);
		}
		else
		{
		    String pageTitle = null;
		    try{
		        pageTitle = menu.getLabel();
		        if(StringUtils.isOnlyWhitespaceOrEmpty(pageTitle))
		        {
		            pageTitle = menu.getAlt(); 
		        }
            }catch (Exception ex)
            {
                if(logger.isDebugEnabled())
                {
                    logger.debug("Problem to get label/alt from menu",ex);
                }
            }
		    if(StringUtils.isOnlyWhitespaceOrEmpty(pageTitle))
		    {
		        pageTitle = "";
		    }
	        TabsPageRenderer.getInstance().render(request, response, tabs, null, pageTitle);
		}

		return null;
    }

	/**
	 * Loads the menu; a sub-menu defined inside another, which a sub-menu tab links by its name
	 * (the parent's name and its index, e.g. "tvc:menu/X.xml/3"), is taken from its parent.
	 */
	private static Menu loadMenu(String menuName, Environment env) throws TVCException
	{
		int i = menuName.lastIndexOf('/');
		if(i != -1 && StringUtils.isInteger(menuName.substring(i + 1)))
		{
			for(Component c : loadMenu(menuName.substring(0, i), env))
			{
				if(c instanceof Menu && menuName.equals(c.getName()))
				{
					return (Menu)c;
				}
			}
		}
		return ComponentFactory.getInstance().loadMenu(menuName, env);
	}

	/**
	 * Sorts the tabs in the tabs according to user settings in tab tracker.
	 *
	 * @param tabs
	 * @param tracker
	 */
	public static void reorder(Tabs tabs, TabTracker tracker)
	{
		//Set initial positions
		int index = 0;
	    Iterator<Tab> itr = tabs.getTabs();
	    while(itr.hasNext())
	    {
	    	Tab tab = itr.next();
			tab.setInitialIndex(index++);
	    }
	    boolean reordered = false;

	    //Reorder according to user preferences
		String[] order = tracker.getOrder(tabs.getId());
	    if(order != null)
	    {
		    for(int i = 0; i < order.length; i++)
		    {
		    	String tabId = order[i];
		    	Tab tab = tabs.getTabById(tabId);
		    	if(tab != null)
		    	{
		    		if(tabs.moveTab(tab,i))
		    		{
		    			reordered = true;
		    		}
		    	}
		    }
	    }
	    
	    if(reordered && logger.isDebugEnabled())
	    {
	        logger.debug("Reordered the tabs according to user prefs...");
	    }
	}

	protected void add(HttpServletRequest request, TabTracker tracker, Tabs tabs, boolean rememberSelectedTab, Menu menu, String objectId, String additionalParams)
	{
		//If menu does not have any children or does not allow access, don't show it
		if(!menu.getChildComponents().hasNext() || !menu.hasAccess())
		{
			return;
		}

		//Menu url
		StringBuilder href = new StringBuilder();
		href.append(ActionUtils.getActionURL(request,"/menuBasedTabPage"));
		URLUtils.addParam(href, "menu", menu.getName());
		if(!StringUtils.isOnlyWhitespaceOrEmpty(additionalParams))
		{
			href.append('&').append(additionalParams);
		}

		//Create and add tab
		Tab tab = new Tab();
		tab.setId(menu.getName());
		tab.setName(menu.getId());
		tab.setHref(href.toString());
		tab.setLabel(getLabel(request.getLocale(),menu,objectId));
		tab.setAlt(getAlt(request.getLocale(),menu,objectId));
		tab.setSelected(rememberSelectedTab && tracker.isSelected(tabs.getId(), tab.getId()));
		tab.setVisible(tracker.isVisible(tabs.getId(), tab.getId()));
		if(menu instanceof DefBasedComponent)
		{
			tab.setSettings(((DefBasedComponent)menu).getDef().getSettings());
		}
		tabs.addTab(tab);
	    return;
	}

	protected void add(HttpServletRequest request, TabTracker tracker, Tabs tabs, boolean rememberSelectedTab, Command c, String objectId, String additionalParams)
	{
		//Check url and parameters
		String href = c.getHref();
		if(StringUtils.isOnlyWhitespaceOrEmpty(href))
		{
			logger.warn("No href on command:"+c.getName());
			return;
		}

		//Special protection against relative paths going upwards
		//They need to be relative to /command and not this action
		if(href.startsWith("../"))
		{
			href = href.substring(3);
		}

		StringBuilder url = new StringBuilder();
		url.append(href);
		if(!StringUtils.isOnlyWhitespaceOrEmpty(additionalParams) && !URLUtils.isJavascript(href))
		{
			if(href.indexOf('?') == -1)
			{
				url.append('?');
			}
			else
			{
				url.append('&');
			}
			url.append(additionalParams);
		}

		//Create and add tab
		Tab tab = new Tab();
		tab.setId(c.getName());
		tab.setName(c.getId());
		tab.setHref(url.toString());
		tab.setLabel(getLabel(request.getLocale(),c,objectId));
		tab.setAlt(getAlt(request.getLocale(),c,objectId));
		tab.setSelected(rememberSelectedTab && tracker.isSelected(tabs.getId(), tab.getId()));
		
		//We need to check the Visible = setting depending on how this is configured
		boolean initialize = !MENUBASED_TABPAGE_VISIBLE;//Depending on how we've configured system
		if(c instanceof DefBasedComponent)
		{
			tab.setSettings(((DefBasedComponent)c).getDef().getSettings());
			tab.setFixed(((DefBasedComponent)c).getDef().isFixed());
			String visibleParam = (String)((DefBasedComponent)c).getDef().getSettings().get("Visible");
			if(visibleParam != null)
			{
				initialize = !Boolean.parseBoolean(visibleParam);//Depending on specific setting
			}
		}
		tab.setVisible(tracker.isVisible(tabs.getId(), tab.getId(),initialize));

		tabs.addTab(tab);
	}

	protected String getLabel(Locale locale, Component c, String objectId)
	{
		return resolve(c.getLabel(),locale,objectId,"(No Label)");
	}

	protected String getAlt(Locale locale, Component c, String objectId)
	{
		return resolve(c.getAlt(),locale,objectId,null);
	}

	protected String resolve(String text, Locale locale, String objectId, String defaultValue)
	{
		if(StringUtils.isOnlyWhitespaceOrEmpty(text))
		{
			return defaultValue;
		}
		if(objectId != null && text.indexOf('$') != -1)
		{
			MacroParser parser = new MacroParser();
			parser.add(new BusinessObjectMacroResolver(objectId,locale));
			text = parser.parse(text);
		}
		return text;
	}


	/**
	 * Checks if the tab should be set as selected.
	 * This can be overridden in a sub class to provide
	 * extra behavior for the tab selection.
	 *
	 * @param tracker the TabTracker for the user
	 * @param tabs
	 * @param tab
	 * @param rememberSelectedTab
	 * @return true if tab is selected
	 */
	protected boolean isSelected(TabTracker tracker, Tabs tabs, Tab tab, boolean rememberSelectedTab)
	{
		return (tracker != null && tracker.isSelected(tabs.getId(), tab.getId()));
	}
}
