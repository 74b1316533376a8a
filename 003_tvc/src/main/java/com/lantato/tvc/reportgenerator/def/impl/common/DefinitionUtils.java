/*
 * Static helpers for building report objects from definitions: one creates a custom report by
 * loading the named class and calling its no-argument constructor, and one assembles an
 * AdvancedReport from datasets and sections, adding them in list order.
 */
package com.lantato.tvc.reportgenerator.def.impl.common;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.impl.AdvancedReport;
import com.lantato.tvc.reportgenerator.impl.CustomReport;
import com.lantato.tvc.reportgenerator.impl.adv.Section;
import com.lantato.tvc.reportgenerator.impl.dataset.DataSet;

import java.util.List;

public abstract class DefinitionUtils {

	private static final Logger logger = Logger.getLogger(DefinitionUtils.class);
	
	/**
	 * Never returns null. A null name, an unloadable class, a wrong type or a construction error
	 * all end in a TVCException; every case except a null name is logged first.
	 */
	public static CustomReport createCustomReport(String className) throws TVCException {
		if (className != null) {
			try {
				Class<?> clz = Class.forName(className);
				if (CustomReport.class.isAssignableFrom(clz)) {
					return (CustomReport)clz.newInstance();
				}
				logger.warn("The class is not of correct type " +
				            "[class=" + className + ", " +
				             "expected=" + CustomReport.class.getName() + "]");
			} catch (Exception e) { 
				logger.error("Unable to create instance " +
				             "[class=" + className + "]", e);
			}		
		}
		throw new TVCException("unable to create class:" + className);
	}
	
	/**
	 * The lists are iterated directly, so a null list raises NullPointerException.
	 */
	public static AdvancedReport newAdvancedReport(List<DataSet> dataSets, List<Section> sections) {
		AdvancedReport ar = new AdvancedReport();
		for (DataSet dataSet : dataSets) {
			ar.addDataSet(dataSet);
		}
		for (Section section : sections) {
			ar.addSection(section);
		}
		return ar;
	}
	
}
