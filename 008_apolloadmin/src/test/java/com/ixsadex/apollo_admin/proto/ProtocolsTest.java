/*
 * Requires the four proto namespaces and checks how a protocol function dispatches in three cases.
 * The first is a Java object implementing the protocol's generated interface. The second is a type
 * extended at run time with extend. The third checks that satisfies? accepts a direct
 * implementation.
 */
package com.ixsadex.apollo_admin.proto;

import static org.junit.Assert.assertEquals;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;

import com.ixsadex.apollo_admin.proto.db.Db;
import com.ixsadex.apollo_admin.proto.routing.Routing;
import org.junit.Test;

/** proto.*: the protocols load and dispatch to implementations of their interfaces and to extensions. */
public class ProtocolsTest {
  @Test
  public void protocolFunctionsDispatch() {
    IFn require = RT.var("clojure.core", "require");
    for (String p : new String[] {"db", "apollo", "routing", "security"}) {
      require.invoke(Symbol.intern("com.ixsadex.apollo-admin.proto." + p));
    }
    // Method names follow Clojure's munging, with _QMARK_ for ? and _BANG_ for !. Only
    // insert_BANG_ does work, and it echoes its arguments as a vector.
    Db db = new Db() {
      public Object connected_QMARK_() { return true; }
      public Object collection_exists_QMARK_(Object type) { return false; }
      public Object insert_BANG_(Object type, Object data) { return RT.vector(type, data); }
      public Object query_one(Object type, Object criteria) { return null; }
      public Object create_collections_BANG_() { return null; }
      public Object get_by_id(Object type, Object id) { return null; }
      public Object update_by_id_BANG_(Object type, Object id, Object data) { return null; }
      public Object query(Object type, Object criteria, Object opts) { return null; }
      public Object delete_by_id_BANG_(Object type, Object id) { return null; }
      public Object refresh_BANG_() { return null; }
    };
    // insert! called with db, users and u reaches the interface method and returns [users u].
    assertEquals(RT.vector("users", "u"), RT.var("com.ixsadex.apollo-admin.proto.db", "insert!").invoke(db, "users", "u"));

    // Extends String for Routing with identify only, so identify on the string r builds r:req. The
    // extension stays in place for the rest of the JVM run.
    RT.var("clojure.core", "extend").invoke(String.class, RT.var("com.ixsadex.apollo-admin.proto.routing", "Routing").deref(),
        RT.map(RT.keyword(null, "identify"), new AFn() {
          public Object invoke(Object self, Object request) {
            return self + ":" + request;
          }
        }));
    assertEquals("r:req", RT.var("com.ixsadex.apollo-admin.proto.routing", "identify").invoke("r", "req"));
    // The anonymous Routing implements the interface directly, which satisfies? accepts without
    // any extend call.
    assertEquals(Boolean.TRUE, RT.var("clojure.core", "satisfies?").invoke(
        RT.var("com.ixsadex.apollo-admin.proto.routing", "Routing").deref(), new Routing() {
          public Object get_service_mappings() { return null; }
          public Object identify(Object request) { return null; }
        }));
  }
}
