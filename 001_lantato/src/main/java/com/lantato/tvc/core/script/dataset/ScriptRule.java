/*
 * Configures a ScriptLoader while an XML configuration is read. The ref attribute selects a script
 * by name from ScriptCache, and non-blank element body text becomes an inline script. That inline
 * script uses the type attribute, which configure stores in the scriptType field for body to read
 * later.
 */
package com.lantato.tvc.core.script.dataset;

import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.cfg.CreateDataLoaderRule;
import com.lantato.tvc.core.script.common.InlineScript;
import com.lantato.tvc.core.script.common.ScriptCache;
import com.lantato.tvc.core.util.StringUtils;

import org.xml.sax.Attributes;

public class ScriptRule extends CreateDataLoaderRule {

	private String scriptType;

	public ScriptRule() {
		super(ScriptLoader.class);
	}

	@Override
	protected void configure(DataLoader dataloader, Attributes attributes) {

		final String script = attributes.getValue("ref");
		this.scriptType = StringUtils.nullIfEmpty(attributes.getValue("type"));
		if (!StringUtils.isOnlyWhitespaceOrEmpty(script)) {
			((ScriptLoader) dataloader).setScript(ScriptCache.getScript(script));
		}
	}

	@Override
	public void body(String namespace, String name, String text) throws Exception {

		if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
			// The loader for this element is the object on top of the digester stack, so the cast
			// relies on the rule having created a ScriptLoader.
			final ScriptLoader sc = (ScriptLoader) getDigester().peek();
			sc.setScript(new InlineScript(scriptType, text));
		}
	}
}
