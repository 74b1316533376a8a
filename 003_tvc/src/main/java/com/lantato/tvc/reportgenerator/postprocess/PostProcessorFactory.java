package com.lantato.tvc.reportgenerator.postprocess;

import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.postprocess.impl.PDFStamper;
import com.lantato.tvc.reportgenerator.postprocess.impl.ZIPPer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A lazily created singleton that maps post processor names, compared case-insensitively, to class
 * names and instantiates a new processor on each request.
 */
public class PostProcessorFactory {

	/** The logger */
	private static final Logger logger = Logger.getLogger(PostProcessorFactory.class);

	/** The mappings */
	private final Map<String,String> mappings;
	
	/** The instance */
	private static PostProcessorFactory instance;
	
	/**
	 * Creates the factory
	 */
	private PostProcessorFactory() {
		
		// With case-insensitive keys, "ZIP" and "zip" resolve to the same entry, and a later
		// registration under either spelling replaces the earlier one.
		mappings = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
		
		/** Register the post processors */
		register("zip",ZIPPer.class);
		register("pdf-stamp",PDFStamper.class);
	}
	
	/**
	 * Gets the factory instance
	 * 
	 * @return The factory
	 */
	public static PostProcessorFactory getInstance() {
		
		// This is double-checked locking on a field that is not volatile, so another thread may
		// read the instance before it is fully constructed.
		if (instance==null) {
			synchronized(PostProcessorFactory.class) {
				if (instance==null) {
					instance=new PostProcessorFactory();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Registers a post processor using a class
	 * 
	 * @param name The post processor name
	 * @param clazz The class
	 */
	public void register(String name, Class<? extends PostProcessor> clazz) {
		
		register(name, clazz.getName());
	}
	
	/**
	 * Registers a post processor using a class name
	 * 
	 * @param name The post processor name
	 * @param className The class name
	 */
	public void register(String name, String className) {
		
		// A null name or class name throws; an unloadable class, or one that does not implement
		// PostProcessor, is only logged and not registered.
		if ((name!=null) && (className!=null)) {
			
			try {
				Class<?> c = Class.forName(className);
				if (PostProcessor.class.isAssignableFrom(c)) {
					
					/** Add the post processor */
					synchronized(mappings) {
						mappings.put(name, className);
					}
				}
			}
			catch (Exception e) {
				if (logger.isEnabledFor(Level.WARN)) {
					logger.warn("The post processor is not valid [postProcessor="+name+", class="+className+"]",e);
				}
			}
		}
		else {
			throw new NullPointerException();
		}
	}
	
	/**
	 * Creates an post processor
	 * 
	 * @param name The name of the post processor to create
	 * @return The post processor or <code>null</code> if the post processor could not be created
	 */
	public PostProcessor create(String name) {

		String className = null;
		if (!StringUtils.isOnlyWhitespaceOrEmpty(name)) {

			synchronized (mappings) {
				// The name is trimmed before lookup, so " zip " finds "zip"; a blank or null name
				// skips the lookup and returns null with a warning.
				className = mappings.get(name.trim());
			}
		}

		if (className == null) {

			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("Could not find an PostProcessor for: '" + name
						+ "'");
			}

			return null;
		}

		try {

			Class<?> c = Class.forName(className);
			if (!PostProcessor.class.isAssignableFrom(c)) {
				logger.error("The post processor '" + className
						+ "' is not assignable from "
						+ PostProcessor.class.getName() + " [name="
						+ name + "]");
				return null;
			}

			// A public no-argument constructor is needed, since each call makes a fresh instance,
			// and failures give null rather than an exception.
			return (PostProcessor) c.newInstance();
		} catch (Exception e) {
			logger.error("Could not create the post processor '" + className
					+ " [name=" + name + "]", e);
			return null;
		}
	}
	
	/**
	 * Checks if the report has a post processor
	 * 
	 * @param report The report
	 * @param type The type
	 * @return <code>true</code> if the report has a specific post processor otherwise <code>false</code>
	 */
	public boolean hasPostProcessor(Report report, String type) {
		
		ReportSettings settings = report.getSettings();
		String[] names = settings.getPostProcessors();
		if ((names == null) || (names.length == 0)) {
			return false;
		}
		else {
			
			for (String name : names) {
				// Unlike create, this comparison is exact, so it is case-sensitive and does not
				// trim, and a null entry in the names would throw.
				if (name.equals(type)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Creates an array of post processors
	 * 
	 * @param report
	 *            The report
	 * @return An array of post processors
	 */
	public PostProcessor[] create(Report report) {

		ReportSettings settings = report.getSettings();
		String[] names = settings.getPostProcessors();
		if ((names == null) || (names.length == 0)) {
			// With no names configured this returns null, not an empty array, while names that all
			// fail to create give an empty array.
			return null;
		} else {
			final List<PostProcessor> ret = new ArrayList<PostProcessor>();

			final Set<String> s = new HashSet<String>();
			for (String name : names) {
				// Exact duplicates are created only once, in first-seen order, but names that
				// differ only in case or spacing each create their own instance.
				if (s.add(name)) {

					final PostProcessor oh = create(name);
					if (oh != null) {
						ret.add(oh);
					}
				}
			}

			return ret.toArray(new PostProcessor[ret.size()]);
		}
	}
}
