/*
 * Chooses, once per JVM, which LogFactory the report generator uses, and caches it in a static
 * field behind double-checked locking. Setting processes.log.create to true selects
 * DefaultLoggerFactory and bypasses the logFactory setting entirely. Otherwise the class named by
 * logFactory is loaded reflectively. If either path yields nothing, NoLogFactory is used.
 */
package com.lantato.tvc.reportgenerator.log;

import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;

public abstract class LogFactory {
	
	private static final Logger logger = Logger.getLogger(LogFactory.class);

	private static LogFactory instance;
	
	public abstract Log getLogger();
	
	public static LogFactory getLoggerFactory() {
		if (instance == null) {
			synchronized (LogFactory.class) {
				if (instance == null) {
					LogFactory f = createInstance();
					if (f == null) {
						f = NoLogFactory.INSTANCE;
					}
					instance = f;
				}
			}
			
		}
		return instance;
	}
	
	/**
	 * Returns null when the named class is missing, not a LogFactory subclass, or cannot be
	 * created through a public no-argument constructor. The caller then falls back to
	 * NoLogFactory, and only the exception paths are logged.
	 */
	private static LogFactory createInstance() {
		RGConfig cfg = RGConfig.getInstance();
		Boolean b = cfg.getBooleanValue("processes.log.create");
		if (b != null && b.booleanValue() == true) {
			return new DefaultLoggerFactory();
		} 

		String s = cfg.getValue("logFactory");
		if (s != null) {
			Class<?> c;
			try {
				c = Class.forName(s);
				if (LogFactory.class.isAssignableFrom(c) == false) {
					return null;
				}
				return (LogFactory)c.newInstance();
			} catch (Exception e) {
				logger.warn("Could not create the logfactory: " + s, e);
			}
		}
		return null;
	}
}
