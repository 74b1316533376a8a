package com.lantato.tvc.core.gui.toppanel.definition;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.xml.digester.DigesterUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * XML parser for top-panel definitions.
 * <p>
 * Mapping of the top panel. <code>&lt;TopPanel&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;<code>&lt;Controls&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<code>&lt;Control&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Label&gt;</code>&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Label&gt;</code>&nbsp;&nbsp;&nbsp;<i>One label per
 * language</i><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Icon&gt;</code>&nbsp;&nbsp;&nbsp;URL&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Icon&gt;</code>&nbsp;&nbsp;&nbsp;
 * <i>URL may be relative to tvc_url, or a full path</i><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Hidden&gt;<i>Optional</i>&lt;/Hidden&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Popup width="400" height="400" /&gt;<i>Optional</i></code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Href&gt;URL&lt;/Href&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;Access&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;Role&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Role&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;Group&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Group&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;Person&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Person&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;User&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/User&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;Program&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Program&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;        &nbsp;
 * <code>&lt;Mask&gt;</code>&nbsp;&nbsp;&nbsp;...&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Mask&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 * <code>&lt;/Access&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<code>&lt;/Control&gt;</code><br />
 * &nbsp;&nbsp;&nbsp;<code>&lt;/Controls&gt;</code><br />
 * <code>&lt;/TopPanel&gt;</code>
 */
public class TopPanelParser {

	/**
	 * Creates a parser instance.
	 */
	public TopPanelParser() {
	}

	/**
	 * Parses the XML top-panel definition from an input stream.
	 */
	public TopPanelDef parse(InputStream in) throws TVCException {
		// The digester fills this instance as the root object, so every rule's addControl and
		// setter calls land on it.
		TopPanelDef panel = new TopPanelDef();
		try {
			// The rule set is created per parse; rules keep digester state and are not shared
			// between parses.
			DigesterUtils.parse(panel, new TopPanelRuleSet(), in);
		} catch (IOException e) {
			// IO and XML errors are both wrapped, so callers handle only TVCException; a malformed
			// document yields no partial panel.
			throw new TVCException(e);
		} catch (SAXException e) {
			throw new TVCException(e);
		}
		// Elements with no matching rule are ignored, so a document without Controls gives a panel
		// with no controls.
		return panel;
	}
}
