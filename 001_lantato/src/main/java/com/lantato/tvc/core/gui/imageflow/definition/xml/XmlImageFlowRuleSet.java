/*
 * Maps image flow XML elements to handlers that build an XmlImageFlowDef during a digester parse.
 * The definition sits at the bottom of the digester stack. For the duration of an Images element
 * an ImageFinderBuilder is pushed above it, so that the Finder, ImageFormat, TitlePattern and
 * Loader rules can collect settings into that builder with peek. When Images ends, the builder is
 * popped and turned into an ImageFinder on the definition. The View rules set the mode and a URL
 * handler directly on the definition, and some of these rules keep per-element state in their own
 * fields between callbacks.
 */
package com.lantato.tvc.core.gui.imageflow.definition.xml;

import com.lantato.tvc.commons.digester.Digester;
import com.lantato.tvc.commons.digester.Rule;
import com.lantato.tvc.commons.digester.RuleSet;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Mode;
import com.lantato.tvc.core.gui.imageflow.model.finder.DataSetQuery;
import com.lantato.tvc.core.gui.imageflow.model.finder.ExpansionQuery;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageFinder;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImagesForObjectFinder;
import com.lantato.tvc.core.gui.imageflow.model.finder.InquiryQuery;
import com.lantato.tvc.core.gui.imageflow.model.finder.JPOQuery;
import com.lantato.tvc.core.gui.imageflow.model.finder.PrimaryImageFinder;
import com.lantato.tvc.core.gui.imageflow.model.finder.Query;
import com.lantato.tvc.core.gui.imageflow.model.finder.TempQuery;
import com.lantato.tvc.core.gui.imageflow.model.url.DefaultURLHandler;
import com.lantato.tvc.core.gui.imageflow.model.url.StructureBrowserURLHandler;
import com.lantato.tvc.core.gui.util.Value;
import com.lantato.tvc.core.util.StringUtils;

import java.lang.reflect.Constructor;
import java.util.Set;
import java.util.TreeSet;

import org.xml.sax.Attributes;

public class XmlImageFlowRuleSet implements RuleSet {

  @Override
  public void addRuleInstances(Digester digester) {
    // Images has to be registered so that its begin runs before any nested rule, because every
    // rule below it casts the top of the stack to ImageFinderBuilder.
    digester.addRule("ImageFlow/Images", new ImagesRule());
    digester.addRule("ImageFlow/Images/Finder", new ImageFinderRule());
    digester.addRule("ImageFlow/Images/ImageFormat", new ImageFormatRule());
    digester.addRule("ImageFlow/Images/TitlePattern", new TitlePatternRule());

    digester.addRule("ImageFlow/Images/Loader/Expansion", new ExpansionRule());
    digester.addRule("ImageFlow/Images/Loader/Query", new QueryRule());
    digester.addRule("ImageFlow/Images/Loader/JPO", new JPORule());
    digester.addRule("ImageFlow/Images/Loader/Inquiry", new InquiryRule());
    digester.addRule("ImageFlow/Images/Loader/DataSet", new DataSetRule());

    digester.addRule("ImageFlow/View/Mode", new ModeRule());
    digester.addRule("ImageFlow/View/PageConfig", new PageConfigRule());
    // A single URLRule instance is bound to both URL and Param, so the Param callbacks add to the
    // handler object that the enclosing URL element created.
    URLRule urlRule = new URLRule();
    digester.addRule("ImageFlow/View/URL", urlRule);
    digester.addRule("ImageFlow/View/URL/Param", urlRule);

    digester.addRule("ImageFlow/Height", new HeightRule());
  }

  @Override
  public String getNamespaceURI() {
    // Returning null here means these element patterns do not depend on an XML namespace.
    return null;
  }

  private static class ModeRule extends Rule {
    @Override
    public void body(String namespace, String name, String text) throws Exception {
      // Casts the top of the stack to XmlImageFlowDef, which holds only while no builder is
      // pushed, that is, while the element is outside Images.
      XmlImageFlowDef definition = (XmlImageFlowDef) digester.peek();
      definition.setMode(Mode.parse(text));
    }
  }

  private static class HeightRule extends Rule {
    @Override
    public void body(String namespace, String name, String text) throws Exception {
      XmlImageFlowDef definition = (XmlImageFlowDef) digester.peek();
      definition.setHeight(Value.parse(text));
    }
  }

  private static class ImagesRule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      // A className attribute on Images gives the finder class, and a non-blank Finder body
      // replaces it later.
      ImageFinderBuilder builder = new ImageFinderBuilder();
      builder.setClassName(attributes.getValue("className"));
      digester.push(builder);
    }

    @Override
    public void end(String namespace, String name) throws Exception {
      // The builder has to be popped before peek so that the definition underneath receives the
      // finder. Any error from create, such as an unknown class, aborts the parse.
      ImageFinderBuilder builder = (ImageFinderBuilder) digester.pop();
      ImageFinder finder = builder.create();
      XmlImageFlowDef definition = (XmlImageFlowDef) digester.peek();
      definition.setImageFinder(finder);
    }
  }

  private static class ImageFinderRule extends Rule {
    @Override
    public void body(String namespace, String name, String text) throws Exception {
      // A blank Finder body leaves any class name already taken from the Images attribute
      // unchanged.
      if (StringUtils.isOnlyWhitespaceOrEmpty(text)) {
        return;
      }
      
      ImageFinderBuilder ifb = (ImageFinderBuilder) getDigester().peek();
      // Only keyword matching uses the trimmed, lowercased text, so "ObjectImages" maps to
      // ImagesForObjectFinder. Any other text is stored as written, and create trims it before
      // loading the class.
      String spec = text.trim().toLowerCase();
      if (spec.startsWith("objectimage")) {
        ifb.setClassName(ImagesForObjectFinder.class.getName());
      } else if (spec.startsWith("primary")) {
        ifb.setClassName(PrimaryImageFinder.class.getName());
      } else {
        ifb.setClassName(text);
      }
    }
  }

  private static class ImageFormatRule extends Rule {
    @Override
    public void body(String namespace, String name, String text) throws Exception {
      ((ImageFinderBuilder) digester.peek()).setFormat(ImageFormat.parse(text));
    }
  }

  private static class TitlePatternRule extends Rule {
    @Override
    public void body(String namespace, String name, String text) throws Exception {
      ((ImageFinderBuilder) digester.peek()).setTitlePattern(text);
    }
  }

  private static class DataSetRule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      ((ImageFinderBuilder) digester.peek()).setQuery(new DataSetQuery(attributes.getValue("name")));
    }
  }

  private static class JPORule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String program = attributes.getValue("program");
      String function = attributes.getValue("function");

      JPOName jpo;
      // With no function attribute the single-argument JPOName is built, while a function
      // attribute selects the two-argument form.
      if (function == null) {
        jpo = new JPOName(program);
      } else {
        jpo = new JPOName(program, function);
      }

      ((ImageFinderBuilder) digester.peek()).setQuery(new JPOQuery(jpo));
    }
  }

  private static class InquiryRule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String inquiry = attributes.getValue("inquiry");
      ((ImageFinderBuilder) digester.peek()).setQuery(new InquiryQuery(inquiry));
    }
  }

  private static class ExpansionRule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String typePattern = attributes.getValue("type");
      String relationshipPattern = attributes.getValue("relationship");
      String objectWhere = attributes.getValue("objectWhere");
      String relationshipWhere = attributes.getValue("relationshipWhere");
      String recurseToString = attributes.getValue("recurseToLevel");
      String fromString = attributes.getValue("from");
      String toString = attributes.getValue("to");

      // A missing type or relationship attribute turns into "*" through parsePattern.
      typePattern = parsePattern(typePattern);
      relationshipPattern = parsePattern(relationshipPattern);

      if (objectWhere == null) {
        objectWhere = "";
      }

      if (relationshipWhere == null) {
        relationshipWhere = "";
      }

      // The defaults are a recursion level of 1 and no direction. A non-numeric recurseToLevel
      // makes Integer.parseInt throw, which fails the parse.
      int recurseToLevel = 1;
      if (recurseToString != null) {
        recurseToLevel = Integer.parseInt(recurseToString);
      }

      boolean from = false;
      if (fromString != null) {
        from = Boolean.parseBoolean(fromString);
      }

      boolean to = false;
      if (toString != null) {
        to = Boolean.parseBoolean(toString);
      }

      // At least one direction must be true. For example, from="yes" and no to attribute parse to
      // false and false, so the exception is thrown.
      if (!from && !to) {
        throw new Exception("neither 'from' nor 'to' specified!");
      }

      ((ImageFinderBuilder) digester.peek()).setQuery(new ExpansionQuery(typePattern, relationshipPattern, from, to, objectWhere, relationshipWhere, recurseToLevel));
    }

  }

  private static class QueryRule extends Rule {
    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      String typePattern = attributes.getValue("type");
      String namePattern = attributes.getValue("name");
      String revisionPattern = attributes.getValue("revision");
      String vaultPattern = attributes.getValue("vault");
      String ownerPattern = attributes.getValue("owner");
      String where = attributes.getValue("where");
      String limitString = attributes.getValue("limit");
      String expandString = attributes.getValue("expand");

      // Every missing pattern attribute becomes "*", so a Query element with no attributes
      // searches all types, names, revisions, vaults and owners.
      typePattern = parsePattern(typePattern);
      namePattern = parsePattern(namePattern);
      revisionPattern = parsePattern(revisionPattern);
      vaultPattern = parsePattern(vaultPattern);
      ownerPattern = parsePattern(ownerPattern);

      if (where == null) {
        where = "";
      }

      // The defaults are 100 results with expand on. Boolean.parseBoolean makes any value other
      // than "true", in any letter case, turn expand off.
      int limit = 100;
      if (limitString != null) {
        limit = Integer.parseInt(limitString);
      }

      boolean expand = true;
      if (expandString != null) {
        expand = Boolean.parseBoolean(expandString);
      }

      ((ImageFinderBuilder) digester.peek()).setQuery(new TempQuery(typePattern, namePattern, revisionPattern, vaultPattern, ownerPattern, where, limit, expand));
    }
  }

  /**
   * Turns a comma-separated attribute into a normalized pattern. A null input gives "*". Each
   * token passes through Naming.resolve, and a token that cannot be resolved is kept unchanged.
   * The TreeSet then drops duplicates and sorts the tokens. Tokens are not trimmed, so "a, b"
   * keeps the space before b. For example, if each token resolves to itself, "Part,Doc,Part"
   * becomes "Doc,Part", and if any token is "*", "*" is returned alone.
   */
  private static String parsePattern(String pattern) {
    if (pattern == null) {
      return "*";
    }

    Set<String> tokens = new TreeSet<String>();

    for (String token : pattern.split(",")) {
      try {
        token = Naming.resolve(token, token);
      } catch (TVCException e) {
        // unresolvable tokens are kept as given
      }

      tokens.add(token);
    }

    if (tokens.contains("*")) {
      return "*";
    }

    return StringUtils.concat(tokens, ',');
  }

  /**
   * Gathers finder settings while the Images element is open, because the finder class can only be
   * instantiated once the query, format and title pattern are all known.
   */
  private static class ImageFinderBuilder {
    private String className;
    private Query query;
    private ImageFormat format;
    private String titlePattern;

    public void setClassName(String className) {
      this.className = className;
    }

    public void setQuery(Query query) {
      this.query = query;
    }

    public void setFormat(ImageFormat format) {
      this.format = format;
    }

    public void setTitlePattern(String titlePattern) {
      this.titlePattern = titlePattern;
    }

    /**
     * Any finder class named here must have a public constructor taking (Query, ImageFormat,
     * String). The query stays null when no Loader element was given.
     */
    public ImageFinder create() throws Exception {
      // apply defaults
      if (format == null) {
        format = ImageFormat.THUMBNAIL;
      }

      if (titlePattern == null) {
        titlePattern = "$<type> $<name> $<revision>";
      }

      // A missing or blank class name falls back to PrimaryImageFinder.
      if (StringUtils.isOnlyWhitespaceOrEmpty(className)) {
        return new PrimaryImageFinder(query, format, titlePattern);
      }

      Class<?> clazz = Class.forName(className.trim());
      Constructor<?> c = clazz.getConstructor(Query.class, ImageFormat.class, String.class);
      return (ImageFinder) c.newInstance(query, format, titlePattern);
    }
  }

  private static class PageConfigRule extends Rule {
    /**
     * The handler is created in begin and completed in body, so it must stay in a field between
     * the two callbacks.
     */
    private StructureBrowserURLHandler handler;

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      handler = new StructureBrowserURLHandler();
      handler.setAction(attributes.getValue("action"));
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception {
      // The element body holds the page configuration. Installing the handler on the definition
      // here replaces any URL handler set earlier, and a later URL element can in turn replace
      // this one.
      handler.setPageConfig(text);
      ((XmlImageFlowDef) digester.peek()).setURLHandler(handler);
    }
  }

  private static class URLRule extends Rule {
    /**
     * These fields carry state from begin to body. For a Param, body uses the handler created by
     * the enclosing URL's begin.
     */
    private DefaultURLHandler handler;
    private String paramName;
    private String paramValue;

    @Override
    public void begin(String namespace, String name, Attributes attributes) throws Exception {
      if ("URL".equals(name)) {
        handler = new DefaultURLHandler();
        handler.setURL(attributes.getValue("url"));
        handler.setAction(attributes.getValue("action"));
      } else if ("Param".equals(name)) {
        paramName = attributes.getValue("name");
        paramValue = attributes.getValue("value");
      }
    }

    @Override
    public void body(String namespace, String name, String text) throws Exception {
      if ("Param".equals(name)) {
        if (paramValue == null) {
          // A value attribute takes precedence over the body text. For example, <Param name="a"
          // value="1">2</Param> stores "1" under "a".
          paramValue = text; // value can be given as body!
        }
        handler.getParameters().put(paramName, paramValue);
      }
    }

    @Override
    public void end(String namespace, String name) throws Exception {
      // The handler is only installed when the URL element ends, after all of its Param entries
      // have been added to it.
      if ("URL".equals(name)) {
        ((XmlImageFlowDef) digester.peek()).setURLHandler(handler);
      }
    }
  }
}
