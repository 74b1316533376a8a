package com.lantato.tvc.core.db.dataset.loader.cfg;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderWithInput;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Base class for implementing rules to a {@link DataLoader} instance.
 *
 * If the className attribute is given, that class is instantiated; otherwise an instance
 * of the type given to the constructor is created.
 */
public class CreateDataLoaderRule extends Rule implements DigesterConfigurator {
	protected static final Class<?>[] BOOL_ARG = new Class<?>[] { Boolean.class };
	protected static final Class<?>[] INT_ARG = new Class<?>[] { Integer.class };
	protected static final Class<?>[] STRING_ARG = new Class<?>[] { String.class };
	
	private static final Logger logger = Logger.getLogger(CreateDataLoaderRule.class);
	
	private final Class<? extends DataLoader> type;
	
	/**
	 * Constructs a new instance that will create an instance of given type.
	 * @param type Type of the data loader to instantiate.
	 */
	public CreateDataLoaderRule(Class<? extends DataLoader> type) {
		this.type = type;
	}
	
	@Override
	public final void begin(String ns, String elementName, Attributes attributes) throws Exception {
		
		// Creates the data loader for this rule.
		DataLoader dataloader = createDataLoader(elementName, attributes);
		
		// Attributes are applied before the loader is linked to its parent and pushed, so the
		// parent sees a configured instance.
		configure(dataloader, attributes);
		
		// Peek the top of the stack, if the stack top is an instance of DataLoaderWithInput, set this loader as the input to the top.
		// if the stack top is a list, add this loader to it.
		Object top = getDigester().peek();
		// A parent that takes input keeps only the last loader set, while a List collects every
		// child; any other top of stack leaves the loader unattached, although it is still pushed
		// so end() stays balanced.
		if (top instanceof DataLoaderWithInput) {
			((DataLoaderWithInput)top).setInput(dataloader);
		} else if (top instanceof List) {
			((List<DataLoader>)top).add(dataloader);
		} else {
			logger.warn("<"+elementName+"> ... is placed at wrong position");
		}
		// Pushed so that nested elements and call-method rules act on this loader; end() pops it.
		getDigester().push(dataloader);

	}
	
	/*
	 * Creates an instance of a data loader.
	 */
	protected DataLoader createDataLoader(String elementName, Attributes attributes) throws TVCException {
		
		// Check for the className attribute, this is the specific data loader class name
		DataLoader dataloader = null;
		String className = attributes.getValue("className");
		if (!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
			
			// Attempts to create instance based on name, and checks if this class implements the correct interface.
			Class<?> clazz = null;
			try {
				// A missing class is always fatal, unlike a class that exists but cannot be
				// instantiated or cast.
				clazz = Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new TVCException(String.format("Unable to instantiate class: %s", className));
			}			
			try {
				// A null type, as registered for the Java element, accepts any DataLoader
				// implementation but makes className mandatory.
				if (type == null) {
					if (DataLoader.class.isAssignableFrom(clazz)) {
						dataloader = (DataLoader) clazz.newInstance();
					} else {
						throw new TVCException(String.format("The class %s does not implement the %s interface.", className, DataLoader.class.getName()));
					}
				} else {
					// type.cast rejects classes that are not the rule's type, which lands in the
					// warning below.
					dataloader = type.cast(clazz.newInstance());
				}
			} catch (Exception e) {
				logger.warn(String.format("Unable to create data loader '%s'", className), e);
				// Not propagated; the fallback below either creates a default instance or reports the problem.
			}
		}
		
		// If no dataloader class has been found yet, attempts to instantiate it based on the dataloader type.
		if (dataloader == null) {
			// Reached when className is absent or failed to instantiate; the configured type's
			// no-arg constructor is then used as a fallback.
			if (type == null) {
				throw new TVCException(String.format("The element <%s> requires the className attribute to be present", elementName));
			} else {
				try {					
					dataloader = type.newInstance();
				} catch (Exception t) {
					throw new TVCException(String.format("Unable to instantiate class of type '%s'", type.getName()), t);
				}
			}
		}

		return dataloader;
	}


	/**
	 * Configures the data loader.
	 * This function can be implemented to provide more specific rules.
	 * @param dataloader Data loader that has just been created.
	 * @param attributes Attributes of the element.
	 */
	protected void configure(DataLoader dataloader, Attributes attributes) {
	}

	
	@Override
	public final void end(String ns, String elementName) throws Exception {
		// Pops the loader pushed in begin, restoring the parent as the stack top.
		getDigester().pop();
	}

	@Override
	public void addDigesterRules(Digester digester, String element) {		
	}
}
