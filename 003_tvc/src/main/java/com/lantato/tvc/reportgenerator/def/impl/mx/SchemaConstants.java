/*
 * Names every type, vault and attribute that the definitions read. Each constant is made by
 * Application.symbolicName from a symbolic key and a second name. Callers use get() for the name
 * passed to queries and attribute lookups, and getSymbolicName() when MXLoader matches types.
 */
package com.lantato.tvc.reportgenerator.def.impl.mx;

import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.reportgenerator.Application;

public interface SchemaConstants
{
   /**
    * reportDef is the type the default MXLoader finder searches for; the other type constants are
    * the keys of the loader's table that picks a definition class.
    */
   final SymbolicName reportDef = Application.symbolicName("type_TVCReportDef","Report Definition");
   final SymbolicName type_InquiryDef = Application.symbolicName("type_TVInquiryDef","Inquiry Report");
   final SymbolicName type_ExpDef = Application.symbolicName("type_TVCExpansionDef","Expansion Report");
   final SymbolicName type_AdvDef = Application.symbolicName("type_TVCAdvancedReportDef","Advanced Report");
   final SymbolicName type_CustomDef = Application.symbolicName("type_TVCCustomDef","Custom Report");
   final SymbolicName type_JPODef = Application.symbolicName("type_TVCJPODef","JPO Report");
   final SymbolicName type_TableBeanDef = Application.symbolicName("type_TVCTableBeanDef","Table Bean Report");

   /**
    * Vault searched by the default MXLoader finder.
    */
   final SymbolicName vault = Application.symbolicName("vault_TVCAdministration","Administration"); 

   /**
    * Common attributes read by MXReportDefImpl.init, except inquiry, which MXInquiryReportDef
    * reads; clazz, which MXCustomReportDef and MXJPOReportDef read; and jpoMethod, which
    * MXJPOReportDef reads.
    */
   final SymbolicName preProcessPage = Application.symbolicName("attribute_TVCPreProcessPage","PreProcess Page");   
   final SymbolicName tableName = Application.symbolicName("attribute_TVCSystemTable","System Table");   
   final SymbolicName outputFormat = Application.symbolicName("attribute_TVCFormat","Output Format");
   final SymbolicName displayedOutputFormat = Application.symbolicName("attribute_TVCDisplayedFormat","Displayed Output Format");
   final SymbolicName stylesheet = Application.symbolicName("attribute_TVCStylesheet","Stylesheet");
   final SymbolicName filterExpresion = Application.symbolicName("attribute_TVCFilterExpression","Filter Expression");
   final SymbolicName hidden = Application.symbolicName("attribute_TVCHidden","Hidden");
   final SymbolicName global = Application.symbolicName("attribute_TVCGlobal","Global");
   final SymbolicName inquiry = Application.symbolicName("attribute_TVCInquiry","Inquiry");
   final SymbolicName clazz = Application.symbolicName("attribute_TVCClass","Class");
   final SymbolicName jpoMethod = Application.symbolicName("attribute_TVCMethod","Method");
   final SymbolicName sortOrder = Application.symbolicName("attribute_TVCSortOrder","Sort Order");
   final SymbolicName icon = Application.symbolicName("attribute_TVCIcon","Icon");
   
   /**
    * Expansion settings read by MXExpansionReportDef; expandDepth must hold an integer or be
    * blank.
    */
   final SymbolicName expandDepth = Application.symbolicName("attribute_TVCExpansionLevel","Expansion Level");
   final SymbolicName relPattern = Application.symbolicName("attribute_TVCRelationshipPattern","Relationship Pattern");
   final SymbolicName typePattern = Application.symbolicName("attribute_TVCOjectPattern","Object Pattern");
   final SymbolicName to = Application.symbolicName("attribute_TVCGetTo","Get To");
   final SymbolicName from = Application.symbolicName("attribute_TVCGetFrom","Get From");
   final SymbolicName relWhere = Application.symbolicName("attribute_TVCRelationshipWhere","Relationship Where");
   final SymbolicName objWhere = Application.symbolicName("attribute_TVCObjectWhere","Object Where");
   
   /**
    * conversionProperties feeds the report settings in MXReportDefImpl. dataExtractionDefinition
    * holds the XML that MXAdvancedReportDef parses, and its toXMLImpl also selects that attribute
    * by name.
    */
   final SymbolicName conversionProperties = Application.symbolicName("attribute_TVCConversionProperties","Conversion Properties");
   final SymbolicName dataExtractionDefinition = Application.symbolicName("attribute_TVCDataExtractionDefinition","Data Extraction Definition");

}
