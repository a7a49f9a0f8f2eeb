/*
 * Builds an AuthorizationContext for each request from the permissions header, with one
 * RegexpAuthorizer shared by every context this instance makes. The same object is both the
 * injectable provider and the injectable: getInjectable returns itself for AuthorizationContext
 * and null for any other type, and getValue then reads the header per request.
 */
package com.ixsadex.apollo.rest.providers;

import com.ixsadex.apollo.security.AuthorizationContext;
import com.ixsadex.apollo.security.Authorizer;
import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.GlobPermissionSerializer;
import com.ixsadex.apollo.security.HttpMethod;
import com.ixsadex.apollo.security.RegexpAuthorizer;
import com.ixsadex.apollo.security.Subject;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Supplies @Context AuthorizationContext: the subject's permissions come from the
 * fusion-auth-permissions header (set by the proxy in front of the API and passed on between
 * nodes); a request without the header is not restricted.
 */
@Provider
public class AuthorizationContextProvider extends AbstractHttpContextInjectable<AuthorizationContext>
    implements InjectableProvider<Context, Type> {

  private static final Logger LOG = LoggerFactory.getLogger(AuthorizationContextProvider.class);

  private static final List<GlobPermission> UNRESTRICTED = Collections.singletonList(
      new GlobPermission(Arrays.asList(HttpMethod.values()), "/**", null));

  /**
   * Created once per provider instance and handed to every AuthorizationContext it builds.
   */
  private final Authorizer authorizer = new RegexpAuthorizer();

  @Override
  public ComponentScope getScope() {
    return ComponentScope.PerRequest;
  }

  @Override
  public Injectable getInjectable(ComponentContext ic, Context annotation, Type type) {
    return AuthorizationContext.class.equals(type) ? this : null;
  }

  @Override
  public AuthorizationContext getValue(HttpContext context) {
    String header = context.getRequest().getHeaderValue(AuthorizationContext.PERMISSIONS_HEADER);
    // An absent header means no restriction, not denial. A present but empty header still goes to
    // the parser.
    if (header == null) {
      return new AuthorizationContext(new Subject(UNRESTRICTED), authorizer);
    }
    try {
      return new AuthorizationContext(new Subject(GlobPermissionSerializer.readFromString(header)), authorizer);
    } catch (IOException | RuntimeException e) {
      LOG.warn("Invalid " + AuthorizationContext.PERMISSIONS_HEADER + " header: " + header, e);
      throw new WebApplicationException(e, Response.Status.BAD_REQUEST);
    }
  }
}
