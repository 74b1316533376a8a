package com.lantato.tvc.core.res;

/**
 * Describes one family of resources and where its definitions live.
 */
public interface ResourceDefType {
  /**
   * Human readable name of the component type
   * 
   * @return the human readable name of the component type
   */
  String getName();

  /**
   * A prefix used when consuming functions to make explicit what kind of component type is desired. E.g. tvc:object is
   * used in tvc-el to make explicit that the object types will be within this family
   * 
   * @return the prefix
   */
  String getPrefix();

  /**
   * The root directory of this component within the file-system or class loader
   * 
   * @return the root path
   */
  String getResourcePrefix();

  /**
   * It might be the case that resources with this prefix does not belong to this component if the loader allows multiple prefixes
   * 
   * @param name resource name
   * @return true if the given resource name is a recognized resource type
   */
  boolean isRecognized(String name);
}
