package com.lantato.tvc.core;

import java.net.URL;

/**
 * Base interface for all TVC plugins.<br/>
 * Note: {@link TVCPluginWithLifecycle} must be implemented if plugin-specific
 * lifecycle events are necessary.
 * 
 * @see TVCPluginWithLifecycle
 */
public interface TVCPlugin
{
  /**
   * Get the generic name of the plugin. This does not need to be unique nor descriptive 
   * for changing its functionality. It is mainly used internally when, for example, getting
   * the plugin's action-mapping. 
   * 
   * @return the plugin's name
   */
  String getName();

  /**
   * Get the display-name of the plugin.
   * 
   * @return the displayName
   * @see #getName()
   */
  String getDisplayName();

  /**
   * Get a short description of this plugin.
   * 
   * @return a short description or null.
   */
  String getDescription();

  /**
   * Get the optional plugin struts-config URL.
   * 
   * @return the URL or null if not used.
   */
  URL getActionConfigURL();

  /**
   * Gets the optional plugin AJAX-config URL.
   * 
   * @return the URL or null if not used.
   */
  URL getAjaxConfigURL();
  
  /**
   * Gets the optional type-mappings URL.
   * 
   * @return the URL or null if not used.
   */
  URL getTypeMappingsURL();

  /**
   * Gets the name of the CMS string-resource used.
   * 
   * @return the name of the string resource used by this plugin (CMS) or <code>null</code> if none is used.
   */
  String getStringResourceName();

}
