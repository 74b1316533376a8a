/*
 * Prefixes a resource name with "tvc:" plus the type unless it already starts with that prefix; a
 * null type or name is passed through unchanged.
 */
package com.lantato.tvc.core.res;

public final class ResourceUtils {
  private ResourceUtils() {
  }

  public static String expandName(String type, String name) {
    if (name == null || type == null) {
      return name;
    }
    final String prefix = "tvc:" + type;
    if (name.startsWith(prefix)) {
      return name;
    }
    // For type "object": "foo" and "/foo" both give "tvc:object/foo", while "a/b" gives
    // "tvc:object:a/b".
    switch (name.indexOf('/')) {
      case -1:
        return String.format("%s/%s", prefix, name);
      case 0:
        return String.format("%s%s", prefix, name);
    }
    return String.format("%s:%s", prefix, name);
  }
}
