package com.lantato.tvc.core;

import com.lantato.tvc.core.annotation.Form;
import com.lantato.tvc.core.annotation.Forward;
import com.lantato.tvc.core.annotation.Forwards;
import com.lantato.tvc.core.annotation.Mapping;
import com.lantato.tvc.core.annotation.Mappings;
import com.lantato.tvc.core.util.PackageScanner;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.Action;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionFormBean;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.config.ModuleConfig;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The naming convention in this class differs a little from how the struts-configuration does things. 
 * In struts, you define a form with one "name" which is the name of the bean you are going to reference, and the "type" is the form-implementation.
 * 
 * When using the @Form annotation, the name is the same as the key used for validation files and resource bundles.
 * When using the forms property for @Mapping annotations, the name is a reference to the @Form annotation.
 */
public abstract class ActionRegistry {
    private static final Logger logger = Logger.getLogger(ActionRegistry.class);
    /**
     * All three maps are keyed by the plugin whose init() is running, so each plugin's
     * registrations are applied only to that plugin's module config.
     */
    private static final Map<TVCPlugin, List<Class<? extends Action>>> ACTION_CLASSES = new HashMap<TVCPlugin, List<Class<? extends Action>>>();
    private static final Map<TVCPlugin, List<Class<? extends ActionForm>>> ACTION_FORMS = new HashMap<TVCPlugin, List<Class<? extends ActionForm>>>();
    private static final Map<TVCPlugin, List<ActionForward>> GLOBAL_FORWARDS = new HashMap<TVCPlugin, List<ActionForward>>();
    /**
     * Set once by setInitialized(); after that every register method throws IllegalStateException.
     */
    private static volatile boolean initialized = false;

    private ActionRegistry() {
    }

    /**
     * This method tries to pick up all classes in a package and subpackages - registering them afterwards.
     * 
     * @param packageName  the fully qualified package name you want to scan.
     * @param scanRecursive should sub-packages be included as well.
     */
    public static synchronized void registerPackage(final String packageName, final boolean scanRecursive) {
	if (logger.isDebugEnabled()) {
	    logger.debug(String.format("About to scan package '%s'...", packageName));
	}
	final PackageScanner scanner = new PackageScanner();
	scanner.scan(packageName, scanRecursive);
	for (final String className : scanner.getClassNames()) {
	    if (logger.isDebugEnabled()) {
		logger.debug(String.format("Found class: '%s'", className));
	    }
	    registerClass(className);
	}
    }
    
    @SuppressWarnings("unchecked")
    private static void registerClass(final String className) {
	try {
	    final Class<?> clazz = Class.forName(className);
	    final int modifier = clazz.getModifiers();
	    if (Modifier.isAbstract(modifier)) {
		    logger.debug(String.format("Class %s is an abstract class. Omitting.", className));
	    } else if (Modifier.isInterface(modifier)) {
		    logger.debug(String.format("Class %s is an interface. Omitting.", className));
	    } else if (!Modifier.isPublic(modifier)) {
		    logger.debug(String.format("Class %s is NOT public. Omitting.", className));
	    } else {
    	    final Mapping mapping = clazz.getAnnotation(Mapping.class);
    	    final Mappings mappings = clazz.getAnnotation(Mappings.class);
    	    final Form form = clazz.getAnnotation(Form.class);
    	    
    	    // @Mapping or @Mappings wins over @Form, so a class carrying both is registered only
    	    // as an action.
    	    if (mapping != null || mappings != null) {
        	    registerAction((Class<? extends Action>) clazz);
    	    } else if (form != null) {
        	    registerForm((Class<? extends ActionForm>) clazz);
    	    } else {
    		    logger.debug(String.format("Class %s does NOT have any of the following annotations: @Mapping, @Mappings or @Form. Omitting.", className));
    	    }
	    }
	} catch (ClassNotFoundException e) {
	    logger.error(e, e);
	}
    }

    /**
     * Registers a global forward programmatically.
     * <p>
     * This method can only be invoked within the init() method of the plugin.
     * 
     * @param name       the name of the forward (the key used to reference it).
     * @param path       the path of the forward.
     * @param redirect   whether this is a redirect forward.
     */
    public static synchronized void registerGlobalForward(final String name, final String path, final boolean redirect) {
	// Global forwards are not deduplicated; registering the same name twice adds two entries.
	ensureNotInitialized();
	final TVCPlugin p = getPlugin();
	List<ActionForward> list = GLOBAL_FORWARDS.get(p);
	if (list == null) {
	    GLOBAL_FORWARDS.put(p, list = new LinkedList<>());
	}
	ActionForward fw = new ActionForward(name, path, redirect);
	list.add(fw);
    }

    /**
     * Register the given forms.
     * <p>
     * This method can only be invoked within the init() method of the plugin.
     * 
     * @param clazzes the classes to register.
     */
    @SafeVarargs
    public static synchronized void registerForms(Class<? extends ActionForm>... clazzes) {
	if (clazzes != null && clazzes.length > 0) {
	    for (Class<? extends ActionForm> clazz : clazzes) {
		registerForm(clazz);
	    }
	}
    }

    /**
     * Register the given form.
     * <p>
     * This method can only be invoked within the init() method of the plugin.
     * 
     * @param c the class to register.
     */
    public static synchronized void registerForm(Class<? extends ActionForm> c) {
	// The state checks run before the null check, so a null class outside init() gets
	// IllegalStateException rather than NullPointerException.
	ensureNotInitialized();
	
	final TVCPlugin p = getPlugin();
	
	if (c == null) {
	    throw new NullPointerException("class argument cannot be null");
	}
	
	final Form f = c.getAnnotation(Form.class);
	if (f == null) {
	    logger.warn(String.format("Class '%s' is missing the @Form annotation", c.getName()));
	    return;
	} else if (StringUtils.nullIfEmpty(f.value()) == null) {
	    logger.warn(String.format("The @Form annotation on class '%s' does not have a valid value", c.getName()));
	    return;
	} else {
		List<Class<? extends ActionForm>> list = ACTION_FORMS.get(p);
		// The list keeps each class once, so repeated registration from scanning and explicit
		// calls is harmless.
		if (list == null || !list.contains(c)) {
			if (list == null) {
				ACTION_FORMS.put(p, list = new LinkedList<Class<? extends ActionForm>>());
			}
			list.add(c);
		}
	}
    }

    /**
     * Register the given actions.
     * <p>
     * This method can only be invoked within the init() method of the plugin.
     * 
     * @param clazzes the classes to register.
     */
    @SafeVarargs
    public static synchronized void registerActions(Class<? extends Action>... clazzes) {
	if (clazzes != null && clazzes.length > 0) {
	    for (Class<? extends Action> clazz : clazzes) {
		registerAction(clazz);
	    }
	}
    }

    /**
     * Register the given action.
     * <p>
     * This method can only be invoked within the init() method of the plugin.
     * 
     * @param c the class to register.
     */
    public static synchronized void registerAction(Class<? extends Action> c) {
	ensureNotInitialized();
	final TVCPlugin p = getPlugin();
	
	if (c == null) {
	    throw new NullPointerException("class argument cannot be null");
	}

	final Mapping mapping = c.getAnnotation(Mapping.class);
	final Mappings mappings = c.getAnnotation(Mappings.class);

	// At least one of @Mapping with a non-empty path or @Mappings with one or more entries is
	// needed; otherwise the class is skipped with a warning.
	if (mapping == null) {
	    if (mappings == null) {
		logger.warn(String.format("Class '%s' is missing the @Mapping or @Mappings annotation", c.getName()));
		return;
	    }
	    if (mappings.value() == null || mappings.value().length == 0) {
		logger.warn(String.format("The class '%s' is annotated with the @Mappings annotation, but has no @Mapping values", c.getName()));
		return;
	    }
	} else if (StringUtils.nullIfEmpty(mapping.path()) == null) {
	    logger.warn(String.format("The @Mapping annotation on class '%s' does not have a valid path attribute", c.getName()));
	    return;
	}
	
	// Form classes referenced by formClass are registered too, so they need no separate
	// registration call; ActionForm itself is the annotation's "no form" value and is skipped.
	if (mapping != null) {
	    final Class<? extends ActionForm> fc = mapping.formClass();
	    if (fc != null && fc != ActionForm.class) {
		registerForm(fc);
	    }
	}
	
	if (mappings != null) {
	    final Mapping[] arr = mappings.value();
	    if (arr != null) {
		for (Mapping m : arr) {
		    final Class<? extends ActionForm> fc = m.formClass();
		    if (fc != null && fc != ActionForm.class) {
			registerForm(fc);
		    }
		}
	    }
	}
	
	List<Class<? extends Action>> list = ACTION_CLASSES.get(p);
	if (list == null || !list.contains(c)) {
		if (list == null) {
			ACTION_CLASSES.put(p, list = new LinkedList<Class<? extends Action>>());
		}
		list.add(c);
	}
    }
    
    /**
     * A registration outside a plugin's init() has no current plugin, and this fails it.
     */
    private static TVCPlugin getPlugin() {
        final TVCPlugin p = TVCPluginManager.currentPlugin();
        if (p == null) {
            throw new IllegalStateException("You can only perform a registration via your plugin#init() method");
        }
        return p;
    }

    private static void ensureNotInitialized() {
	if (initialized) {
	    throw new IllegalStateException("registration can only be done within the init() method of a plugin");
	}
    }
    
    /**
     * Forwards and forms go in before actions so that mappings can refer to them by name.
     */
    static synchronized void init(final TVCPlugin plugin, final ModuleConfig config) {
        initGlobalForwards(GLOBAL_FORWARDS.get(plugin), config);
    	initForms(ACTION_FORMS.get(plugin), config);
        initActions(ACTION_CLASSES.get(plugin), config);
    }
    
    /**
     * Forward lists are not cleared here, unlike forms and actions.
     */
    static synchronized void setInitialized() {
    	ACTION_FORMS.clear();
    	ACTION_CLASSES.clear();
    	initialized = true;
    }

    private static void initGlobalForwards(final List<ActionForward> list, ModuleConfig config) {
	if (list == null || list.isEmpty()) {
	    return;
	}
	for (final ActionForward fw : list) {
	    config.addForwardConfig(fw);
	}
    }
    
    private static void initForms(final List<Class<? extends ActionForm>> actionForms, ModuleConfig config) {
	if (actionForms == null || actionForms.isEmpty()) {
	    return;
	}
	if (logger.isDebugEnabled()) {
	    logger.debug("About to initialize action forms via annotated classes");
	}
	for (Class<? extends ActionForm> c : actionForms) {
	    // Non-null is guaranteed because registerForm only stores classes with a @Form annotation.
	    final Form f = c.getAnnotation(Form.class);
	    ActionFormBean fbc = new ActionFormBean();
	    fbc.setName(f.value());
	    fbc.setType(c.getName());
	    if (Tracer.isTraceEnabled()) {
		logger.debug(String.format("Adding action-form '%s' with name '%s'", c.getName(), fbc.getName()));
	    }
	    config.addFormBeanConfig(fbc);
	}
	if (logger.isDebugEnabled()) {
	    logger.debug(String.format("+-> Added %d forms", actionForms.size()));
	}
	// Clearing the plugin's list means a second init() for the same plugin adds no forms twice.
	actionForms.clear();
    }
    
    private static void initActions(final List<Class<? extends Action>> actionClasses, ModuleConfig config) {
	if (actionClasses == null || actionClasses.isEmpty()) {
	    return;
	}
	if (logger.isDebugEnabled()) {
	    logger.debug("About to initialize actions via annotated classes");
	}
	int count = 0;
	// One class can produce several mappings: one for @Mapping plus one per @Mappings entry, so
	// count may exceed the class count.
	for (Class<? extends Action> c : actionClasses) {
	    // first handle single @Mapping annotations
	    final Mapping mapping = c.getAnnotation(Mapping.class);
	    if (mapping != null) {
		register(config, c, mapping);
		count++;
	    }
	    // then handle any extra @Mapping annotations within a @Mappings
	    final Mappings mappings = c.getAnnotation(Mappings.class);
	    if (mappings != null) {
		final Mapping[] arr = mappings.value();
		if (arr != null) {
		    for (Mapping m : arr) {
			register(config, c, m);
			count++;
		    }
		}
	    }
	}
	if (logger.isDebugEnabled()) {
	    logger.debug(String.format("+-> Added %d actions", count));
	}
	actionClasses.clear();
    }

    private static void register(ModuleConfig config, Class<? extends Action> c, Mapping mapping) {
	ActionMapping ac = new ActionMapping();
	ac.setPath(mapping.path());	
	ac.setType(c.getName());
	// An explicit form name takes precedence over formClass; the name from formClass is the @Form
	// value of that class.
	final String formName = StringUtils.nullIfEmpty(mapping.form());
	if (formName != null) {
	    ac.setName(formName);
	} else {
	    final Class<? extends ActionForm> af = mapping.formClass();
	    if (af != null && af != ActionForm.class) {
		final Form f = af.getAnnotation(Form.class);
		if (f != null) {
		    ac.setName(f.value());
		} else {
		    logger.warn(String.format("The class '%s' uses the formClass '%s' attribute within the @Mapping annotation, however, this formClass does not have the @Form annotation present", c.getName(), af.getName()));
		}
	    }
	}
	final Mapping.Scope scope = mapping.scope();
	if (scope != null) {
	    ac.setScope(scope.toString());
	}
	ac.setInput(StringUtils.nullIfEmpty(mapping.input()));
	ac.setValidate(mapping.validate());
	
	// Forwards are added in this order: class-level @Forwards, then a single class-level @Forward,
	// then the mapping's own forwards, and each is added to every mapping of the class.
	final Forwards f = c.getAnnotation(Forwards.class);
	if (f != null) {
	    addForwards(ac, f.value());
	}
	addForward(ac, c.getAnnotation(Forward.class));
	addForwards(ac, mapping.forwards());
	
	if (Tracer.isTraceEnabled()) {
		logger.debug(String.format("Adding action '%s' mapped to '%s'", c.getName(), ac.getPath()));
	}
	config.addActionConfig(ac);
    }
    
    private static void addForwards(ActionMapping ac, Forward[] forwards) {
	if (forwards == null) {
	    return;
	}
	for (Forward forward : forwards) {
	    addForward(ac, forward);
	}
    }
    
    private static void addForward(ActionMapping ac, Forward forward) {
	if (forward == null) {
	    return;
	}
	if (Tracer.isTraceEnabled()) {
	    logger.debug(String.format("Adding forward [path=%s,redirect=%b,name=%s] for action '%s'", forward.path(), forward.redirect(), forward.name(), ac.getPath()));
	}
	ActionForward fc = new ActionForward();
	fc.setName(forward.name());
	fc.setPath(forward.path());
	fc.setRedirect(forward.redirect());
	ac.addForwardConfig(fc);
    }
}
