/*
 * Emits, as a page resource, the client-side JavaScript for one named ajax service through
 * AjaxEngine, optionally under another name (renameTo) and in JSON mode. The service is given
 * either as a name or as a class, which AjaxConfig resolves to its registered name; an unknown
 * class is rejected at once. The Builder gathers the same three values and ends in the name-based
 * constructor. Equality and hashing combine the Resource-level result with all three fields, so
 * two resources for the same service, name and mode compare equal.
 */
package com.lantato.tvc.core.gui.resource;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.AjaxConfig;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class AjaxService extends Resource {

  /**
   * All fields start empty, with json false. Unlike the constructors, service(Class) with null
   * simply clears the name, but build() then reaches the name-based constructor, which throws
   * NullPointerException for a missing service.
   */
  public static class Builder {

    private String service;
    private String renameTo;
    private boolean json;

    public Builder service(final String service) {
      this.service = service;
      return this;
    }

    /**
     * The class is resolved here, so an unregistered class throws IllegalArgumentException at this
     * call rather than at build().
     */
    public Builder service(final Class<?> service) {
      if (service != null) {
        final String name = AjaxConfig.getInstance().getServiceName(service);
        if (name == null) {
          throw new IllegalArgumentException("The class " + service.getName()
              + " is not a registered (or known) ajax service");
        }
        this.service = name;
      } else {
        this.service = null;
      }
      return this;
    }

    public Builder renameTo(final String renameTo) {
      this.renameTo = renameTo;
      return this;
    }

    public Builder json(final boolean json) {
      this.json = json;
      return this;
    }

    public AjaxService build() {
      return new AjaxService(service, renameTo, json);
    }

  }

  private static final Logger logger = Logger.getLogger(AjaxService.class);

  private final String service;
  private final String renameTo;
  private final boolean json;

  /**
   * Shorthand constructors default renameTo to null and json to false.
   */
  public AjaxService(final String service) {
    this(service, false);
  }

  public AjaxService(final String service, final boolean json) {
    this(service, null, json);
  }

  public AjaxService(final String service, final String renameTo, final boolean json) {
    if (service == null) {
      throw new NullPointerException();
    }

    this.service = service;
    this.renameTo = renameTo;
    this.json = json;
  }

  public AjaxService(final Class<?> service) {
    this(service, false);
  }

  public AjaxService(final Class<?> service, final boolean json) {
    this(service, null, json);
  }

  /**
   * A null class throws NullPointerException, and a class AjaxConfig has no name for throws
   * IllegalArgumentException.
   */
  public AjaxService(final Class<?> service, final String renameTo, final boolean json) {
    if (service == null) {
      throw new NullPointerException("service can't be null");
    }

    final String name = AjaxConfig.getInstance().getServiceName(service);
    if (name == null) {
      throw new IllegalArgumentException("The class " + service.getName()
          + " is not a registered (or known) ajax service");
    }
    this.renameTo = renameTo;
    this.service = name;
    this.json = json;
  }

  public String getService() {
    return service;
  }

  public String getRenameTo() {
    return renameTo;
  }

  public boolean isJSON() {
    return json;
  }

  @Override
  public void include(final HttpServletRequest req, final HtmlWriter out) {
    try {
      AjaxEngine.writeClientJs(req, out, service, renameTo, json);
    } catch (final IOException e) {
      logger.error("Write ajax javascript", e);
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
    result = prime * result + (json ? 1231 : 1237);
    result = prime * result + (renameTo == null ? 0 : renameTo.hashCode());
    result = prime * result + (service == null ? 0 : service.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    // The Resource-level comparison must pass before the fields of this class are compared.
    if (!super.equals(obj)) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final AjaxService other = (AjaxService) obj;
    if (json != other.json) {
      return false;
    }
    if (renameTo == null) {
      if (other.renameTo != null) {
        return false;
      }
    } else if (!renameTo.equals(other.renameTo)) {
      return false;
    }
    if (service == null) {
      if (other.service != null) {
        return false;
      }
    } else if (!service.equals(other.service)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "[service=" + service + ",renameTo=" + renameTo + ",json="
        + json + "]";
  }

}
