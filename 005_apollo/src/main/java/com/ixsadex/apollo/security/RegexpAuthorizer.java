/*
 * Grants an HTTP access request as soon as any one of a list of glob permissions matches it. Each
 * permission is compiled through CompiledGlobPermission and kept in a Guava loading cache that
 * belongs to the instance, so repeated checks reuse the compiled form.
 */
package com.ixsadex.apollo.security;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.CacheStats;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.concurrent.TimeUnit;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class RegexpAuthorizer implements Authorizer {
  private static final Logger LOG = LoggerFactory.getLogger(RegexpAuthorizer.class);

  /**
   * Entries expire after an hour without access, and the cache holds at most 10000. Stats are
   * recorded so that getCacheStats can report hits and loads.
   */
  private final LoadingCache<GlobPermission, CompiledGlobPermission> permissionCache = CacheBuilder.newBuilder()
        .expireAfterAccess(1, TimeUnit.HOURS)
        .maximumSize(10000)
        .recordStats()
        .build(new CacheLoader<GlobPermission, CompiledGlobPermission>() {
          @Override
          public CompiledGlobPermission load(GlobPermission globPermission) throws Exception {
            return CompiledGlobPermission.compile(globPermission);
          }
        });

  public CacheStats getCacheStats() {
    return permissionCache.stats();
  }

  public CompiledGlobPermission getCompiledPermission(GlobPermission permission) {
    // If compiling throws a checked exception, getUnchecked wraps it in an unchecked exception
    // instead of declaring it.
    return permissionCache.getUnchecked(permission);
  }

  @Override
  public boolean isAuthorized(List<GlobPermission> permissions, HttpAccessRequest accessRequest) {
    LOG.trace("Attempting access {} with permissions {}", accessRequest, permissions);
    // An empty list grants nothing. The order of the list only decides which matching permission
    // gets logged.
    for (GlobPermission permission : permissions) {
      CompiledGlobPermission compiledPermission = permissionCache.getUnchecked(permission);
      if (compiledPermission.matches(accessRequest)) {
        LOG.debug("Matched permission {}", permission);
        return true;
      }
    }
    LOG.trace("No permission matched for access {}", accessRequest);
    return false;
  }

  @Override
  public boolean isAuthorized(Subject subject, HttpAccessRequest accessRequest) {
    // Access depends only on the subject's permission list.
    return isAuthorized(subject.getPermissions(), accessRequest);
  }
}
