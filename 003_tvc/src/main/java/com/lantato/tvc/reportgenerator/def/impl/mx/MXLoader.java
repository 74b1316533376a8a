/*
 * Finds report definition business objects and turns each one into a read-only MXReportDef. The
 * default finder looks for Report Definition objects in the Administration vault whose current
 * state is Active, and findAll returns the keys of that finder's result as strings. loadObject
 * hands each object to a private Factory. The Factory picks an implementation class by walking the
 * object's type chain, trying the RG configuration before its built-in table, then creates the
 * instance, runs init and marks it read-only.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Transformer;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.domain.DomainObject;
import com.lantato.tvc.core.db.model.TypeInfo;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.loader.BusinessObjectFinder;
import com.lantato.tvc.core.util.cache.loader.BusinessObjectLoader;
import com.lantato.tvc.core.util.cache.loader.BusinessObjectSource;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.def.Loader;

import java.util.Iterator;
import java.util.Properties;

public class MXLoader extends BusinessObjectLoader implements Loader
{
   private static final Logger logger = Logger.getLogger(MXLoader.class);
   
   /**
    * The type and vault names come from SchemaConstants and are resolved once, when the class is
    * loaded.
    */
   private static final BusinessObjectFinder.Default FINDER =  new BusinessObjectFinder.Default(SchemaConstants.reportDef.get(),SchemaConstants.vault.get(),"current == Active") {};
   
   private static final Factory FACTORY = new Factory();

   public MXLoader() {
      super(FINDER);
   }
   
   /**
    * @param finder Object finder
    */
   public MXLoader(BusinessObjectFinder finder) {
      super(finder);
   }

   /**
    * @see com.lantato.tvc.core.util.cache.loader.BusinessObjectLoader#loadObject(com.lantato.tvc.core.db.domain.DomainObject)
    */
   public BusinessObjectSource loadObject(DomainObject object) throws TVCException {                           
      return FACTORY.newInstance(object);
   }
   
   /**
    * @see com.lantato.tvc.reportgenerator.def.Loader#findAll()
    */
   public Iterator<String> findAll() throws TVCException {
      // Uses the static FINDER. Each map key is cast to String, so a key of any other type fails
      // with ClassCastException.
      return IteratorUtils.transformedIterator(FINDER.findAll().keySet().iterator(),new Transformer<Object, String>() {
         
         @Override
         public String transform(Object input) {
            return (String)input;
         }
      });
   }
   
   private static class Factory
   {
      /**
       * Built-in table from a type's symbolic name to the class name of an MXReportDef
       * implementation, with one entry for each of the six definition kinds.
       */
      private final Properties mappings = new Properties();

      private Factory()
      {
         mappings.setProperty(SchemaConstants.type_ExpDef.getSymbolicName(),MXExpansionReportDef.class.getName());
         mappings.setProperty(SchemaConstants.type_InquiryDef.getSymbolicName(),MXInquiryReportDef.class.getName());
         mappings.setProperty(SchemaConstants.type_JPODef.getSymbolicName(),MXJPOReportDef.class.getName());
         mappings.setProperty(SchemaConstants.type_CustomDef.getSymbolicName(),MXCustomReportDef.class.getName());
         mappings.setProperty(SchemaConstants.type_AdvDef.getSymbolicName(),MXAdvancedReportDef.class.getName());
         mappings.setProperty(SchemaConstants.type_TableBeanDef.getSymbolicName(),MXTableBeanReportDef.class.getName());
      }

      private Class<?> getClass(DomainObject object) throws TVCException {
         
         String className = null;
         TypeInfo ti = object.getTypeInfo();
         
         RGConfig cfg = RGConfig.getInstance();

         // iterate from the most concrete type up to the most derived
         // type looking for a mapping from symbolic name to class
         // name
         while(className == null && ti != null) {

            String symbolic = ti.getSymbolicName();

            // try to determine a mapping between a symbolic
            // name and a class. look first in the
            // RG configuration for mappings using the format:
            // 
            // class.type_Symbolic=a.class.name
            // 
            // If missing, look within the internal cache
            className = cfg.getValue("class." + symbolic);
            
            // A configured class that fails check is not fatal; className is then overwritten by
            // the built-in lookup below.
            if(className != null) {
               Class<?> c = check(className);
               if(c != null) {
                  return c;
               }
            }
            
            // Only a blank built-in entry moves the walk on to ti.getDerived(). A non-blank entry
            // ends the loop and is returned through check, so a rejected built-in name yields null
            // rather than trying the next type. A null ti also ends the loop, and check(null) then
            // gives null.
            className = mappings.getProperty(symbolic);
            if(StringUtils.isOnlyWhitespaceOrEmpty(className)) {
               className = null;
               ti = ti.getDerived();
            }            
         }
         
         return check(className);
      }
      
      /**
       * Returns the loaded class only when it is assignable to MXReportDef. A blank name, a class
       * that cannot be loaded (logged as a warning) or a class outside MXReportDef (logged as an
       * error) all give null.
       */
      private Class<?> check(String className) {
         
         if(!StringUtils.isOnlyWhitespaceOrEmpty(className)) {
            // determine if the other classname is subclass of
            // MXReportDef
            try {
               Class<?> c = Class.forName(className);               
               
               // impl type must be valid
               if(!MXReportDef.class.isAssignableFrom(c)) {
                  logger.error("Class is not assignable from " + MXReportDef.class.getName());
                  return null;
               }
               return c;
            }
            catch(Exception e) {
               logger.warn(e,e);
            }
         }
         return null;
      }

      public MXReportDef newInstance(DomainObject object) throws TVCException {

         Class<?> c = getClass(object);

         // When no usable class is found, the object is skipped with a warning and loadObject
         // returns null instead of throwing.
         if(c == null) {
            logger.warn("Unable to find a class mapped to: " + object.getType());
            return null;
         }

         // the requested class should be MXReportDef
         try {
            // c.newInstance needs an accessible no-argument constructor; instantiation failures
            // are logged and rethrown as TVCException. init runs before setReadOnly because init
            // reaches setters that call ensureWriteable.
            MXReportDefImpl instance = (MXReportDefImpl)c.newInstance();
            instance.init(object.getTransferObject());
            instance.setReadOnly();
            return instance;
         }
         catch(InstantiationException e) {
            logger.warn("Unable to instantiate class: " + c.getName(),e);
            throw new TVCException(e);
         }
         catch(IllegalAccessException e) {
            logger.warn("Unable to instantiate class: " + c.getName(),e);
            throw new TVCException(e);
         }
      }
   }
}
