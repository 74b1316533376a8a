/*
 * Loads report definitions from XML resources by driving a digester with rules registered for
 * every report Type. findAll lists candidate resource names, filtered to ".xml" unless configured
 * otherwise. During parsing, CreateRule pushes a fresh definition for the matched root element,
 * and the shared rules fill it in from the definition on top of the digester stack. On the closing
 * tag the definition is popped and handed to the Wrapper beneath it. loadResource then takes the
 * definition out of the Wrapper and marks it read-only.
 */
package com.lantato.tvc.reportgenerator.def.impl.xml;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.util.Access;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.cache.loader.ResourceSource;
import com.lantato.tvc.core.util.cache.loader.XMLResourceLoader;
import com.lantato.tvc.core.xml.digester.CombiningRuleSet;
import com.lantato.tvc.core.xml.digester.rules.MultilingualRule;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.def.Loader;
import com.lantato.tvc.reportgenerator.def.impl.common.adv.AdvReportDefRuleSet;
import com.lantato.tvc.reportgenerator.impl.dataset.ExpansionDP;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;

public class XMLLoader
extends XMLResourceLoader
implements Loader
{

  /**
   * Shared by the filter predicate and ExpansionReportRule for debug output and warnings.
   */
  private static final Logger logger =
          Logger.getLogger(XMLLoader.class);

  /**
   * Resource kind used both for the base loader and for asking the locator which definition names
   * exist.
   */
  static final ResourceDefType TYPE =
          new DefaultResourceDefType("report");

  // Read configuration directly here
  private static final boolean OMIT_XMLFILES_WITH_WRONG_SUFFIX
      = TVCSystem.getInstance().getBooleanProperty(
          "tvc.reportgenerator.omitXMLFilesWithWrongSuffix", true);

  /**
   * Compares in lower case, so "Report.XML" passes. Rejected names are logged at debug level only.
   */
  private static final Predicate<String> ONLY_XML_FILES = new Predicate<String>() {

      public boolean evaluate(String input) {
          String name = input.toLowerCase();
          if (name.endsWith(".xml")) {
              return true;
          }
          else if (logger.isDebugEnabled()) {
              logger.debug("Omitting file: " + name);
          }
          return false;
      }
  };

  public XMLLoader() {
      super(TYPE);
  }

  @Override
  public Iterator<String>  findAll() throws TVCException {

      // The suffix filter wraps the locator's iterator lazily, so names are checked as the caller
      // advances.
      Iterator<String> itr = getLocator().getDefinitionResourceNames(TYPE);
      if (OMIT_XMLFILES_WITH_WRONG_SUFFIX) {
          itr = IteratorUtils.filteredIterator(itr, ONLY_XML_FILES);
      }
      return itr;
  }

  /**
   * Returns an empty Wrapper that carries the resource name and timestamp; the definition is
   * attached later when CreateRule closes the root element.
   */
  public ResourceSource createObject(String name,
      Date lastModified) {
    return new Wrapper(name, lastModified);
  }

  @Override
  public ResourceSource loadResource(String name, URL url) throws TVCException
  {
      // The base loader returns the Wrapper that parsing filled in, and the definition inside it
      // is the actual result.
      Wrapper w = (Wrapper) super.loadResource(name, url);

      XMLReportDef report = w.getReport();
      // A document whose root matched no registered Type leaves the Wrapper empty; that case is
      // logged and null is returned.
      if (report == null) {
          logger.warn("No report were loaded??? [name=" + name + "]");
      }
      else {
          // From here on, setters guarded by ensureWriteable reject changes to the cached
          // definition.
          report.setReadOnly();
      }

      return report;
  }

  @SuppressWarnings("unchecked")
  public RuleSet getRuleSet() {
    // The default rules handle the per-type elements, and AdvReportDefRuleSet adds the rules for
    // advanced report content.
    return new CombiningRuleSet(
        new RuleSet[] {
            new DefaultRuleSet(), new AdvReportDefRuleSet()
        });
  }

  /**
   * Holds the resource name and timestamp until the parsed definition arrives, then stamps both
   * onto it.
   */
  private static final class Wrapper implements ResourceSource {

    private final String name;

    private final Date lastModified;

    private XMLReportDef report;

    private Wrapper(String name, Date lastModified) {
      this.name = name;
      this.lastModified = lastModified;
    }

    public Date getResourceLastModified() {
        return lastModified;
    }


    /**
     * Overwrites any name read from the XML with the resource name, so a definition is always
     * known by the resource it came from.
     */
    void setReport(XMLReportDef report) {
      this.report = report;
      this.report.setName(name); // Data extracted from XML MUST be overridden
      this.report.setLastModified(lastModified);
    }

    XMLReportDef getReport() {
        return report;
    }
  }

  /**
   * Registers the same common patterns under every type's root element, then the patterns that
   * only one type has.
   */
  private static final class DefaultRuleSet implements RuleSet {
    @SuppressWarnings("unchecked")
    public void addRuleInstances(Digester d) {
      Class<?>[] boolArgs = new Class<?>[] { Boolean.class };
      Class<?>[] intArgs = new Class<?>[] { Integer.class };
      Class<?>[] strArgs = new Class<?>[] { String.class };

      // Rule instances below are created once and shared by all types; for a given document only
      // one root element matches.
      Type[] types = Type.getTypes();

      // Create shared rules
      Rule nameRule = new NameRule();
      Rule descriptionRule = new DescriptionRule();
      Rule outputFmtRule = new OutputFormatRule();
      Rule displayedOutputFmtRule = new DisplayedOutputFormatRule();
      Rule settingsRule = new ReportSettingsRule();
      Rule transformPropertyRule = new TransformerPropertyRule();

      for (Type type : types) {
          String element = type.getElementName();

          // CreateRule must fire first on the root element, because every later rule expects the
          // definition on top of the stack.
          d.addRule(element, new CreateRule(type));

          // Define common rules
          d.addRule(element + "/Name", nameRule);
          d.addRule(element + "/Description", descriptionRule);
          // A parameter count of 0 with a type array passes the element's body text to the setter,
          // converted to Boolean, Integer or String as given.
          d.addCallMethod(element + "/Global", "setGlobal", 0, boolArgs);
          d.addCallMethod(element + "/Hidden", "setHidden", 0, boolArgs);
          d.addRule(element + "/OutputFormat", outputFmtRule);
          d.addRule(element + "/DisplayedOutputFormat", displayedOutputFmtRule);
          d.addCallMethod(element + "/Icon", "setIconSrc", 0, strArgs);
          d.addCallMethod(element + "/SortOrder", "setSortOrder", 0, intArgs);
          d.addCallMethod(element + "/Stylesheet", "setStylesheet", 0, strArgs);
          d.addCallMethod(element + "/Table", "setTableName", 0, strArgs);
          d.addCallMethod(element + "/FilterExpression", "setFilterExpression", 0, strArgs);
          d.addCallMethod(element + "/PreProcessPage", "setPreProcessPage", 0, strArgs);
          // Settings and transformer properties use the same name/value parsing and differ only in
          // where the pair is stored.
          d.addRule(element + "/Settings/Setting", settingsRule);
          d.addRule(element + "/TransformerProperties/Property", transformPropertyRule);

          // Access
          d.addObjectCreate(element + "/Access", Access.class);
          d.addCallMethod(element + "/Access/UserList/User", "addPerson", 0);
          d.addCallMethod(element + "/Access/RoleList/Role", "addRole", 0);
          d.addCallMethod(element + "/Access/GroupList/Group", "addGroup", 0);
          d.addSetNext(element + "/Access", "setAccess", Access.class.getName());

          // Several element names share one rule instance, because each rule dispatches on the
          // element name it is given.
          if (type == Type.EXPANSION_REPORT) {
              Rule patternRule = new PatternRule();
              Rule expReportRule = new ExpansionReportRule();
              d.addRule(element + "/RelationshipPattern", patternRule);
              d.addRule(element + "/RelationshipPattern/Relationship", patternRule);
              d.addRule(element + "/TypePattern", patternRule);
              d.addRule(element + "/TypePattern/Type", patternRule);
              d.addRule(element + "/ObjectWhere", expReportRule);
              d.addRule(element + "/RelationshipWhere", expReportRule);
              d.addRule(element + "/Direction", expReportRule);
              d.addRule(element + "/From", expReportRule);
              d.addRule(element + "/To", expReportRule);
              d.addRule(element + "/ExpandTo", expReportRule);
              d.addRule(element + "/ExpandDepth", expReportRule);
              d.addRule(element + "/Depth", expReportRule);
              d.addRule(element + "/LoadRootInquiry", expReportRule);
          }
          else if (type == Type.INQUIRY_REPORT) {
              d.addCallMethod(element + "/Inquiry", "setInquiry", 0, strArgs);
          }
          else if (type == Type.JPO_REPORT) {
              // JPO configuration comes from attributes rather than body text, so it needs a
              // custom rule instead of addCallMethod.
              d.addRule(element + "/JPO", new JPORule());
          }
          else if (type == Type.CUSTOM_REPORT) {
              d.addCallMethod(element + "/Class", "setClassName", 0, strArgs);
          }
          else if (type == Type.ADVANCED_REPORT) {
              /* no configuration required for advanced reports */
          }
          else if (type == Type.TABLEBEAN_REPORT) {
          }
      }

    }

    public String getNamespaceURI() {
      return null;
    }
  }

  /**
   * Collects child names into a list pushed onto the stack and joins them with commas when the
   * pattern element closes. Example: a TypePattern with one child whose name attribute is "A" and
   * another whose text is "B" gives "A,B".
   */
  private static final class PatternRule extends Rule {

      private String value;

      public void begin(String namespace, String name, Attributes attributes) throws Exception {
          if ("RelationshipPattern".equals(name) || "TypePattern".equals(name)) {
              // The list sits above the definition until end pops it, so child elements add to the
              // list and the definition is reached again by peek afterwards.
              this.getDigester().push(new ArrayList<String>());
          }
          else if ("Relationship".equals(name) || "Type".equals(name)) {
              // The name attribute is the default value, and non-blank body text replaces it in
              // body.
              value = attributes.getValue("name");
          }
          else {
              // Only the four registered element names reach this rule, so any other name is
              // reported as an error.
              throw new TVCException("Wrong tag:" + name);
          }
      }

      public void body(String namespace, String name, String text) throws Exception {
          if ("Relationship".equals(name) || "Type".equals(name)) {
              if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
                 value = text.trim();
              }
          }
      }

      @SuppressWarnings("unchecked")
      public void end(String namespace, String name) throws Exception {
          if ("RelationshipPattern".equals(name) || "TypePattern".equals(name)) {
              List<String> pattern = (List<String>) this.getDigester().pop();

              XMLExpansionReportDef r =
                  (XMLExpansionReportDef) this.getDigester().peek();
              ExpansionDP e = r.getExpansionDP();

              String patternString = StringUtils.concat(pattern, ",");
              if ("RelationshipPattern".equals(name)) {
                  e.setRelPattern(patternString);
              }
              else {
                  e.setTypePattern(patternString);
              }
          }
          else if ("Relationship".equals(name) || "Type".equals(name)) {
              // A child with neither a name attribute nor non-blank text adds nothing. Resetting
              // value keeps it from leaking into the next child.
              if (value != null) {
                  List<String> pattern = (List<String>) this.getDigester().peek();
                  pattern.add(value);
              }
              value = null;
          }
      }

  };

  /**
   * Writes each expansion setting from trimmed body text into the definition's ExpansionDP. Blank
   * bodies are ignored, and unrecognised values leave the current setting unchanged.
   */
  private static class ExpansionReportRule extends Rule {

      public void body(String namespace, String name, String text) throws Exception {
          if (StringUtils.isOnlyWhitespaceOrEmpty(text)) {
              return;
          }

          text = text.trim();

          XMLExpansionReportDef r = (XMLExpansionReportDef) this.getDigester().peek();
          ExpansionDP e = r.getExpansionDP();

          if ("ObjectWhere".equals(name)) {
              e.setObjectWhere(text);
          }
          else if ("RelationshipWhere".equals(name)) {
              e.setRelWhere(text);
          }
          else if ("Direction".equals(name)) {
              // Direction only ever sets flags to true. "from" leaves To as it was, and "both"
              // sets both flags.
              if ("from".equalsIgnoreCase(text)) {
                  e.setFrom(true);
              }
              else if ("to".equalsIgnoreCase(text)) {
                  e.setTo(true);
              }
              else if ("both".equalsIgnoreCase(text)) {
                  e.setFrom(true);
                  e.setTo(true);
              }
          }
          else if ("From".equals(name)) {
              // From and To can also set a flag to false, depending on StringUtils.isTrue.
              e.setFrom(StringUtils.isTrue(text));
          }
          else if ("To".equals(name)) {
              e.setTo(StringUtils.isTrue(text));
          }
          else if ("ExpandTo".equals(name) || "ExpandDepth".equals(name) || "Depth".equals(name)) {
              try {
                  // A non-numeric value such as "two" is logged and the previous depth is kept.
                  e.setExpandDepth(Integer.parseInt(text));
              }
              catch (Exception ex) {
                  XMLLoader.logger.warn("Illegal value for expand-depth: '" + text + "'");
              }
          }
          else if ("LoadRootInquiry".equals(name)) {
              e.setLoadRootInquiry(text);
          }

      }
  };

  /**
   * Reads the class and method names from the JPO element's attributes. A missing attribute yields
   * null and is passed on unchanged.
   */
  private static final class JPORule extends Rule {
    public void begin(String namespace, String name, Attributes attributes)
      throws Exception {
      XMLJPOReportDef r = (XMLJPOReportDef) this.getDigester().peek();

      String jpo = attributes.getValue("name");
      String method = attributes.getValue("method");

      r.setClassName(jpo);
      r.setMethodName(method);
    }
  };

  /**
   * Parses exactly as ReportSettingsRule does, but stores the pair as a transformer property
   * instead of a setting.
   */
  private static final class TransformerPropertyRule
  extends ReportSettingsRule {
    @Override
    protected void add(
        XMLReportDef r, ReportSettings rs, String name, String value) {
      rs.setTransformProperty(name, value);
    }
  }

  /**
   * Collects a name and a value for one Setting element and adds the pair when the element closes.
   * The name and value fields are reset in begin for each element.
   */
  private static class ReportSettingsRule extends Rule {
    private String name;

    private String value;

    public void begin(String namespace, String element,
        Attributes attributes) throws Exception {
      name = attributes.getValue("name");
      value = attributes.getValue("value");
    }

    public void body(String namespace, String element, String text)
    throws Exception {
      // A value attribute, even an empty one, takes precedence over the body text. Otherwise the
      // trimmed text is used.
      if (value == null && text != null) {
        value = text.trim();
      }
    }

    public void end(String namespace, String element) throws Exception {
      // Pairs whose name is blank or whose value is still null are dropped without notice.
      if (!StringUtils.isOnlyWhitespaceOrEmpty(name)
          && value != null) {
        XMLReportDef r = (XMLReportDef) getDigester().peek();
        add(r, r.getSettings(), name, value);
      }
    }

    /**
     * Overridden by TransformerPropertyRule to change only where the pair goes.
     */
    protected void add(
        XMLReportDef r, ReportSettings rs, String name, String value) {
      rs.addSetting(name, value);
    }
  }

  private static final class OutputFormatRule extends Rule {
    public void body(String namespace, String name, String text)
    throws Exception {
      // A blank body leaves the output format unchanged; otherwise it is stored trimmed.
      if (!StringUtils.isOnlyWhitespaceOrEmpty(text)) {
        XMLReportDef r = (XMLReportDef) getDigester().peek();

        String s = text.trim();
        r.setOutputFormat(s);
      }
    }
  }

  /**
   * The multilingual base rule supplies the locale for each text, so a definition can hold one
   * display name per locale.
   */
  private static final class NameRule extends MultilingualRule {
    @Override
    public void setText(Locale locale, String text) {
      XMLReportDef r = (XMLReportDef) getDigester().peek();
      r.setDisplayName(text, locale);
    }
  }

  private static final class DescriptionRule extends MultilingualRule {
    @Override
    public void setText(Locale locale, String text) {
      XMLReportDef r = (XMLReportDef) getDigester().peek();
      r.setDescription(text, locale);
    }
  }

  private static final class DisplayedOutputFormatRule extends MultilingualRule {
    @Override
    public void setText(Locale locale, String text) {
      XMLReportDef r = (XMLReportDef) getDigester().peek();
      r.setDisplayedOutputFormat(text, locale);
    }
  }

  /**
   * Bound to one Type, it creates that type's empty definition when the root element opens and
   * hands it to the Wrapper when the element closes.
   */
  private static final class CreateRule extends Rule {

    private final Type type;

    private CreateRule(Type type) {
        this.type = type;
    }

    public void begin(String namespace, String name, Attributes attributes)
    throws Exception {
        XMLReportDef report = type.newReportDef();
        // Pushed above the Wrapper; every rule for the element's children peeks this definition.
        getDigester().push(report);
    }

    public void end(String namespace, String name) throws Exception {
        XMLReportDef r = (XMLReportDef) getDigester().pop();

        // The object left on top after the pop must be the Wrapper, or this cast fails.
        Wrapper w = (Wrapper) this.getDigester().peek();
        w.setReport(r);
    }
  }

}
