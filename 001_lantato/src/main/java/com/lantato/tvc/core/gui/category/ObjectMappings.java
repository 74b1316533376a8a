/*
 * Finds the category mapping for a business object and loads mappings from category XML resources.
 * find reads the object's type and searches the resource names for a file named after that type or
 * its symbolic name. The search is optionally limited to a namespace prefix and follows getDerived
 * from the type until a match is found or it returns null. In production mode the found resource
 * name is memoized per namespace and type. A named cache then parses that file with the Digester
 * rules from ContextRuleSet into an ObjectMappingResource, which is sealed after loading. Elements
 * registered through registerCustom add a request parameter and set a fixed action.
 */
package com.lantato.tvc.core.gui.category;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.Cache;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.log4j.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

public class ObjectMappings {

	private static final Logger logger = Logger
			.getLogger(ObjectMappings.class);

	/**
	 * Created lazily by getInstance.
	 */
	private static ObjectMappings instance;

	/**
	 * Resource type whose definition files hold the mappings; it also supplies the name prefix
	 * used for namespace filtering.
	 */
	private static final ResourceDefType RESOURCE_TYPE = new DefaultResourceDefType(
			"category");

	private final Cache mappings;

	/**
	 * Maps "namespace:type" (with an empty namespace when null) to the resource name. Only hits
	 * are stored, so a type without a file is searched again on every call.
	 */
	private final ObjectCache<String, String> typeResourceCache = new ObjectCache<String, String>();

	private ObjectMappings() {
		// Each ContextRuleSet copies the custom map into its digester, so the elements registered
		// here are recognized in every file parsed afterwards.
		this.mappings = Cache.newNamedCache("category", new Loader());

		// Register the predefined
		registerCustom("TopPanel", "panel", "panel", "/loadTopPanel");
		registerCustom("TabPage", "menu", "menu", "/menuBasedTabPage");
	}

	public static ObjectMappings getInstance() {
		if (instance == null) {
			// Creates the instance on first use, checking again inside the class lock.
			synchronized (ObjectMappings.class) {
				if (instance == null) {
					instance = new ObjectMappings();
				}
			}
		}

		return instance;
	}

	/**
	 * Find object mapping based on object type.
	 * 
	 * @param objectId
	 *            Object.
	 * @return <p>
	 *         Returns the identified mapping or <code>null</code> if a mapping
	 *         cannot be found.
	 *         </p>
	 * @throws TVCException
	 *             if an error occurs.
	 */
	public ObjectMapping find(String objectId) throws TVCException {
		return find(objectId, null);
	}

	/**
	 * Find an object mapping based on an object ID and the resources namespace
	 * 
	 * @param objectId
	 *            object ID to find mapping for.
	 * @param namespace
	 *            Any namespace or <code>null</code> if any namespace should be
	 *            allowed.
	 * @return <p>
	 *         Identified mapping or <strong>null</strong>
	 *         </p>
	 * @throws TVCException
	 */
	public ObjectMapping find(String objectId, String namespace)
			throws TVCException {

		// Only the object's type drives the lookup; the object ID is not used again here.
		String type = BusinessObjectUtils.select(objectId, Statement.TYPE);
		String resource = null;

		// Outside production mode every call rescans the resources, so files added later are found
		// on the next request.
		if (TVCSystem.getInstance().isProductionMode()) {
			resource = this.getCachedResource(type, namespace);
		} else {
			resource = this.findResource(type, namespace);
		}

		if (resource != null) {
			if (ObjectMappings.logger.isDebugEnabled()) {
				ObjectMappings.logger.debug(String.format(
						"Found category tree [type=%s, resource=%s]", type,
						resource));
			}

			// The resource name is turned into the parsed mapping through the named cache; a load
			// failure is logged and yields null.
			return this.get(resource);
		} else {
			return null;
		}
	}

	private String getCachedResource(String type, String namespace)
			throws TVCException {
		String cacheKey = String.format("%s:%s", namespace != null ? namespace
				: "", type);
		String resource = this.typeResourceCache.get(cacheKey);

		if (resource == null) {
			synchronized (this.typeResourceCache) {
				// Second lookup inside the lock, so callers that missed together do not all search
				// once one of them has stored a hit.
				resource = this.typeResourceCache.get(cacheKey);

				if (resource == null) {
					resource = this.findResource(type, namespace);
					if (resource != null) {
						this.typeResourceCache.set(cacheKey, resource);
					}
				}
			}
		}

		return resource;
	}

	private String findResource(String type, String namespace)
			throws TVCException {

		// prefix stays null when no namespace is given, which lets names in any namespace match.
		String prefix = null;
		if (namespace != null) {
			// A namespace that the resource type recognizes is used as the prefix itself.
			// Otherwise it is appended to the type's own prefix, and a blank namespace gives just
			// that prefix. Both cases are lowercased because names are compared in lowercase.
			if (ObjectMappings.RESOURCE_TYPE.isRecognized(namespace)) {
				prefix = namespace.toLowerCase();
			} else {
				prefix = ObjectMappings.RESOURCE_TYPE.getResourcePrefix();

				if (!StringUtils.isOnlyWhitespaceOrEmpty(namespace)) {
					if (prefix.charAt(0) != ':') {
						prefix += ":";
					}

					prefix += namespace;
				}
				prefix = prefix.toLowerCase();
			}
		}

		TypeInfo ti = TypeInfo.getInstance(type);
		while (ti != null) {
			// A resource matches when its lowercased name ends with /<type>.xml or /<symbolic
			// name>.xml, e.g. type Part looks for a name ending in /part.xml.
			String lookFor1 = String.format("/%s.xml", ti.getName()
					.toLowerCase());
			String lookFor2 = null;

			if (!StringUtils.isOnlyWhitespaceOrEmpty(ti.getSymbolicName())) {
				lookFor2 = String.format("/%s.xml", ti.getSymbolicName()
						.toLowerCase());
			}

			// The names are listed again for each type level, and the first match in iteration
			// order wins.
			Iterator<String> names = TVCSystem.getInstance()
					.getResourceLocator()
					.getDefinitionResourceNames(ObjectMappings.RESOURCE_TYPE);
			while (names.hasNext()) {
				String realName = names.next();
				String name = realName.toLowerCase();

				if (prefix == null || name.startsWith(prefix)) {
					if (name.endsWith(lookFor1)
							|| (lookFor2 != null && name.endsWith(lookFor2))) {
						return realName;
					}
				}
			}

			// No match at this level: retry with the type from getDerived until it is null, then
			// return null.
			ti = ti.getDerived();
		}

		return null;
	}

	public ObjectMapping get(String name) {
		if (name != null) {
			try {
				return (ObjectMapping) this.mappings.get(name);
			} catch (TVCException e) {
				ObjectMappings.logger.warn("Unable to load mapping: " + name, e);
			}
		}
		return null;
	}

	private static final class Loader extends XMLResourceLoader {

		public Loader() {
			super(ObjectMappings.RESOURCE_TYPE);
		}

		@Override
		public RuleSet getRuleSet() {
			return new ContextRuleSet();
		}

		@Override
		public ResourceSource createObject(String name, Date lastModified) {
			return new ObjectMappingResource(lastModified);
		}

		/**
		 * After parsing, the mapping is sealed, so any later setter or addParam call throws.
		 */
		@Override
		protected void initialize(ResourceSource object) throws TVCException {
			((ObjectMapping) object).setConfigured();
		}
	}

	/**
	 * ObjectMapping that also reports its file's last-modified time to the cache.
	 */
	private static class ObjectMappingResource extends ObjectMapping implements
			ResourceSource {

		private final Date lastModified;

		private ObjectMappingResource(Date lastModified) {
			this.lastModified = lastModified;
		}

		@Override
		public Date getResourceLastModified() {
			return this.lastModified;
		}
	}

	/**
	 * Maps the element path ("Category/" + element) to its rule; filled by registerCustom and read
	 * each time a ContextRuleSet adds its rules.
	 */
	private static Map<String, CustomAction> custom = new HashMap<String, CustomAction>();

	public static void registerCustom(String element, String paramName,
			String valueAttribute, String action) {
		// A null element, parameter name or action is ignored silently. A null valueAttribute is
		// allowed and means the value comes only from the body text.
		if (element == null || paramName == null || action == null) {
			return;
		}

		// Names used by the built-in rules are refused with a warning.
		if ("Href".equals(element) || "Action".equals(element)
				|| "Param".equals(element) || "Redirect".equals(element)
				|| "AlternateOIDExpression".equals(element)) {
			// reserved name
			ObjectMappings.logger.warn("Invalid element: " + element);
		} else {
			// Registering the same element again replaces the earlier rule.
			custom.put("Category/" + element, new CustomAction(paramName,
					valueAttribute, action));
		}
	}

	private static final class ContextRuleSet implements RuleSet {

		/**
		 * @see com.lantato.tvc.commons.digester.RuleSet#getNamespaceURI()
		 */
		public String getNamespaceURI() {
			return null;
		}

		/**
		 * @see com.lantato.tvc.commons.digester.RuleSet#addRuleInstances(com.lantato.tvc.commons.digester.Digester)
		 */
		public void addRuleInstances(Digester digester) {
			// Boolean parameter type, so the body text of Redirect and emxTree is converted before
			// the setter is called.
			Class<?>[] boolArgs = new Class<?>[] { Boolean.class };

			// Configure parser rules
			digester.addCallMethod("Category/Href", "setHref", 0);
			digester.addCallMethod("Category/Action", "setAction", 0);
			digester.addRule("Category/Param", new ParamRule());
			digester.addCallMethod("Category/Redirect", "setRedirect", 0,
					boolArgs);
			digester.addCallMethod("Category/emxTree", "setEMXTree", 0,
					boolArgs);
			digester.addCallMethod("Category/AlternateOIDExpression",
					"setAlternateOidExpression", 0);

			// Register custom rules
			for (Map.Entry<String, CustomAction> entry : custom.entrySet()) {
				// Custom elements sit under the same Category/ path as the built-in ones.
				digester.addRule(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Rule for a registered element. It takes the value from the named attribute or else from the
	 * body text, and on end adds it as the request parameter and sets the fixed action.
	 */
	private static final class CustomAction extends Rule {

		private final String requestParamName;

		/**
		 * Carried from begin to end and cleared in end, so the next element starts without a
		 * value.
		 */
		private String configValue;

		private final String valueAttribute;

		private final String action;

		protected CustomAction(String requestParamName, String valueAttribute,
				String action) {
			this.requestParamName = requestParamName;
			this.valueAttribute = valueAttribute;
			this.action = action;
		}

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String,
		 *      java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			if (this.valueAttribute != null) {
				// A missing attribute gives null, letting the body text supply the value.
				this.configValue = attributes.getValue(this.valueAttribute);
			}
		}

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String,
		 *      java.lang.String, java.lang.String)
		 */
		@Override
		public void body(String namespace, String name, String text)
				throws Exception {
			// Store body text if no attribute value given
			if (text != null && this.configValue == null) {
				// Blank text leaves the value null, so end adds nothing.
				this.configValue = StringUtils.nullIfEmpty(text.trim());
			}
		}

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#end(java.lang.String,
		 *      java.lang.String)
		 */
		@Override
		public void end(String namespace, String name) throws Exception {
			// Only a non-empty value changes the mapping; peek returns the mapping being built.
			if (this.configValue != null) {
				ObjectMapping mapping = (ObjectMapping) this.getDigester()
						.peek();
				mapping.addParam(this.requestParamName, this.configValue);
				// setAction simply assigns, so whichever of this element and an Action element is
				// parsed later decides the action.
				mapping.setAction(this.action);
			}
			// Unset config value
			this.configValue = null;
		}
	}

	/**
	 * Rule for processing parameter sections
	 */
	private static final class ParamRule extends Rule {

		/**
		 * Taken from the name attribute; a Param element without it is ignored in end.
		 */
		private String name;

		private String value;

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#begin(java.lang.String,
		 *      java.lang.String, org.xml.sax.Attributes)
		 */
		@Override
		public void begin(String namespace, String name, Attributes attributes)
				throws Exception {
			this.name = attributes.getValue("name");
			// A value attribute, when present, wins over the body text.
			this.value = attributes.getValue("value");
		}

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#body(java.lang.String,
		 *      java.lang.String, java.lang.String)
		 */
		@Override
		public void body(String namespace, String name, String text)
				throws Exception {
			if (text != null && this.value == null) {
				// Body text is trimmed but kept even when empty, so an empty string is added as a
				// value.
				this.value = text.trim();
			}
		}

		/**
		 * @see com.lantato.tvc.commons.digester.Rule#end(java.lang.String,
		 *      java.lang.String)
		 */
		@Override
		public void end(String namespace, String name) throws Exception {
			// A null value still registers the name through addParam, with no values if the name
			// is new.
			if (this.name != null) {
				((ObjectMapping) this.getDigester().peek()).addParam(this.name,
						this.value);
			}
			// Reset so a following Param element does not inherit this one's name or value.
			this.value = null;
			this.name = null;
		}
	}
}
