/*
 * Wraps a Jersey request dispatcher so each call to one resource method can be audited. Per
 * request it decides from the audit component, an origin request header and the method's Audit
 * annotation whether to record the call. When recording, it buffers the request body if asked,
 * runs the wrapped dispatcher, and then passes the context, buffered body, start time, method and
 * annotation to the audit component.
 */
package com.ixsadex.apollo.audit;

import com.ixsadex.apollo.component.AuditComponent;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.io.ByteArrayInputStream;
import java.lang.annotation.Annotation;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class AuditRequestDispatcher implements RequestDispatcher {

  private static final Logger LOG = LoggerFactory.getLogger(AuditRequestDispatcher.class);

  private final RequestDispatcher dispatcher;
  private final AbstractResourceMethod method;
  private final AuditComponent auditComponent;

  /**
   * Used when a method has no Audit annotation, so unannotated methods are audited with both
   * entities.
   */
  private static final Audit defaultAnnotation = new Audit() {
    @Override
    public Class<? extends Annotation> annotationType() {
      return com.ixsadex.apollo.audit.Audit.class;
    }

    @Override
    public boolean outputEntity() {
      return true;
    }

    @Override
    public boolean inputEntity() {
      return true;
    }

    @Override
    public boolean enabled() {
      return true;
    }
  };

  public AuditRequestDispatcher(RequestDispatcher dispatcher, AbstractResourceMethod abstractResourceMethod, AuditComponent auditComponent) {
    this.dispatcher = dispatcher;
    this.method = abstractResourceMethod;
    this.auditComponent = auditComponent;
  }

  @Override
  public void dispatch(Object o, HttpContext httpContext) {
    Audit annotation = method.getAnnotation(Audit.class);
    if (annotation == null) {
      annotation = defaultAnnotation;
    }

    boolean enabled = auditComponent.enabled();
    if (enabled) {
      // Internal calls, marked by the origin header that ServiceCall sets to "internal", are
      // skipped unless the component allows internal auditing; each check here can only turn
      // auditing off, never on.
      if (!auditComponent.internalEnabled() && "internal".equals(httpContext.getRequest().getHeaderValue("fusion-audit-origin"))) {
        LOG.debug("Skip logging API call to " + method.toString() + " cause it's called internally");
        enabled = false;
      }
      if (!annotation.enabled()) {
        LOG.debug("Skip logging API call to " + method.toString() + " cause it's disabled by annotation");
        enabled = false;
      }
    }

    byte[] requestEntity = null;
    // Taken before dispatch, so the logged time is when the method started rather than when it
    // finished.
    long reqTimestamp = System.currentTimeMillis();
    if (enabled) {
      LOG.debug("Logging API call to " + method.toString());
      LOG.debug("annotation.inputEntity() = " + annotation.inputEntity());
      LOG.debug("method.hasEntity() = " + method.hasEntity());
      if (annotation.inputEntity() && method.hasEntity()) {
        // Reading the body as bytes consumes the request stream, so the stream is replaced with a
        // fresh one over the same bytes before the method reads it.
        requestEntity = httpContext.getRequest().<byte[]>getEntity(byte[].class);
        LOG.debug("request entity size = " + requestEntity.length);
        ((ContainerRequest) httpContext.getRequest()).setEntityInputStream(new ByteArrayInputStream(requestEntity));
      }
    }

    // Now let the method process the request
    dispatcher.dispatch(o, httpContext);

    // Runs after dispatch so the response is available to the audit log; if dispatch throws, this
    // line is not reached and nothing is logged.
    if (enabled) {
      auditComponent.log(httpContext, requestEntity, reqTimestamp, method, annotation);
    }

  }
}
