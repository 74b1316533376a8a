/*
 * The core component. Its name is CORE, so the base constructor treats it as validly licensed with
 * a FULL type even when the license has no entry for it. Its struts, type-mapping and theme
 * resources are found next to this class. It has no Ajax config file; init registers its Ajax
 * services directly. init also exposes JMX beans, binds dashboard gadgets, adds script extensions
 * and can prefill the user cache.
 */
package com.lantato.tvc.core;

import com.lantato.tvc.core.db.dataset.loader.cfg.DataLoaderRuleRegistry;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.gui.autocomplete.service.AutoCompleteService;
import com.lantato.tvc.core.gui.autocomplete.service.TestService;
import com.lantato.tvc.core.gui.dashboard.GadgetRegistry;
import com.lantato.tvc.core.gui.dashboard.gadgets.FrameGadgetDef;
import com.lantato.tvc.core.gui.dashboard.gadgets.StaticHTMLGadgetDef;
import com.lantato.tvc.core.gui.imagemanager.ajax.ImageManagerService;
import com.lantato.tvc.core.gui.imagemanager.edit.annotate.ajax.ImageAnnotationService;
import com.lantato.tvc.core.gui.table.ColumnType;
import com.lantato.tvc.core.gui.tabpage.service.TabTrackerService;
import com.lantato.tvc.core.gui.toppanel.services.TopPanelService;
import com.lantato.tvc.core.jmx.TVCManagemetAgent;
import com.lantato.tvc.core.jmx.impl.Cache;
import com.lantato.tvc.core.jmx.impl.Components;
import com.lantato.tvc.core.jmx.impl.ENOVIAServerInfo;
import com.lantato.tvc.core.jmx.impl.TVC;
import com.lantato.tvc.core.script.dataset.ScriptRule;
import com.lantato.tvc.core.script.table.JSColumnHandler;
import com.lantato.tvc.core.services.mql.MQLService;
import com.lantato.tvc.core.services.user.UserService;
import com.lantato.tvc.core.services.util.AdminService;
import com.lantato.tvc.core.services.util.CalendarService;
import com.lantato.tvc.core.services.util.FileUploader;
import com.lantato.tvc.core.services.util.LogWatcherService;
import com.lantato.tvc.core.services.util.MessageService;
import com.lantato.tvc.core.services.util.TidyService;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;

import java.net.URL;

public final class TVCCore extends TVCComponentBase
{
    @Override
    public String getName()
    {
        // Returning CORE is what makes the base constructor's no-license fallback grant this
        // component a valid FULL license.
        return CORE;
    }
    
    @Override
    public String getDisplayName()
    {
        return "TVC Core";
    }
    
    @Override
    public String getDescription()
    {
        return "The core contains classes and other resources that are essential to entire TVC.";
    }
    
    @Override
    public URL getActionConfigURL()
    {
        // A relative name given to getResource resolves inside this class's package; the result is
        // null if the file is absent.
        return getClass().getResource("TVCStrutsActions.xml");
    }
    
    @Override
    public String getStringResourceName()
    {
        return "com.lantato.tvc.core.TVCStringResources";
    }

    @Override
    public URL getAjaxConfigURL()
    {
        // Null means no Ajax config file; the Ajax services are registered in init through
        // AjaxConfig instead.
        return null;
    }

    @Override
    public URL getTypeMappingsURL()
    {
        return getClass().getResource("type-mappings.properties");
    }
    
    @Override
    public URL getThemeConfigURL()
    {
        return getClass().getResource("TVCTheme.xml");
    }

    @Override
    public void init()
    {
        //********* JMX MANAGEMENT AGENT **************
        TVCManagemetAgent.expose(TVC.class);
        TVCManagemetAgent.expose(Cache.class);
        TVCManagemetAgent.expose(Components.class);
        TVCManagemetAgent.expose(ENOVIAServerInfo.class);

        //********* CORE GADGETS **********************
        GadgetRegistry.bind(FrameGadgetDef.class);
        GadgetRegistry.bind(StaticHTMLGadgetDef.class);
        
        //************ AJAX SERVICES ******************
        AjaxConfig.registerAjaxService(MQLService.class);
        AjaxConfig.registerAjaxService(TidyService.class);
        AjaxConfig.registerAjaxService(AdminService.class);
        AjaxConfig.registerAjaxService(LogWatcherService.class);
        AjaxConfig.registerAjaxService(MessageService.class);
        AjaxConfig.registerAjaxService(CalendarService.class);
        AjaxConfig.registerAjaxService(TopPanelService.class);
        AjaxConfig.registerAjaxService(TabTrackerService.class);
        AjaxConfig.registerAjaxService(AutoCompleteService.class);
        AjaxConfig.registerAjaxService(UserService.class);
        AjaxConfig.registerAjaxService(FileUploader.class);
        AjaxConfig.registerAjaxService(TestService.class);
        AjaxConfig.registerAjaxService(ImageManagerService.class);
        AjaxConfig.registerAjaxService(ImageAnnotationService.class);

        //************ EXTENSIONS *********************
        ColumnType.register("script", new JSColumnHandler());
        DataLoaderRuleRegistry.getInstance().register("Script",new ScriptRule());

        //*********** CACHE ******************
        if(TVCSystem.getInstance().getBooleanProperty("tvc.core.cache.fillUserCacheOnStartup",false))
        {
            try
            {
                PersonInfo.getAllPersonInfos(); // Prefill user cache
            }
            catch (TVCException e)
            {
                // A TVCException here is logged as a warning and startup continues; other
                // exceptions are not caught.
                TVCLogManager.getSystemLogger().warn("Unable to pre-fill user cache",e);
            }
        }
    }
}
