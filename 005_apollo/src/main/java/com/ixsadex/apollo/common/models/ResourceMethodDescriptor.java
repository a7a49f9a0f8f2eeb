/*
 * Describes one REST method as a mutable, value-compared record: equals and hashCode cover all six
 * fields, so two descriptors built from the same method compare equal.
 */
package com.ixsadex.apollo.common.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One REST method of a registered service: its URI (template), Java method name, HTTP verb,
 * path and query parameter names, and whether it takes a request entity.
 */
public class ResourceMethodDescriptor {
  public String uri;
  public String name;
  public String verb;
  public List<String> pathParams = new ArrayList<>();
  public List<String> queryParams = new ArrayList<>();
  public boolean hasEntity;

  public ResourceMethodDescriptor() {
  }

  public ResourceMethodDescriptor(String uri, String name, String verb, List<String> pathParams,
                                  List<String> queryParams, boolean hasEntity) {
    this.uri = uri;
    this.name = name;
    this.verb = verb;
    // Null lists become empty ones, so a descriptor built with null equals one built with an empty
    // list. A non-null list is stored as the same object, not copied.
    this.pathParams = pathParams == null ? new ArrayList<String>() : pathParams;
    this.queryParams = queryParams == null ? new ArrayList<String>() : queryParams;
    this.hasEntity = hasEntity;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceMethodDescriptor)) return false;
    ResourceMethodDescriptor that = (ResourceMethodDescriptor) o;
    // List comparison follows element order, so pathParams ["a","b"] and ["b","a"] make two
    // descriptors unequal.
    return hasEntity == that.hasEntity && Objects.equals(uri, that.uri) && Objects.equals(name, that.name)
        && Objects.equals(verb, that.verb) && Objects.equals(pathParams, that.pathParams)
        && Objects.equals(queryParams, that.queryParams);
  }

  @Override
  public int hashCode() {
    return Objects.hash(uri, name, verb, pathParams, queryParams, hasEntity);
  }

  @Override
  public String toString() {
    // For example, verb "GET", uri "/collections/{id}" and name "getCollection" give "GET
    // /collections/{id} (getCollection)".
    return verb + " " + uri + " (" + name + ")";
  }
}
