package com.lantato.tvc.core.gui.dashboard;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.log4j.Logger;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps gadget type names to their GadgetDef classes.
 */
public class GadgetRegistry {

  //
  // Members
  //

  /**
   * The logger
   */
  private static final Logger logger = Logger.getLogger(GadgetRegistry.class);

  //
  // Helper stuff
  //

  /**
   * Registry
   */
  private static final Map<String, Class<? extends GadgetDef>> REGISTRY = 
      new TreeMap<String, Class<? extends GadgetDef>>(String.CASE_INSENSITIVE_ORDER);

  
  /**
   * The type name is trimmed and looked up without regard to case. Registering a name again
   * replaces the previous class.
   */
  public static void bind(Class<? extends GadgetDef> def) {
    
    // Retrieve the annotation value
    GadgetType type = def.getAnnotation(GadgetType.class);
    if (type == null) {
      throw new IllegalArgumentException("Class '"+def.getName()+"' doesn't provide the GadgetType annotation");
    }
    String typeName = type.value();
    if (StringUtils.isBlank(typeName)) {
      throw new IllegalArgumentException("The value of the GadgetType annotation can't be null or empty");
    }
    typeName = typeName.trim();
    
    // debug
    if (logger.isDebugEnabled()) {
      logger.info("Registering gadget type '" + typeName + "' to class '" + def.getName() + "'");
    }
    
    REGISTRY.put(typeName, def);
  }

  /**
   * Helper that creates an instance or throws an exception
   * @param typeName the type name
   * @return the instance of the found type name, or <code>null</code> if the
   * type name isn't registered
   * @throws TVCException if the instance couldn't be created
   */
  public static GadgetDef create(String typeName) throws TVCException {
    Class<? extends GadgetDef> defType = REGISTRY.get(typeName);
    if (defType == null) {
      // An unknown type name returns null rather than throwing.
      return null;
    }
    try {
      // A public no-argument constructor is required; if it is missing or the constructor fails, a
      // TVCException is thrown.
      return defType.getConstructor().newInstance();
    } catch (Exception e) {
      throw new TVCException("Could not create GadgetDef instance of type '" + 
          typeName + "', class '" + defType.getName() + "'", e);
    }
  }
}
