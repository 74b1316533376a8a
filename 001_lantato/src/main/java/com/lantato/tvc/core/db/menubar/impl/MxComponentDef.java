/*
 * Access to the loader a definition was loaded through.
 */
package com.lantato.tvc.core.db.menubar.impl;

public interface MxComponentDef {

    public MxComponentLoader getLoader();
    public void setLoader(MxComponentLoader loader);
}
