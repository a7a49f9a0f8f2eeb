package com.ixsadex.apollo.security;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.Path;

/**
 * The subject of the current request and the authorizer deciding what it may call. Requests
 * carry the subject's permissions in the fusion-auth-permissions header.
 */
public final class AuthorizationContext {

  public static final String PERMISSIONS_HEADER = "fusion-auth-permissions";

  private static final Pattern PATH_PARAM = Pattern.compile("\\{\\s*(\\w[\\w.-]*)\\s*(:[^}]*)?\\}");

  private final Subject subject;
  private final Authorizer authorizer;

  public AuthorizationContext(Subject subject, Authorizer authorizer) {
    this.subject = subject;
    this.authorizer = authorizer;
  }

  public Subject getSubject() {
    return subject;
  }

  public boolean isAuthorized(HttpAccessRequest request) {
    return authorizer.isAuthorized(subject, request);
  }

  /**
   * May the subject call the REST method of that name on the resource (class or interface with
   * JAX-RS annotations)? The path parameters fill the method's path template in order.
   */
  public boolean isAuthorized(Class<?> resource, String methodName, String... pathParams) {
    for (Method method : resource.getMethods()) {
      if (!method.getName().equals(methodName)) continue;
      HttpMethod verb = verbOf(method);
      if (verb == null) continue;
      String template = pathOf(resource.getAnnotation(Path.class)) + pathOf(method.getAnnotation(Path.class));
      return isAuthorized(new HttpAccessRequest(verb, fill(template, pathParams)));
    }
    throw new IllegalArgumentException("No REST method " + methodName + " on " + resource.getName());
  }

  private static HttpMethod verbOf(Method method) {
    for (Annotation a : method.getAnnotations()) {
      javax.ws.rs.HttpMethod verb = a.annotationType().getAnnotation(javax.ws.rs.HttpMethod.class);
      if (verb != null) {
        return HttpMethod.valueOf(verb.value());
      }
    }
    return null;
  }

  private static String pathOf(Path path) {
    if (path == null) return "";
    String p = path.value().replaceAll("/+$", "");
    return p.isEmpty() || p.startsWith("/") ? p : "/" + p;
  }

  private static String fill(String template, String[] values) {
    Matcher m = PATH_PARAM.matcher(template);
    StringBuffer sb = new StringBuffer();
    int i = 0;
    while (m.find()) {
      if (i >= values.length) {
        throw new IllegalArgumentException("Path " + template + " needs more values than " + Arrays.toString(values));
      }
      m.appendReplacement(sb, Matcher.quoteReplacement(values[i++]));
    }
    m.appendTail(sb);
    return sb.toString();
  }
}
