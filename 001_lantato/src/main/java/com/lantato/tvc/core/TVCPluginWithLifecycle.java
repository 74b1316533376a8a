package com.lantato.tvc.core;

/**
 * Extension to the TVCPlugin interface for plug-ins
 * that needs to perform an initialization/de-initialization.
 */
public interface TVCPluginWithLifecycle extends TVCPlugin {
   /**
    * The manager calls this during loading, with the plugin visible through currentPlugin(). If it
    * throws, the plugin is not loaded.
    */
   void init();
   void destroy();
}
