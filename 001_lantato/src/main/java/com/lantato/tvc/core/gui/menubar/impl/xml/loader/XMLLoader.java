/*
 * Turns a menu or command resource into a live component by parsing an XML definition and asking
 * that definition to create the component for a given environment. loadCommand and loadMenu both
 * go through load, which gets a ComponentDef from getDefinition and calls create on it.
 * getDefinition uses one of two static caches shared by every loader subclass, but only when
 * getCacheKey returns a non-null key; otherwise each call parses afresh. doLoad builds a Digester
 * with the rule set below, pushes a one-slot list as the root object and the resource as the
 * params, and takes the first definition the rules add to that list. Subclasses must supply
 * getInputSource and may override getCacheKey, getModifiedTime and getErrorHandler.
 */
package com.lantato.tvc.core.gui.menubar.impl.xml.loader;

import com.lantato.tvc.commons.digester.CallMethodRule;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.menubar.Command;
import com.lantato.tvc.core.gui.menubar.Component;
import com.lantato.tvc.core.gui.menubar.Menu;
import com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl;
import com.lantato.tvc.core.gui.menubar.impl.def.CommandDef;
import com.lantato.tvc.core.gui.menubar.impl.def.ComponentDef;
import com.lantato.tvc.core.gui.menubar.impl.def.MenuDef;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.AddUserRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.AltRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CardTitleRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.ConfirmMessageRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CreateCommandRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.CreateMenuRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.LabelRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.PopupSizeRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.ProgressMessageRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.RegisteredSuiteRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.RowSelectTypeRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.SetSettingRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.URLRule;
import com.lantato.tvc.core.gui.menubar.impl.xml.rules.ValidForRule;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.core.xml.DefaultErrorHandler;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Abstract because where the XML comes from is left to subclasses through getInputSource.
 */
public abstract class XMLLoader implements ComponentFactoryImpl.Loader {
	
	private static final Logger logger = Logger.getLogger(XMLLoader.class);
	
	/**
	 * Static, so a definition cached by one loader subclass is found by any other using the same
	 * key; commands and menus use separate caches so equal keys of the two types never collide.
	 */
	private static final ObjectCache<String, ComponentDef> COMMAND_CACHE = new ObjectCache<String, ComponentDef>("command");
	private static final ObjectCache<String, ComponentDef> MENU_CACHE = new ObjectCache<String, ComponentDef>("menu");
	
	/**
	 * Picks between command and menu loading; each constant carries its resource type, whose name
	 * is also used in log messages, and selects the cache for its definitions.
	 */
	public static enum Type {
		COMMAND(new DefaultResourceDefType("command")),
		MENU(new DefaultResourceDefType("menu"));
		
		private final ResourceDefType type;
		
		private Type(ResourceDefType type) {
			this.type = type;
		}
		
		public ResourceDefType getResourceType() {
			return this.type;
		}
		
		public String toString() {
			return this.type.getName();
		}
		
		public ObjectCache<String, ComponentDef> getCache() {
			// With two constants, anything other than COMMAND maps to the menu cache; a new
			// constant would land there too unless this branch is extended.
			if(this == COMMAND) {
				return COMMAND_CACHE;
			} else {
				return MENU_CACHE;
			}
		}
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl.Loader#loadCommand(java.lang.Object, com.lantato.tvc.core.db.aef.env.Environment)
	 */
	public Command loadCommand(Object resource, Environment env) throws TVCException {
		// If the definition creates something other than a Command, the cast throws
		// ClassCastException; a null from load passes through as null.
		return (Command) this.load(Type.COMMAND, resource, env);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.menubar.impl.ComponentFactoryImpl.Loader#loadMenu(java.lang.Object, com.lantato.tvc.core.db.aef.env.Environment)
	 */
	public Menu loadMenu(Object resource, Environment env) throws TVCException {
		// Same as loadCommand: a null passes through, and a non-Menu result makes the cast throw.
		return (Menu) this.load(Type.MENU, resource, env);
	}
	
	/**
	 * Loads component definition and creates the component from it
	 * for the current environment.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @param env current environment
	 * @return created component or <code>null</code>
	 * @throws TVCException
	 */
	protected Component load(Type type, Object resource, Environment env) throws TVCException {
		ComponentDef def = this.getDefinition(type, resource, env);
		// A null definition means nothing could be parsed (no input source, malformed XML or no
		// component element), so null is returned instead of an exception.
		if(def != null) {
			return def.create(env);
		}
		return null;
	}
	
	/**
	 * Returns the definition, taken from cache when a cache key is given.
	 * In development mode a cached definition is reloaded when the
	 * resource's modified time has changed.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @param env current environment
	 * @return definition
	 * @throws TVCException
	 */
	protected ComponentDef getDefinition(Type type, Object resource, Environment env) throws TVCException {
		ComponentDef def = null;
		String key = this.getCacheKey(type, resource);
		if(key != null) {
			ObjectCache<String, ComponentDef> cache = type.getCache();
			
			// The first lookup takes no lock; on a miss, the lookup is repeated under the cache's
			// monitor so two threads missing the same key do not both parse it.
			def = cache.get(key);
			if(def == null) {
				synchronized(cache) {
					// Re-check inside the lock: another thread may have stored the definition
					// while this one waited.
					def = cache.get(key);
					if(def == null) {
						def = this.doLoad(type, resource, false);
						// Failed parses are not cached, so a broken resource is parsed again on
						// every request.
						if(def != null) {
							cache.set(key, def);
						}
					}
				}
			} else {
				if(logger.isDebugEnabled()) {
					logger.debug(String.format("Found %s definition from cache [%s]", type.toString(), key));
				}
				// Only in development mode is the current modified time compared with the one
				// doLoad stamped on the cached definition; with the default getModifiedTime both
				// are 0 and no reload ever happens.
				if(TVCSystem.getInstance().isDevelopmentMode()) {
					synchronized(cache) {
						// Any difference, older or newer, forces a reparse, e.g. cached 1000
						// against current 1500; if that reparse fails this call returns null while
						// the old definition stays in the cache.
						if(def.getModifiedTime() != this.getModifiedTime(type, resource)) {
							def = this.doLoad(type, resource, true);
							if(def != null) {
								cache.set(key, def);
							}
						}
					}
				}
			}
		} else {
			// Without a cache key every request parses the resource again.
			def = this.doLoad(type, resource, false);
		}
		return def;
	}
	
	/**
	 * Returns a key to use for caching definition. Returns <code>null</code>
	 * if resource shouldn't be cached. </p>
	 * 
	 * By default returns <code>null</code> so override if caching wanted.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @return cache key
	 */
	protected String getCacheKey(Type type, Object resource) {
		return null;
	}

	/**
	 * Returns input source used for loading definition.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @return input source
	 */
	protected abstract InputSource getInputSource(Type type, Object resource) throws TVCException;

	/**
	 * Returns modified time of resource.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @return modified time
	 */
	protected long getModifiedTime(Type type, Object resource) throws TVCException {
		// Constant 0 means the development-mode reload check never fires unless a subclass
		// overrides this.
		return 0;
	}

	/**
	 * Parses the definition from the input source.
	 * 
	 * @param type type to load
	 * @param resource resource identifier
	 * @param reload whether this is a reload of a cached definition
	 * @return definition or <code>null</code> on failure
	 * @throws TVCException
	 */
	private ComponentDef doLoad(Type type, Object resource, boolean reload) throws TVCException {
		if(logger.isDebugEnabled()) {
			logger.debug(String.format("About to %s %s definition...",
					reload ? "reload" : "load", type.toString()));
		}
		InputSource in = this.getInputSource(type, resource);
		// A null input source is logged and yields null, the same outcome as a failed parse.
		if(in != null) {
			try {
				// A new Digester and new rule instances are built for every parse; some rules,
				// such as AddUserRule, keep element state in fields, so nothing is shared between
				// parses.
				Digester digester = new Digester();
				ErrorHandler errorHandler = this.getErrorHandler();
				// A null handler from an override leaves the Digester's own error handling in
				// place.
				if(errorHandler != null) {
					digester.setErrorHandler(errorHandler);
				}
				
				digester.addRuleSet(new ComponentRuleSet());
				// The list sits at the bottom of the object stack so that CreateCompRule.end,
				// seeing a List as parent of the top-level element, adds the finished definition
				// to it.
				List<ComponentDef> list = new ArrayList<ComponentDef>(1);
				digester.push(list);
				// The resource identifier becomes the params top; CreateCompRule casts it to
				// String to name the top-level definition, so resources reaching here must be
				// Strings.
				digester.pushParams(resource);
				
				digester.parse(in);
				if(list.isEmpty()) {
					if(logger.isEnabledFor(Level.WARN)) {
						logger.warn("No component was loaded?!?");
					}
					return null;
				}
				// Only the first entry is used; further top-level components in the document are
				// ignored.
				ComponentDef def = list.get(0);
				// This stamp is what getDefinition compares against in development mode.
				def.setModifiedTime(this.getModifiedTime(type, resource));
				// Rules are made read-only once parsing is done, before the definition is handed
				// out and possibly cached.
				def.getComponentRules().makeReadOnly();
				return def;
			} catch(SAXException saxe) {
				// A wrapped cause is logged when present so the underlying error shows; parse and
				// read errors return null, while a TVCException from getInputSource or
				// getModifiedTime still propagates.
				Exception e = saxe.getException();
				logger.error("Malformed definition -> Aborting", e != null ? e : saxe);
				return null;
			} catch(IOException ioe) {
				logger.error("Problem to read definition -> Aborting", ioe);
				return null;
			}
		} else {
			logger.error("Input source is null?!?!?!");
		}
		return null;
	}
	
	protected ErrorHandler getErrorHandler() {
		return new DefaultErrorHandler();
	}
	
	/**
	 * Maps element names, matched at any depth through the leading wildcard, to rules: the create
	 * rules push a definition onto the stack and the rest set properties on whatever is on top.
	 */
	private static final class ComponentRuleSet implements RuleSet {
		/* (non-Javadoc)
		 * @see com.lantato.tvc.commons.digester.RuleSet#addRuleInstances(com.lantato.tvc.commons.digester.Digester)
		 */
		public void addRuleInstances(Digester digester) {
			// Menu and Command go through CreateCompRule, which pushes on begin and links to the
			// parent on end, so nested elements build the tree.
			digester.addRule("*/Menu", new CreateMenuRule(MenuDef.class));
			digester.addRule("*/Command", new CreateCommandRule(CommandDef.class));
			// With a parameter count of 0, the element's body text is the single argument to the
			// named method on the stack top.
			digester.addRule("*/Href", new CallMethodRule("setHref", 0));
			digester.addRule("*/Image", new CallMethodRule("setImage", 0));
			digester.addRule("*/FontIcon", new CallMethodRule("setFontIcon", 0));
			// The same URLRule instance is registered for URL and its nested Param elements, so
			// any state it keeps is shared across them.
			URLRule urlRule = new URLRule();
			digester.addRule("*/URL", urlRule);
			digester.addRule("*/URL/Param", urlRule);
			// These type arrays make CallMethodRule convert the body text to boolean, int or
			// String before calling the setter.
			Class<?>[] booleanArg = { boolean.class };
			Class<?>[] intArg = { int.class };
			Class<?>[] strArg = { String.class };
			digester.addRule("*/TargetLocation", new CallMethodRule("setTargetLocation", 0));
			digester.addRule("*/OpenPopup", new CallMethodRule("setOpenPopup", 0, booleanArg));
			digester.addRule("*/PopupModal", new CallMethodRule("setPopupModal", 0, booleanArg));
			digester.addRule("*/SubmitForm", new CallMethodRule("setSubmitForm", 0, booleanArg));
			digester.addRule("*/SubmitOID", new CallMethodRule("setSubmitOID", 0, booleanArg));
			digester.addRule("*/SubmitParentOID", new CallMethodRule("setSubmitParentOID", 0, booleanArg));
			digester.addRule("*/WindowHeight", new CallMethodRule("setWindowHeight", 0, intArg));
			digester.addRule("*/WindowWidth", new CallMethodRule("setWindowWidth", 0, intArg));
			digester.addRule("*/Separator", new CallMethodRule("setSeparator", 0, booleanArg));
			digester.addRule("*/Fixed", new CallMethodRule("setFixed", 0, booleanArg));
			digester.addRule("*/Label", new LabelRule());
			digester.addRule("*/Alt", new AltRule());
			digester.addRule("*/ConfirmMessage", new ConfirmMessageRule());
			digester.addRule("*/ProgressMessage", new ProgressMessageRule());
			digester.addRule("*/ShowProgress", new CallMethodRule("setShowProgress", 0, booleanArg));
			digester.addRule("*/RowSelectType", new RowSelectTypeRule());
			digester.addRule("*/CardID", new CallMethodRule("setCardID", 0, strArg));
			digester.addRule("*/CardReloadable", new CallMethodRule("setCardReloadable", 0, booleanArg));
			digester.addRule("*/CardLoadScript", new CallMethodRule("setCardLoadScript", 0, strArg));
			digester.addRule("*/CardWidth", new CallMethodRule("setCardWidth", 0, intArg));
			digester.addRule("*/CardTitle", new CardTitleRule());
			digester.addRule("*/RegisteredSuite", new RegisteredSuiteRule());
			digester.addRule("*/User", new AddUserRule());
			digester.addCallMethod("*/AccessMask", "addAccessMask", 0);
			// Order matters here: each addCallParam fills the argument of the addCallMethod
			// registered just before it, so the name attribute feeds setAccessProgramName and the
			// function attribute feeds setAccessFunctionName.
			digester.addCallMethod("*/AccessProgram", "setAccessProgramName", 1);
			digester.addCallParam("*/AccessProgram", 0, "name");
			digester.addCallMethod("*/AccessProgram", "setAccessFunctionName", 1);
			digester.addCallParam("*/AccessProgram", 0, "function");
			digester.addCallMethod("*/AccessExpression", "setAccessExpression", 0);
			digester.addRule("*/PopupSize", new PopupSizeRule());
			// One ValidForRule instance handles ValidFor and its Types/Type and States/State
			// children, sharing any state across them.
			ValidForRule rule = new ValidForRule();
			digester.addRule("*/ValidFor", rule);
			digester.addRule("*/ValidFor/Types", rule);
			digester.addRule("*/ValidFor/Types/Type", rule);
			digester.addRule("*/ValidFor/States", rule);
			digester.addRule("*/ValidFor/States/State", rule);
			digester.addRule("*/Setting", new SetSettingRule());
		}
		
		/* (non-Javadoc)
		 * @see com.lantato.tvc.commons.digester.RuleSet#getNamespaceURI()
		 */
		public String getNamespaceURI() {
			// No namespace is given, so rules match element names without regard to namespace.
			return null;
		}
	}
	
}
