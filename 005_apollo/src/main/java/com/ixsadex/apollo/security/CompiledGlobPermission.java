/*
 * Pairs a permission's HTTP methods with its path glob compiled once into a regex.
 */
package com.ixsadex.apollo.security;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * A GlobPermission with its path glob turned into a regular expression.
 */
public class CompiledGlobPermission {

  /**
   * One shared GlobPattern compiles every permission's glob with its params.
   */
  private static final GlobPattern GLOB = new GlobPattern();

  private final Set<HttpMethod> methods;
  private final Pattern pattern;

  private CompiledGlobPermission(Set<HttpMethod> methods, Pattern pattern) {
    this.methods = methods;
    this.pattern = pattern;
  }

  /** @throws java.util.regex.PatternSyntaxException for an invalid glob */
  public static CompiledGlobPermission compile(GlobPermission permission) {
    return new CompiledGlobPermission(permission.getMethods(), GLOB.compile(permission.getPath(), permission.getParams()));
  }

  public boolean matches(HttpAccessRequest request) {
    // Trailing slashes are stripped first, so "/a/b/" matches like "/a/b"; both the method and the
    // whole path must match.
    String path = request.getPath().replaceAll("/+$", "");
    return methods.contains(request.getMethod()) && pattern.matcher(path).matches();
  }
}
