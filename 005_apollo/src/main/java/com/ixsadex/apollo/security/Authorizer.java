/*
 * Decides whether a permission list, or a subject's permissions, allow an access request.
 */
package com.ixsadex.apollo.security;

import java.util.List;

public interface Authorizer {

  boolean isAuthorized(List<GlobPermission> permissions, HttpAccessRequest accessRequest);

  boolean isAuthorized(Subject subject, HttpAccessRequest accessRequest);
}
