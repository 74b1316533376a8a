/*
 * Loads an image flow definition by resource name. It first asks the system resource locator for a
 * URL under the "imageflow" definition type, then parses that URL with the digester into a new
 * XmlImageFlowDef, using the rules from XmlImageFlowRuleSet. Both a missing resource and any parse
 * failure surface as TVCException.
 */
package com.lantato.tvc.core.gui.imageflow.definition.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.imageflow.definition.ImageFlowDef;
import com.lantato.tvc.core.res.DefaultResourceDefType;
import com.lantato.tvc.core.res.ResourceDefLocator;
import com.lantato.tvc.core.res.ResourceDefType;
import com.lantato.tvc.core.xml.digester.DigesterUtils;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlImageFlowLoader {
  
  /**
   * Resource category passed to the locator, so a lookup only searches among image flow
   * definitions.
   */
  private static final ResourceDefType TYPE = new DefaultResourceDefType("imageflow");

  public ImageFlowDef load(String resource) throws TVCException {
    ResourceDefLocator locator = TVCSystem.getInstance().getResourceLocator();
    URL url = locator.getDefinitionResource(TYPE, resource);

    // The locator signals a missing definition with null, and this is turned into an exception
    // here so that no InputSource is ever built from a null URL.
    if (url == null) {
      throw new TVCException("Can't find resource: " + resource);
    }

    try {
      // The new XmlImageFlowDef becomes the bottom of the digester stack, where the rules find it
      // with peek, and it is returned as the result once parsing ends.
      return DigesterUtils.parse(new XmlImageFlowDef(), new XmlImageFlowRuleSet(), new InputSource(url.toExternalForm()));
    } catch (IOException e) {
      throw new TVCException("Could not parse resource: " + resource, e);
    } catch (SAXException e) {
      throw new TVCException("Could not parse resource: " + resource, e);
    }
  }

}
