/*
 * Writes a data set's TableBean result into the report as XML: column group headers, columns,
 * rows, calculations and data-group summaries, all produced by a TableDataSerializer that carries
 * the optional XMLSpec. Before serializing, the active table of the bean's view is replaced. It
 * becomes the named table, or, when no name is set or loading fails, a generated table of basic
 * columns plus Files and Attributes columns. The bean is validated against its own environment
 * before serializing, and its rows are removed afterwards. Groups added with addGroup are
 * flattened by getDataGroupSpec into a string map for the group summaries.
 */
package com.lantato.tvc.reportgenerator.impl.adv;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.table.impl.ColumnSettingsImpl;
import com.lantato.tvc.core.gui.table.impl.ConfigurableColumn;
import com.lantato.tvc.core.gui.table.impl.ConfigurableTable;
import com.lantato.tvc.core.gui.view.impl.ConfigurableView;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.CollectionUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.datahandler.AttributesHandler;
import com.lantato.tvc.core.xml.datahandler.FilesHandler;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.util.Debugger;
import com.lantato.tvc.reportgenerator.xml.TableDataSerializer;
import com.lantato.tvc.reportgenerator.xml.XMLSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is an advanced section for handling generic table data, mapping
 * to an AEF Table.
 * 
 */
public class TableDataSection extends Section {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TableDataSection.class);


	private String dataSet;
	private String tableName;
	
	/**
	 * May stay null; it is passed unchanged to each new serializer.
	 */
	private XMLSpec xmlSpec;
	/**
	 * Stays null until the first addGroup call. Null and an empty list both produce an empty group
	 * spec.
	 */
	private List<Group> dataGroups;
	
	public TableDataSection() {
	}
	
	/**
	 * Deep copy: xmlSpec and each group are copied, so editing the copy's groups leaves the
	 * original's unchanged. Null fields stay null.
	 */
	public TableDataSection(TableDataSection other) {
		super(other);
		
		this.dataSet = other.dataSet;
		this.tableName = other.tableName;
		if (other.xmlSpec != null) {
			this.xmlSpec = other.xmlSpec.copy();
		}

		if (other.dataGroups != null) {
			this.dataGroups = new ArrayList<Group>();
			for (Group g : other.dataGroups) {
				this.dataGroups.add(g.copy());
			}
		}
	}

	
	public void addGroup(Group g) {
		if (dataGroups == null) {
			dataGroups = new ArrayList<Group>();
		}
		dataGroups.add(g);
	}
	
	/**
	 * Returns an immutable empty map when there are no groups. Otherwise it returns a new HashMap
	 * that each group fills through build, in list order.
	 */
	public Map<String, String> getDataGroupSpec() {
		if (CollectionUtils.isEmpty(dataGroups)) {
			return Collections.emptyMap();
		}
		else {
			Map<String, String> m = new HashMap<String, String>();
			for (Group group : dataGroups) {
				group.build(m);
			}
			return m;
		}
	}
	
	public void setXMLSpec(XMLSpec xmlSpec) {
		this.xmlSpec = xmlSpec;
	}
	
	
	public String getDataSet() {
		return dataSet;
	}
	
	@Override
	public Section copy() {
		return new TableDataSection(this);
	}
	
	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	protected void processImpl(ReportCtx ctx) throws TVCException, IOException {		
		// Results that are not a TableBean, including null, produce no output and no error.
		Object result = ctx.getDataSetResult(getDataSet());
		if (result instanceof TableBean) {
			serialize(ctx.getWriter(), (TableBean<?>)result);
		}
	}
	
	protected void serialize(XMLWriter w, TableBean<?> table) throws TVCException {
		// Precondition: the bean's view must be a ConfigurableView, or this cast throws
		// ClassCastException.
		ConfigurableView cv = (ConfigurableView)table.getView();
		
		Table t = null;
		if (!StringUtils.isOnlyWhitespaceOrEmpty(getTableName())) {
			TableFactory fac = TableFactory.getInstance();
			// A load failure is only logged, so processing falls through to the generated table
			// below.
			try {
				t = fac.loadTable(getTableName(), table.getEnv());
			}
			catch (TVCException e) {
				logger.error("Unable to load table: " + getTableName(), e);
			}
		}
		
		if (t == null) {
			// Creates a new table with some default columns as well
			t = createTable(table.getEnv());
		}
		
		if (t == null) {
			throw new TVCException("No table!");
		}
		
		
		// The table swap happens before validate, which runs with the bean's own environment.
		cv.setActiveTable(t);
		table.validate(table.getEnv());
		
		TableDataSerializer ser = getTableDataSerializer();
		
		// The serializer writes in this order: column group headers, columns, rows, calculations,
		// then group data. After this, the bean's rows are removed, so it holds no rows once
		// processImpl returns.
		ser.serializeColumnGroupHeaders(w, table);
		ser.serializeColumns(w, (TableBean<? extends TableData>)table);
		ser.serializeTableData(w, (TableBean<? extends TableData>)table);
		ser.serializeTableCalculations(w, (TableBean<? extends TableData>)table);
		ser.serializeTableDataGroups(w, getDataGroupSpec(), (TableBean<? extends TableData>)table);
		
		/*
		 * Remove data to free memory. 
		 */
		TableUtils.removeRows(table);
	}
	
	/**
	 * Builds one column per basic statement with a localized label, then adds a Files column and
	 * an Attributes column. Every column is configured fully before init is called.
	 */
	protected Table createTable(Environment env) throws TVCException {
		ConfigurableTable ct = new ConfigurableTable();
		
		String[] stmt = BasicUtils.getBasicStatements();
		for (String element : stmt) {
			ColumnSettingsImpl cs = new ColumnSettingsImpl();
			ConfigurableColumn cc = ct.addColumn(cs, env);
			cc.setUsesBusinessObject(true);
			// The basic statement serves as the column expression, and its label comes from
			// AEFUtils using the environment's locale.
			cc.setExpression(element);
			cc.setLabel(AEFUtils.getLocalizedBasicName(element, env.getLocale()));
			cc.init();
		}
		
		
		// Add data column files
		{
			ColumnSettingsImpl cs = new ColumnSettingsImpl();
			// These columns take their content from a data handler class rather than an
			// expression, and preserveOutput is set for both.
			cs.setDataHandlerClass(FilesHandler.class.getName());
			cs.setPreserveOutput(true);
			
			ConfigurableColumn cc = ct.addColumn(cs, env);
			cc.setUsesBusinessObject(true);
			cc.setLabel("Files");
			cc.init();
		}
		
		// Add data column attributes
		{
			ColumnSettingsImpl cs = new ColumnSettingsImpl();
			cs.setDataHandlerClass(AttributesHandler.class.getName());
			cs.setPreserveOutput(true);
			
			ConfigurableColumn cc = ct.addColumn(cs, env);
			cc.setUsesBusinessObject(true);
			cc.setLabel("Attributes");
			cc.init();
		}
		
		return ct;
	}
	
	// Overridable
	protected TableDataSerializer getTableDataSerializer() {
		// A new serializer is created on every call, so subclasses can override this to supply
		// another one.
		TableDataSerializer ret = new TableDataSerializer();
		ret.setXMLSpec(xmlSpec);
		return ret;
	}
	
	
	@Override
	protected void debugOther(Debugger d) {
		d.add("dataSet", getDataSet());
		d.add("tableName", getTableName());
		
		// Each group is added under the same "dataGroup" key, once per group.
		if (dataGroups != null) {
			for (Group group : dataGroups) {
				d.add("dataGroup", group);
			}
		}
	}
}
