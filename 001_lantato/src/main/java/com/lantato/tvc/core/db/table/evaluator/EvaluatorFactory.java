package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.jdl.JDLFactory;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * Return the default Evaluator. By default this class returns a
 * JDLBasedEvaluator if JDL is available, otherwise an ADKBasedEvaluator.
 * However, if the property tvc.core.evaluator.defaultClass is set to a class
 * implementing the com.lantato.tvc.core.db.table.evaluator.Evaluator interface
 * that class will be used.  
 * 
 */
public class EvaluatorFactory {
	
	private static final Logger logger = Logger.getLogger(EvaluatorFactory.class);
	
	private static Evaluator defaultEvaluator;
	
	/**
	 * Double-checked lazy creation; the field is not volatile, so publication to other threads
	 * rests on the synchronized block alone.
	 */
	public static Evaluator getDefaultEvaluator() {
		if (defaultEvaluator == null) {
			synchronized (EvaluatorFactory.class) {
				if (defaultEvaluator == null) {
					defaultEvaluator = createInstance();
					if (logger.isInfoEnabled()) {
						logger.info("Using evaluator: " + defaultEvaluator.getClass().getName());
					}
				}
			}
		}
		return defaultEvaluator;
	}
	
	private static Evaluator createInstance() {
		TVCSystem tvcSystem = TVCSystem.getInstance();
		String className = tvcSystem.getProperty("tvc.core.evaluator.defaultClass");
		// A configured class must have a public no-argument constructor; if it cannot be created,
		// the error is logged and the built-in choice is used.
		if (!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Trying to create evaluator of class '" + className + "'");
			}
			try {
				return (Evaluator)Class.forName(className).newInstance();
			} catch (Exception e) {
				logger.error("Unable to create defaultEvaluator of evaluator '" + className + "'. Will use the default evaluator.", e);
			}
		}
		
		// Without a configured class, JDL availability picks the JDL-based evaluator, otherwise
		// the ADK-based one.
		if (JDLFactory.getInstance() != null) {
			return new JDLBasedEvaluator();
		} else {
			return new ADKBasedEvaluator();
		}
	}
	
}
