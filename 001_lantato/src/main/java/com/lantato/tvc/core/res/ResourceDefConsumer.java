package com.lantato.tvc.core.res;

/**
 * Identifies a resource by its type and its name.
 */
public interface ResourceDefConsumer {
  ResourceDefType getResourceType();

  /**
   * Retreive the name of the resource
   */
  String getName();
}
