/*
 * Holds the settings of one image flow as a mutable bean: XML parsing rules fill it through the
 * setters, and the rest of the program reads it back through the ImageFlowDef getters. Each setter
 * only stores its value, and every getter except getMode returns the stored field unchanged, so an
 * element that never appeared in the XML yields null.
 */
package com.lantato.tvc.core.gui.imageflow.definition.xml;

import com.lantato.tvc.core.gui.imageflow.definition.ImageFlowDef;
import com.lantato.tvc.core.gui.imageflow.model.Mode;
import com.lantato.tvc.core.gui.imageflow.model.finder.ImageFinder;
import com.lantato.tvc.core.gui.imageflow.model.url.URLHandler;
import com.lantato.tvc.core.gui.util.Value;

public class XmlImageFlowDef implements ImageFlowDef {
  
  private String name;
  private ImageFinder imageFinder;
  private Value height;
  private URLHandler urlHandler;
  private Mode mode;

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setImageFinder(ImageFinder imageFinder) {
    this.imageFinder = imageFinder;
  }

  @Override
  public ImageFinder getImageFinder() {
    return imageFinder;
  }

  @Override
  public Value getHeight() {
    return height;
  }

  public void setHeight(Value height) {
    this.height = height;
  }

  @Override
  public URLHandler getURLHandler() {
    return urlHandler;
  }

  public void setURLHandler(URLHandler urlHandler) {
    this.urlHandler = urlHandler;
  }
  
  public void setMode(Mode mode) {
    this.mode = mode;
  }

  @Override
  public Mode getMode() {
    // A flow with no Mode element still reports a mode, because a null field falls back to
    // Mode.getDefault() instead of being returned as null.
    return mode != null ? mode : Mode.getDefault();
  }
  
}
