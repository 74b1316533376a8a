/*
 * Exports a workspace as XML through privileged MQL and parses it with a Digester into MxFilter
 * objects. Each filter is stamped with one shared WorkspaceDef and marked configured. The
 * resulting name-to-filter map is cached, keyed by the workspace name alone. getFilterFromRole is
 * the only public entry and always asks for the "role" workspace type.
 */
package com.lantato.tvc.core.db.filter;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.MxVersion;
import com.lantato.tvc.core.db.UserUtils;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.core.xml.KeyValueEntityResolver;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads and caches the filters defined in the workspace of a role.
 */
public class MxFilterFactory {
	
	private static final Logger logger = Logger.getLogger(MxFilterFactory.class);

	private MxFilterFactory() {

	}

	private static ObjectCache<String, Map<String, Filter>> cache = new ObjectCache<String, Map<String, Filter>>("FilterCache");

	/**
	 * Returns null, with a warning, for a blank name or a name that is not a role. It also returns
	 * null without a warning when the role has no filter of that name.
	 */
	public static Filter getFilterFromRole(String roleName, String filterName) throws TVCException {
		if (StringUtils.isOnlyWhitespaceOrEmpty(roleName)) {
			logger.warn("Role name is missing?");
			return null;
		}
		if (!UserUtils.isRole(roleName)) {
			logger.warn("'" + roleName + "' is not a role");
			return null;
		}
		return getFilters("role", roleName).get(filterName);
	}

	/**
	 * The map is fully loaded before it is put into the cache, so other threads never see a
	 * partial map. If loading throws, nothing is cached and the next call tries again.
	 */
	private static Map<String, Filter> getFilters(String type, String name) throws TVCException {
		Map<String, Filter> m = cache.get(name);
		if (m == null) {
			synchronized (cache) {
				m = cache.get(name);
				if (m == null) {
					m = new HashMap<String, Filter>();
					loadDefinitions(m, type, name);
					cache.set(name, m);
				}
			}
		}
		return m;
	}

	/**
	 * The list is pushed as the Digester's bottom object so that CreateFilterDefRule can append
	 * each parsed filter to it. After parsing, each filter gets the same WorkspaceDef before
	 * setConfigured. Filters with the same name overwrite earlier ones in the map.
	 */
	private static void loadDefinitions(Map<String, Filter> m, String type, String name) throws TVCException {
		long t0 = 0;
		if (logger.isDebugEnabled()) {
			t0 = System.currentTimeMillis();
			logger.debug("About to load filters from '" + type + "' '" + name + "'");
		}
		Digester d = new Digester();
		d.setNamespaceAware(false);
		d.setErrorHandler(DefaultErrorHandler.INSTANCE);
		// External entities in the exported XML are resolved against the current product version.
		d.setEntityResolver(KeyValueEntityResolver.newMatrixProductVersionResolver(MxVersion.current()));		
		d.addRuleSet(new MXFilterRuleSet());
		List<MxFilter> list = new ArrayList<MxFilter>();
		d.push(list);
		try {
			d.parse(new StringReader(MQLUtils.doPrivilegedMQL("escape export " + type + " \"" + MQLUtils.escapeString(name) + "\" !set xml;")));
		} catch (IOException e) {
			throw new TVCException(e);
		} catch (SAXException e) {
			throw new TVCException(e);
		}
		WorkspaceDef w = new WorkspaceDef(WorkspaceDef.toType(type), name);
		Iterator<MxFilter> itr = list.iterator();
		while (itr.hasNext()) {
			MxFilter f = itr.next();
			f.setWorkspace(w);
			f.setConfigured();
			m.put(f.getName(), f);
		}
		if (logger.isDebugEnabled()) {
			long t = System.currentTimeMillis() - t0;
			logger.debug("Filters loaded [time=" + t + " ms, count=" + list.size() + "]");
		}
	}

	/**
	 * Maps each element under filterList/filter to a setter on the MxFilter at the top of the
	 * stack; the element text becomes the argument.
	 */
	private static final class MXFilterRuleSet implements RuleSet {

		@Override
		public void addRuleInstances(Digester digester) {
			digester.addRule("*/filterList/filter", new CreateFilterDefRule());
			digester.addCallMethod("*/filterList/filter/name", "setName", 0);
			// The mere presence of either element sets a direction, so a filter with both elements
			// expands both ways.
			digester.addRule("*/filterList/filter/traverseForewards", new SetDirectionRule(true));
			digester.addRule("*/filterList/filter/traverseBackwards", new SetDirectionRule(false));
			digester.addRule("*/filterList/filter/targetType", new SetTargetTypeRule());
			digester.addCallMethod("*/filterList/filter/queryStatement/typePattern", "setTypePattern", 0);
			digester.addCallMethod("*/filterList/filter/queryStatement/namePattern", "setNamePattern", 0);
			digester.addCallMethod("*/filterList/filter/queryStatement/revisionPattern", "setRevisionPattern", 0);
			digester.addCallMethod("*/filterList/filter/queryStatement/ownerPattern", "setOwnerPattern", 0);
			digester.addCallMethod("*/filterList/filter/queryStatement/vaultPattern", "setVaultPattern", 0);
			digester.addCallMethod("*/filterList/filter/queryStatement/whereClause", "setWhereClause", 0);
			digester.addCallMethod("*/filterList/filter/modificationInfo/datetime", "setModified", 0);			
		}

		@Override
		public String getNamespaceURI() {
			return null;
		}
	}

	/**
	 * begin pushes a new filter so the call-method rules for nested elements target it; end pops
	 * it and adds it to the list now on top.
	 */
	private static class CreateFilterDefRule extends Rule {
		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			getDigester().push(new MxFilter());
		}

		@Override
		public void end(String namespace, String name) throws Exception {
			MxFilter f = (MxFilter) getDigester().pop();
			@SuppressWarnings("unchecked")
			List<MxFilter> l = (List<MxFilter>) getDigester().peek();
			l.add(f);
		}
	}

	/**
	 * "relationships", ignoring case and surrounding whitespace, marks a relationship filter. Any
	 * other non-blank text marks an object filter, and blank text leaves the flag unchanged.
	 */
	private static final class SetTargetTypeRule extends Rule {

		@Override
		public void body(String namespace, String name, String text) throws Exception {
			Object top = getDigester().peek();
			if (top instanceof Filter) {
				Filter f = (Filter) top;
				if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
					if ("relationships".equalsIgnoreCase(text.trim()))
						f.setAppliesToObject(false);
					else
						f.setAppliesToObject(true);
				}
			}
		}
	}

	/**
	 * Acts at element start and ignores the element's content.
	 */
	static final class SetDirectionRule extends Rule {
		private final boolean from;

		SetDirectionRule(boolean from) {
			this.from = from;
		}

		@Override
		public void begin(String namespace, String name, Attributes attributes) throws Exception {
			Object top = getDigester().peek();
			if (top instanceof Filter) {
				Filter f = (Filter) top;
				if (from)
					f.setFrom(true);
				else
					f.setTo(true);
			}
		}

	}

}
