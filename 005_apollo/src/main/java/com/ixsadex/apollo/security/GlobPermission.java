package com.ixsadex.apollo.security;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Set;

/**
 * Allows the given HTTP methods on the paths matching a glob (see {@link GlobPattern}): "*" one
 * segment, "**" any rest, "{name}" a segment equal to one of the values given for name, e.g.
 * POST /index-pipelines/{p}/collections/*&#47;index with p=[p1, p2].
 */
public class GlobPermission {

  private final Set<HttpMethod> methods;
  private final String path;
  private final ListMultimap<String, String> params;

  public GlobPermission(Collection<HttpMethod> methods, String path, Multimap<String, String> params) {
    this.methods = ImmutableSet.copyOf(methods);
    this.path = path;
    this.params = params == null ? ImmutableListMultimap.<String, String>of() : ImmutableListMultimap.copyOf(params);
  }

  public Set<HttpMethod> getMethods() {
    return methods;
  }

  public String getPath() {
    return path;
  }

  public ListMultimap<String, String> getParams() {
    return params;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof GlobPermission)) return false;
    GlobPermission that = (GlobPermission) o;
    return methods.equals(that.methods) && path.equals(that.path) && params.equals(that.params);
  }

  @Override
  public int hashCode() {
    return 31 * (31 * methods.hashCode() + path.hashCode()) + params.hashCode();
  }

  @Override
  public String toString() {
    return methods + " " + path + (params.isEmpty() ? "" : " " + params);
  }
}
