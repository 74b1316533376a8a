/*
 * Exposes a view definition as a view whose name and display name are both the definition's stored
 * name, for any locale. Copies share the same definition object.
 */
package com.lantato.tvc.core.db.view;

import com.lantato.tvc.core.gui.view.impl.AbstractView;
import com.lantato.tvc.core.gui.view.impl.DefinitionBasedView;

import java.util.Locale;

public class MxView extends DefinitionBasedView {

	MxView(MxViewDef def) {
		super(def);
	}
	
	@Override
	public String getDisplayName(Locale forLocale) {
		return ((MxViewDef)def).getName();
	}	
	
	@Override
	public String getName() {
		return ((MxViewDef)def).getName();
	}
	
	@Override
	protected AbstractView createCopy() {
		return new MxView((MxViewDef)def);
	}
	
}
