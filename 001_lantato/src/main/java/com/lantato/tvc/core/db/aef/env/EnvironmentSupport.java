package com.lantato.tvc.core.db.aef.env;

/**
 * Interface for objects working with Environment variables.
 */
public interface EnvironmentSupport {

  /**
   * Supplies the environment that later lookups through getEnv(Object) read from.
   */
  void setEnv(Environment env);

  Environment getEnv();

  Object getEnv(Object key);

}
