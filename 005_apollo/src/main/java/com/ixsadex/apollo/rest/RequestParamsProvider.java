/*
 * Jersey injectable provider that answers each @Context RequestParams with a new map holding the
 * current request's decoded query parameters, built per request.
 */
package com.ixsadex.apollo.rest;

import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.core.spi.component.ComponentContext;
import com.sun.jersey.core.spi.component.ComponentScope;
import com.sun.jersey.server.impl.inject.AbstractHttpContextInjectable;
import com.sun.jersey.spi.inject.Injectable;
import com.sun.jersey.spi.inject.InjectableProvider;

import java.lang.reflect.Type;

import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

/**
 * Supplies {@code @Context RequestParams}: the decoded query parameters of the current request.
 */
@Provider
public class RequestParamsProvider implements InjectableProvider<Context, Type> {

  @Override
  public ComponentScope getScope() {
    return ComponentScope.PerRequest;
  }

  @Override
  public Injectable getInjectable(ComponentContext ic, Context context, Type type) {
    // Returning null for any other type leaves those @Context injections to other providers.
    if (type != RequestParams.class) {
      return null;
    }
    return new AbstractHttpContextInjectable<RequestParams>() {
      @Override
      public RequestParams getValue(HttpContext c) {
        // A new map is built on each call, so putting or removing keys in it leaves the UriInfo
        // map unchanged.
        return new RequestParams(c.getUriInfo().getQueryParameters());
      }
    };
  }
}
