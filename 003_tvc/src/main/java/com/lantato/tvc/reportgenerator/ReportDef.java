package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents a report definition.
 */
public interface ReportDef extends Serializable {

	/**
	 * Defines whether this definition is read only.
	 * @return <code>true</code> means that this report definition is read only. In this case you will not be able 
	 * to perform modifications on it.
	 */
	public boolean isReadOnly();
	
	/**
	 * Retrieves the report definition name (object name in the database).
	 * @return The name. This could not be <code>null</code>.
	 */
	public String getName();
	
	
	/**
	 * Returns the report definition display name
	 * @param l Language to use.
	 * @return The display name. Could be input name if no translation is found. 
	 */
	public String getDisplayName(Locale l);
	
	
	/**
	 * Retrieves the description, as stored in the database.
	 * @return The descrption. Could be <code>null</code>.
	 */
	public String getDescription();
	
	
	/**
	 * Returns the report definition display description.
	 * @param l Language to use.
	 * @return The description. Could be <code>null</code> if no translation is found. 
	 */
	public String getDescription(Locale l);
	
	
	/**
	 * Retrieves the filter expression describing when this report definition should appear.
	 * @return The filter expression. Could be <code>null</code>.
	 */
	public String getFilterExpression();
	
	
	/**
	 * Defines whether this report definition has a pre process page.
	 * @return <code>true</code> if this report definition has a pre process page.
	 */
	public boolean getHasPreProcessPage();
	
	/**
	 * Retrieves the literal format of the output report.
	 * @return The literal format - internal value.
	 */
	public String getOutputFormat();
	

	/**
	 * Returns the displayed output format.
	 * @return The format.
	 */
	public String getDisplayedOutputFormat();
	
	
	/**
	 * Retrieves the output report format displayed to the end user.
	 * @param l The locale to use.
	 * @return The format.
	 */
	public String getDisplayedOutputFormat(Locale l);
	
	
	/**
	 * Retrieves the name of the table to use (or that was used) in order to display information in the 
	 * GUI for this definition.
	 * @return The table name.
	 */
	public String getTableName();
	

	/**
	 * Retrieves the name of the stylesheet to use as a basis in order to generate the report, or additional information about 
	 * the implementation. 
	 * @return The stylesheet. May not be supplied, if not <code>null</code> is returned.
	 */
	public String getStylesheet();
	
	
	/**
	 * Retrieves interface to report settings.
	 * @return Settings. Could not be <code>null</code>.
	 */
	public ReportSettings getSettings();
	
	
	/**
	 * Defines whether this report is hidden.
	 * @return <code>true</code> if this report is hidden.
	 */
	public boolean isHidden();
	
	
	/**
	 * Defines whether or not this report definition is global.
	 * @return <code>true</code> if this report definition is declared as global.
	 */
	public boolean isGlobal();
	
	
	/**
	 * Defines whether the specified user assignments gives access to this definition.
	 * @param as The assigns (user).
	 * @return <code>true</code> if the specified user is authorized to use this definition.
	 */
	public boolean hasAccess(Assignments as);
	
	
	/**
	 * Creates and returns a report based on the information present in this report definition object.
	 * @param e The report creator (a TVC Environment).
	 * @return The new report. Could not be <code>null</code>.
	 * @throws TVCException If the report could not be created, for some reason.
	 */
	public Report createReportInstance(Environment e)
		throws TVCException;
	
	
	/**
	 * An object reference represents an object (business object, e.g. a EC object most of the time). The object reference can be used to reference a full object in a system 
	 * - this does only contain limited information about the object.
	 * @param l Language to use for translated names.
	 * @return The reference. Could not be <code>null</code>.
	 */
	public ObjectRef toRef(Locale l);
	
	
	/**
	 * Convenience method which creates and returns an instance of the pre-processor associated with this report definition.
	 * The pre-processor should be used to modify or update and object using an optional wizard page, which pops up right 
	 * before report generation.
	 * 
	 * @return The pre-processor, or <code>null</code> if no pre-processor was specified for this report definition.
	 */
	public PreProcessor createPreProcessor();
	
	
	/**
	 * Retrieves the icon (relative URL) used by this report definition. This icon will be used when showing entries of this 
	 * report definition in menus.
	 * @return The icon or <code>null</code> if no icon was specified.
	 */
	public String getIconSrc();
	
	
	/**
	 * Retrieves the report definition sort order. Used when showing entries of this report definition in menus.
	 * @return The sort order.
	 */
	public int getSortOrder();
	
	/**
	 * Converts this definition to XML.
	 * @param out To write data to.
	 */
	public void	toXML(XMLWriter out);

}
