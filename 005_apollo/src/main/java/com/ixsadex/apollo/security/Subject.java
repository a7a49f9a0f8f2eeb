package com.ixsadex.apollo.security;

import java.util.Collections;
import java.util.List;

/**
 * Whoever makes a request, as far as authorization goes: the permissions granted to them.
 */
public class Subject {

  private final List<GlobPermission> permissions;

  public Subject(List<GlobPermission> permissions) {
    this.permissions = Collections.unmodifiableList(permissions);
  }

  public List<GlobPermission> getPermissions() {
    return permissions;
  }
}
