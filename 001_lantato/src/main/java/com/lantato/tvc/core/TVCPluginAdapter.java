package com.lantato.tvc.core;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.net.URL;

/**
 * Base TVC plugin implementation. This class makes it easier for plugins to comply with the lifecycle and
 * do common tasks.
 * 
 */
public abstract class TVCPluginAdapter implements TVCPluginWithLifecycle
{
  /**
   * Sets up a default console logger for this plugin. The logger's name is the current-class's package and
   * the level is DEBUG or ERROR depending on if TVC is running in development mode.
   */
  protected void setupLogger() 
  {
    setupLogger(null, null, null);    
  }
  
  /**
   * Sets up a console logger for this plugin. The logger's name is unless set explicitly the current-class's package and
   * the level is DEBUG or ERROR depending on if TVC is running in development mode.
   * 
   * @param logFormat the logging format or <code>null</code> to use plugin name
   * @param loggerName the logger name or <code>null</code> to use plugin package 
   * @param defaultLevel the default logging level or <code>null</code> to use the mode-dependent level
   */
  protected void setupLogger(String logFormat, String loggerName, Level defaultLevel) 
  {
    // Blank or null falls back to the package of the concrete subclass, so loggers of the plugin's
    // classes inherit this setup.
    if(StringUtils.isOnlyWhitespaceOrEmpty(loggerName)) {
      loggerName = this.getClass().getPackage().getName();
    }
    if(StringUtils.isOnlyWhitespaceOrEmpty(logFormat)) {
      String name = getName();
      // If getName() is blank, the simple class name is used, e.g. "com.x.MyPlugin" gives
      // "[MyPlugin]".
      if(StringUtils.isOnlyWhitespaceOrEmpty(name)) {
        name = this.getClass().getName();
        int dotPos = name.lastIndexOf(".");
        if(dotPos != -1) {
          name = name.substring(dotPos + 1);
        }
      }
      logFormat = "[" + name + "] [%t]%x %5p %d{HH:mm:ss,SSS} (%F:%L) - %m%n";
    }
    
    // Each call adds another console appender, so calling this twice for the same logger prints
    // every message twice.
    TVCLogManager.addConsoleAppender(loggerName, logFormat);
    
    if(defaultLevel == null) {
      // Outside development mode the default is ERROR.
      if(TVCSystem.getInstance().isDevelopmentMode()) {
        defaultLevel = Level.DEBUG;
      }
      else {
        defaultLevel = Level.ERROR;
      }
    }
    final Logger logger = Logger.getLogger(loggerName);
    logger.setLevel(defaultLevel);
  }
  
  public abstract String getName();

  public String getDisplayName()
  {
    return getName();
  }
  
  public String getDescription()
  {
    return null;
  }

  public URL getActionConfigURL()
  {
    return null;
  }

  public URL getAjaxConfigURL()
  {
    return null;
  }
  
  public URL getTypeMappingsURL()
  {
    return null;
  }

  public String getStringResourceName()
  {
    return null;
  }
  
  /**
   * Gets the URL to the plugin-specific theme configuration file.
   * 
   * @return the URL to the theme config file, or null if not used.
   */
  public URL getThemeConfigURL()
  {
    return null;
  }

  public void init()
  {
    // init as default nothing
  }

  public void destroy()
  {
    // destroy as default nothing
  }
  
}
