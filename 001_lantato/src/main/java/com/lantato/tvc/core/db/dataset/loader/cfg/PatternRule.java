/*
 * Gathers repeated child elements into one pattern string for a subclass to apply. begin pushes a
 * fresh list, and the add call that addRulesFor registers appends each item element to it. end
 * then pops that list, optionally maps each entry to its real name through Naming, and hands the
 * combined string to setPattern on the object left on top. That object must already be on the
 * digester stack before the base element opens.
 */
package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.util.ObjectUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public abstract class PatternRule<T> extends Rule {

	private static final Logger logger = Logger.getLogger(PatternRule.class);
	/**
	 * The character placed between items; the no-argument and boolean constructors use a comma.
	 */
	private final char separator;
	/**
	 * When true, end trims each item and replaces it with the name Naming returns; when false,
	 * items pass through as read and untrimmed.
	 */
	private final boolean resolve;

	public PatternRule() {
		this(',', true);
	}

	public PatternRule(boolean resolve) {
		this(',', resolve);
	}

	public PatternRule(char separator, boolean resolve) {
		this.separator = separator;
		this.resolve = resolve;
	}

	@Override
	public final void begin(String ns, String name, Attributes attributes)
			throws Exception {
		getDigester().push(new ArrayList<String>());
	}

	public PatternRule<T> addRulesFor(Digester d, String basePattern, String itemElement) {
		d.addRule(basePattern, this);
		d.addCallMethod(String.format("%s/%s", basePattern, itemElement), "add", 0);
		return this;
	}

	@Override
	public final void end(String ns, String name) throws Exception {
		List<String> items = ObjectUtils.npeSafeCast(getDigester().pop());
		// After the pop, peek yields the object that was on top before begin ran.
		T next = ObjectUtils.npeSafeCast(getDigester().peek());
		if(resolve) {
			// Replace symbolic names with their real names
			try {
				Naming n = Naming.getInstance();
				for(int i = 0; i < items.size(); i++) {
					String item = items.get(i).trim();
					items.set(i, n.getRealName(item, item));
				}
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
		setPattern(next, StringUtils.concat(items, separator));
	}

	protected abstract void setPattern(T target, String pattern);
}
