/*
 * Holds what the producers in one evaluation share: the report and an Environment built from its
 * locale, source object and settings. Every table bean it creates gets a ConfigurableView and that
 * same Environment, so all producers in a chain work against one environment.
 */
package com.lantato.tvc.reportgenerator.impl.dataset;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.structure.ConfigurableStructureBean;
import com.lantato.tvc.core.structure.DefaultStructureBean;
import com.lantato.tvc.core.table.DefaultFlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.reportgenerator.Report;

public class DataProducerContext {

	private final Environment env;
	private final Report report;
	
	public DataProducerContext(Report report) {

        // Only the first source object's id is set on the environment, and only when the report
        // has one; without a source object, no object id is set.
        final Environment env = new Environment(report.getLocale());
        if (report.hasSourceObject()) {
        	env.setObjectId(report.getSourceObject().getId());
        }
        // Makes the report settings available in the environment under the key reportSettings.
        env.put("reportSettings", report.getSettings().toMap());
        
        this.env = env;
        this.report = report;
	}
	
	public Environment getEnv() {
		return env;
	}
	
	public Report getReport() {
		return report;
	}
	

	public DefaultFlatTableBean newDefaultFlatTableBean(DataProducer dp) throws TVCException {
		return (DefaultFlatTableBean)prepare(new DefaultFlatTableBean());
	}
	
	public ConfigurableStructureBean newConfigurableStructureBean(DataProducer dp) throws TVCException {
		return (ConfigurableStructureBean)prepare(new ConfigurableStructureBean());
	}
	
	public DefaultStructureBean newDefaultStructureBean(DataProducer dp) throws TVCException {
		return (DefaultStructureBean)prepare(new DefaultStructureBean());
	}
		
	/**
	 * Each new bean gets a new ConfigurableView; FilteringDP.doFilter casts the view to
	 * ConfigurableView, which relies on this step.
	 */
	private TableBean<?> prepare(TableBean<?> table) throws TVCException {

		table.setView(new ConfigurableView());
		table.setEnv(getEnv());
		
		return table;
	}
}
