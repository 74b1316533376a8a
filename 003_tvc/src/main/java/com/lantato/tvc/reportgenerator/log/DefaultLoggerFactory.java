/*
 * Writes one access-log line each time a report is created. The line is sent to a dedicated
 * "accesslogger" that is set up lazily on first use. The class is both the factory and the Log it
 * returns, so getLogger hands back the same object. logCreate builds a space-separated list of
 * key=value pairs from the report's user context, source objects and definition, and emits it at
 * info level.
 */
package com.lantato.tvc.reportgenerator.log;

import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.io.IOUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultLoggerFactory extends LogFactory implements Log {

	/**
	 * Shared by every instance and filled only by ensureLogger; never read it directly.
	 */
	private static Logger logger;
	
	public DefaultLoggerFactory() {
	}
	
	@Override
	public Log getLogger() {
		return this;
	}
	
	
	/**
	 * Double-checked locking: the appender is registered once, writing to a rolling log file, or
	 * to the console when IOException is thrown while setting up the file. The level is then
	 * forced to DEBUG so the info lines always pass.
	 */
	private static Logger ensureLogger() {
		if (logger == null) {
			synchronized (DefaultLoggerFactory.class) {
				if (logger == null) {
					try {
						TVCLogManager.addRollingFileAppender("accesslogger",
								"[%c{1}] [%d{dd MMM yyyy HH:mm:ss,SSS}] %m%n", 
								IOUtils.getLogFileName(), 20000000L, 10);
					} catch (IOException e) {
						TVCLogManager.addConsoleAppender("accesslogger",
								"[%c{1}] [%d{dd MMM yyyy HH:mm:ss,SSS}] %m%n");
					}
					Logger l = Logger.getLogger("accesslogger"); 
					l.setLevel(Level.DEBUG);
					logger = l;
				}
			}
		}
		return logger;
	}
	
	@Override
	public void logCreate(Report r) {
		final StringBuffer buf = new StringBuffer();
		add(buf, "user", r.getContextProvider().getUserName());
		add(buf, "name", r.getContextProvider().getFullName());
		add(buf, "email", r.getContextProvider().getEmailAddress());
		// Type, name and revision are gathered into three parallel lists, so the nth entry of each
		// describes the same source object.
		if (r.hasSourceObject()) {
			final Iterator<ObjectRef> itr = r.getSourceObjects();
			List<String> types = new ArrayList<String>();
			List<String> names = new ArrayList<String>();
			List<String> revs = new ArrayList<String>();
			while (itr.hasNext()) {
				ObjectRef or = itr.next();
				types.add(or.getType());
				names.add(or.getName());
				revs.add(or.getRevision());
			}
			add(buf, "objectType", types);
			add(buf, "objectName", names);
			add(buf, "objectRev", revs);
		}
		ObjectRef def = r.getReportDef();
		if (def != null) {
			add(buf, "definitionId", def.getId());
			add(buf, "definitionName", def.getName());
		}
		
		ensureLogger().info(buf.toString());
	}
	
	/**
	 * Writes name={v1,v2} using the comma-joined values, adding a separating space only when the
	 * buffer already has content.
	 */
	private static void add(final StringBuffer buf, final String name, final List<String> values) {
		if (values != null) {
			if (buf.length() > 0) {
				buf.append(' ');
			}
			buf.append(name);		
			buf.append("={");
			buf.append(StringUtils.concat(values, ','));
			buf.append("}");
		}
	}
	
	/**
	 * Skips null values entirely, so for example a report with no email address simply has no
	 * email= pair; otherwise writes name='value'.
	 */
	private static void add(final StringBuffer buf, final String name, final String value) {
		if (value != null) {
			if (buf.length() > 0) {
				buf.append(' ');
			}
			buf.append(name);
			buf.append("='");
			buf.append(value.toString());
			buf.append("'");
		}
	}
}
