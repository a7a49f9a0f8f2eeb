/*
 * Wraps a small handler in wrap-session with the idle timeout lowered and logs in through /login
 * to get a session cookie. It then shows that the cookie works at once and is refused once the
 * timeout has passed. The handler answers /login with 200 and a session holding auth ann. Any
 * other path gets 200 only if the request's session has an auth value, and 401 otherwise.
 */
package com.ixsadex.apollo_admin.middleware;

import static org.junit.Assert.assertEquals;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;
import org.junit.Test;

/** A session lives across requests by its cookie and is refused once past its idle timeout. */
public class SessionTest {
  private static final Keyword STATUS = RT.keyword(null, "status");

  private static Object request(String uri, String cookie) {
    return RT.map(RT.keyword(null, "request-method"), RT.keyword(null, "get"), RT.keyword(null, "uri"), uri,
        RT.keyword(null, "headers"), cookie == null ? RT.map() : RT.map("cookie", cookie));
  }

  @Test
  public void idleSessionIsRefused() throws Exception {
    RT.var("clojure.core", "require").invoke(Symbol.intern("com.ixsadex.apollo-admin.middleware.session"));
    Var idle = RT.var("com.ixsadex.apollo-admin.middleware.session", "idle-timeout");
    // The old root is saved and 1 is bound. The root is restored right after wrap-session returns,
    // so the later 401s depend on the wrapper having taken the value 1 when it was built.
    Object before = idle.getRawRoot();
    idle.bindRoot(1L);
    IFn app;
    try {
      app = (IFn) RT.var("com.ixsadex.apollo-admin.middleware.session", "wrap-session").invoke(new AFn() {
        public Object invoke(Object req) {
          Object session = RT.get(req, RT.keyword(null, "session"));
          if ("/login".equals(RT.get(req, RT.keyword(null, "uri")))) {
            return RT.map(STATUS, 200, RT.keyword(null, "session"), RT.map(RT.keyword(null, "auth"), "ann"));
          }
          return RT.map(STATUS, RT.get(session, RT.keyword(null, "auth")) != null ? 200 : 401);
        }
      }, RT.map());
    } finally {
      idle.bindRoot(before);
    }
    Object login = app.invoke(request("/login", null));
    Object setCookie = RT.first(RT.get(RT.get(login, RT.keyword(null, "headers")), "Set-Cookie"));
    // Keeps the name=value pair before the first semicolon and drops the cookie attributes, which
    // is the form a cookie request header carries.
    String cookie = ((String) setCookie).split(";")[0];
    assertEquals(200, RT.get(app.invoke(request("/users", cookie)), STATUS));
    // Sleeps 2.1 seconds, past the lowered idle timeout, so the next request finds the session
    // expired.
    Thread.sleep(2100);
    assertEquals(401, RT.get(app.invoke(request("/users", cookie)), STATUS));
    // A second refused request shows the expired session stays refused.
    assertEquals(401, RT.get(app.invoke(request("/users", cookie)), STATUS));
  }
}
