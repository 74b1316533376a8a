/*
 * Stores each localized description text from the multilingual rule on the section on top of the
 * digester stack.
 */
package com.lantato.tvc.reportgenerator.def.impl.common.adv;

import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.reportgenerator.impl.adv.Section;

import java.util.Locale;

class SectionDescriptionRule extends MultilingualRule {

	@Override
	public void setText(final Locale l, final String text) {
		((Section)getDigester().peek()).setDescription(l, text);
	}
}
