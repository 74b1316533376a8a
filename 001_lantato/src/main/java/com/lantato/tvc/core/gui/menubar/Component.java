/*
 * Defines the shared contract for menubar entries. Submission, label, image, font icon, progress
 * and card settings come from the extended interfaces, and this interface adds an id, a rule set
 * and a copy method.
 */
package com.lantato.tvc.core.gui.menubar;

import com.lantato.tvc.core.gui.common.CardAware;
import com.lantato.tvc.core.gui.common.FontIcon;
import com.lantato.tvc.core.gui.common.Image;
import com.lantato.tvc.core.gui.common.Label;
import com.lantato.tvc.core.gui.common.ProgressAware;
import com.lantato.tvc.core.gui.common.Submit;

public interface Component extends Submit, Label, Image, FontIcon, ProgressAware, CardAware
{
    
    /**
     * @return A copy of this object
     */
    public Component copy();
    
    public String getId();
    
    public ComponentRules getComponentRules();
}
