/*
 * Base for the definitions loaded from business objects. init copies the object's identity and
 * state fields and maps the common attributes onto the ReportDefImpl settings; subclasses extend
 * this by overriding init. The captured type, revision, vault, state and policy feed toRef and
 * debugOther, and the modified date is reported through getObjectLastModified. getValue is the
 * shared attribute reader that the subclasses' init methods use, turning missing or blank values
 * into a default.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.db.Assignments;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.domain.to.AttributeTO;
import com.lantato.tvc.core.db.domain.to.AttributesTO;
import com.lantato.tvc.core.db.domain.to.DomainObjectTO;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.reportgenerator.ObjectRef;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.def.impl.ReportDefImpl;
import com.lantato.tvc.reportgenerator.util.Debugger;

import java.util.Date;
import java.util.Locale;

public abstract class MXReportDefImpl extends ReportDefImpl implements MXReportDef {

   private static final long serialVersionUID = 1L;
   
   /**
    * Captured from the transfer object in init and null until then.
    */
   private Date lastModified;
   private String type;
   private String revision;
   private String vault;
   private String current;
   private String policy;

   /**
    * @see com.lantato.tvc.reportgenerator.def.impl.mx.MXReportDef#init(com.lantato.tvc.core.db.domain.to.DomainObjectTO)
    */
   public void init(DomainObjectTO d) {
      
      this.lastModified = d.getModified();
      this.type = d.getType();
      this.revision = d.getRevision();
      this.vault = d.getVault();
      this.current = d.getCurrent();
      this.policy = d.getPolicy();

      // The object id becomes the definition id, which getObjectId returns.
      setId(d.getObjectId());
      setName(d.getName());
      setDescription(d.getDescription());

      AttributesTO a = d.getAttributes();

      setHidden(StringUtils.isTrue(getValue(a,SchemaConstants.hidden)));
      setPreProcessPage(getValue(a,SchemaConstants.preProcessPage));
      setTableName(getValue(a,SchemaConstants.tableName));
      setOutputFormat(getValue(a,SchemaConstants.outputFormat));
      setDisplayedOutputFormat(getValue(a,SchemaConstants.displayedOutputFormat));
      setFilterExpression(getValue(a,SchemaConstants.filterExpresion));
      setStylesheet(getValue(a,SchemaConstants.stylesheet));
      setHidden(StringUtils.isTrue(getValue(a,SchemaConstants.hidden,"false")));
      setGlobal(StringUtils.isTrue(getValue(a,SchemaConstants.global,"false")));
      // A missing or blank Sort Order reaches StringUtils.parseInt as null, with Integer.MIN_VALUE
      // as its fallback.
      setSortOrder(StringUtils.parseInt(getValue(a,SchemaConstants.sortOrder),Integer.MIN_VALUE));
      setIconSrc(getValue(a,SchemaConstants.icon));
      // Settings parsed from the Conversion Properties attribute are merged into the existing map
      // with putAll, so keys already present are replaced and all other keys are kept.
      getSettings().putAll(ReportSettings.create(getValue(a,SchemaConstants.conversionProperties)));

   }

   /**
    * @see com.lantato.tvc.reportgenerator.ObjectRefFactory#toRef(java.util.Locale)
    */
   public ObjectRef toRef(Locale locale) {
      // The locale is not used; every field comes from what init captured.
      return new ObjectRef(getObjectId(),this.type,getName(),this.revision,getDescription(),this.vault,this.current,this.policy);
   }
   
   /**
    * @see com.lantato.tvc.core.db.domain.DomainObject#getObjectId()
    */
   public String getObjectId() {
      return getId();
   }
   
   /**
    * @see com.lantato.tvc.core.util.cache.loader.BusinessObjectSource#getObjectLastModified()
    */
   public Date getObjectLastModified() {
      return this.lastModified;
   }
   
   /**
    * Always allows access.
    * 
    * @return returns <code>true</code>
    * @see com.lantato.tvc.core.db.domain.EnoviaObject#hasAccess(com.lantato.tvc.core.db.Assignments)
    */
   public boolean hasAccess(Assignments a) {
      return true;
   }
   

   protected static String getValue(AttributesTO a, SymbolicName attributeName) {
      // Same lookup, with null as the default.
      return getValue(a,attributeName,null);
   }

   /**
    * A blank value or a missing attribute gives defaultValue.
    */
   protected static String getValue(AttributesTO a, SymbolicName attributeName, String defaultValue) {
      // Example: an attribute holding only spaces, or no attribute of that name, returns
      // defaultValue; any other value is returned exactly as stored, surrounding spaces included.
      String name = attributeName.get();
      AttributeTO attribute = a.getByName(name);

      if(attribute != null) {
         String value = attribute.getValue();
         if(StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return defaultValue;
         }
         
         return value;
      }

      return defaultValue;
   }   

   @Override
   protected void debugOther(Debugger d) {
      d.add("type",type);
      d.add("revision",revision);
      d.add("vault",vault);
      d.add("current",current);
      d.add("policy",policy);
      
      // A definition that was never initialised has no date, so N/A is shown instead of formatting
      // null.
      if(this.lastModified != null) {
         d.add("lastModified",DateUtils.formatISO8601DateTime(this.lastModified));
      }
      else {
         d.add("lastModified","N/A");
      }
   }

}
