/*
 * Decides, separately for menus and commands, whether a menu component is included.
 */
package com.lantato.tvc.core.gui.menubar.util;

import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Menu;

public interface ComponentFilter {
	
	boolean include(Menu m);
	
	boolean include(Command c);
	
}
