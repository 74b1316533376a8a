/*
 * Holds an Environment for subclasses and reads keys from it, returning null while none is set.
 */
package com.lantato.tvc.core.db.aef.env;

public class BasicEnvironmentSupport implements EnvironmentSupport {

  protected Environment env;

  public void setEnv(Environment env) {
    this.env = env;
  }

  public Environment getEnv() {
    return env;
  }

  public Object getEnv(Object key) {
    return env != null ? env.get(key) : null;
  }

}
