/*
 * Converts permission lists to and from JSON through plain maps. Writing flattens each permission
 * into a map with methods, path and params. Reading parses the JSON back into maps and builds a
 * GlobPermission from each one.
 */
package com.ixsadex.apollo.security;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.TypeReference;

/**
 * Permissions as text (e.g. for the fusion-auth-permissions header): a JSON array of
 * {"methods":["GET",..],"path":"/glob","params":{"name":["value",..]}}.
 */
public final class GlobPermissionSerializer {

  /**
   * One mapper, never reconfigured after creation, serves both directions.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private GlobPermissionSerializer() {
  }

  public static String writeToString(List<GlobPermission> permissions) throws IOException {
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    for (GlobPermission permission : permissions) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      map.put("methods", permission.getMethods());
      map.put("path", permission.getPath());
      // asMap gives name to list of values, the {"name":["value",..]} shape; the LinkedHashMap
      // keeps the keys in the order methods, path, params.
      map.put("params", permission.getParams().asMap());
      list.add(map);
    }
    return MAPPER.writeValueAsString(list);
  }

  public static List<GlobPermission> readFromString(String text) throws IOException {
    List<Map<String, Object>> list = MAPPER.readValue(text, new TypeReference<List<Map<String, Object>>>() { });
    List<GlobPermission> permissions = new ArrayList<GlobPermission>();
    for (Map<String, Object> map : list) {
      List<HttpMethod> methods = new ArrayList<HttpMethod>();
      for (Object m : (Collection<?>) map.get("methods")) {
        // Method names are upper-cased first, so "get" reads as GET. A name outside the enum makes
        // valueOf throw IllegalArgumentException. A missing "methods" key makes the loop throw
        // NullPointerException.
        methods.add(HttpMethod.valueOf(String.valueOf(m).toUpperCase()));
      }
      ListMultimap<String, String> params = ArrayListMultimap.create();
      Object p = map.get("params");
      // Params are optional: a missing or non-object value leaves the multimap empty. Each value
      // list becomes repeated entries under the same name.
      if (p instanceof Map) {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) p).entrySet()) {
          for (Object v : (Collection<?>) e.getValue()) {
            params.put(String.valueOf(e.getKey()), String.valueOf(v));
          }
        }
      }
      // String.valueOf turns a missing path into the text "null", not null.
      permissions.add(new GlobPermission(methods, String.valueOf(map.get("path")), params));
    }
    return permissions;
  }
}
