/*
 * Command definition that also stores the MxComponentLoader it was loaded through, set by Cache
 * after loading.
 */
package com.lantato.tvc.core.db.menubar.impl;

import com.lantato.tvc.core.gui.menubar.impl.def.CommandDef;

public class MxCommandDef extends CommandDef implements MxComponentDef {

    private MxComponentLoader loader;

    @Override
    public MxComponentLoader getLoader() {
        return loader;
    }

    @Override
    public void setLoader(MxComponentLoader loader) {
        this.loader = loader;
    }


}
