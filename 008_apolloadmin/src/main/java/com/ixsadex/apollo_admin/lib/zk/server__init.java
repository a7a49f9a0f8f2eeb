/*
 * Sets up a Clojure namespace when the class is initialised. __init0 first fills the static
 * constants with vars, symbols, keywords and metadata maps. The static block then pushes a
 * namespace and this class's loader, runs load, and pops those bindings even if load fails. load
 * switches to the namespace, runs the loading function, runs server$fn__7869 in a transaction
 * unless the namespace is clojure.core, and then gives each of the three vars its metadata and a
 * function as its root.
 */
package com.ixsadex.apollo_admin.lib.zk;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Loads the namespace com.ixsadex.apollo-admin.lib.zk.server when this class is initialised,
 * and defines its vars new-server, server-factory and start-zk-server.
 */
public class server__init
{
  /**
   * All constants are assigned only in __init0, which must run before load because load reads
   * them.
   */
  public static Var const__0;
  public static AFn const__1;
  public static AFn const__2;
  public static Var const__3;
  public static Keyword const__4;
  public static Keyword const__5;
  public static Object const__6;
  public static Keyword const__7;
  public static Object const__8;
  public static Keyword const__9;
  public static Object const__10;
  public static AFn const__11;
  public static Var const__12;
  public static Object const__13;
  public static Object const__14;
  public static AFn const__15;
  public static Var const__16;
  public static Object const__17;
  public static Object const__18;
  public static AFn const__19;
  
  static
  {
    try
    {
      __init0();
      // Pushes thread bindings that the finally block pops, so a failing load does not leave them
      // on this thread.
      clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.zk.server__init").getClassLoader());
      try
      {
        load();
      }
      finally
      {
        Var.popThreadBindings();
      }
    }
    catch (Throwable localThrowable)
    {
      // The failure is rethrown as-is from the static initialiser, so class initialisation fails
      // and the class cannot be used afterwards.
      throw rethrow(localThrowable);
    }
  }
  
  public static void load() throws Exception 
  {
    ((IFn)const__0.getRawRoot()).invoke(const__1);
    
    ((IFn)new server$loading__4958__auto__()).invoke();
    // Symbol equality compares namespace and name; const__1 is
    // "com.ixsadex.apollo-admin.lib.zk.server" and const__2 is "clojure.core", so this test is
    // true and the transaction runs.
    if (!((Symbol)const__1).equals(const__2)) {
      LockingTransaction.runInTransaction((Callable)new server$fn__7869());
    }
    Var newServer = const__3;
    newServer.setMeta((IPersistentMap)const__11);
    newServer.bindRoot(new server$new_server());
    
    Var serverFactory = const__12;
    serverFactory.setMeta((IPersistentMap)const__15);
    serverFactory.bindRoot(new server$server_factory());
    
    // Per const__19, start-zk-server takes server and a map from which client-port and
    // num-connections are destructured.
    Var startZkServer = const__16;
    startZkServer.setMeta((IPersistentMap)const__19);
    startZkServer.bindRoot(new server$start_zk_server());
  }
  
  public static void __init0()
  {
    // RT.var interns the var in the named namespace, creating it if absent, so these lookups
    // succeed before the namespace's vars have roots.
    const__0 = (Var)RT.var("clojure.core", "in-ns");
    const__1 = Symbol.intern(null, "com.ixsadex.apollo-admin.lib.zk.server");
    const__2 = Symbol.intern(null, "clojure.core");
    const__3 = (Var)RT.var("com.ixsadex.apollo-admin.lib.zk.server", "new-server");
    const__4 = RT.keyword(null, "file");
    const__5 = RT.keyword(null, "column");
    const__6 = 1;
    const__7 = RT.keyword(null, "line");
    const__8 = 7;
    const__9 = RT.keyword(null, "arglists");
    const__10 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "opts") }) }));
    // The map is built from fresh keywords and lists rather than from const__4 to const__10, but
    // carries the same keys and values.
    const__11 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk/server.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 7, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "opts") }) })) });
    
    const__12 = (Var)RT.var("com.ixsadex.apollo-admin.lib.zk.server", "server-factory");
    const__13 = 13;
    const__14 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "opts") }) }));
    const__15 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk/server.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 13, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "opts") }) })) });
    
    const__16 = (Var)RT.var("com.ixsadex.apollo-admin.lib.zk.server", "start-zk-server");
    const__17 = 18;
    const__18 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "server"), RT.map(new Object[] { RT.keyword(null, "keys"), RT.vector(new Object[] { Symbol.intern(null, "client-port"), Symbol.intern(null, "num-connections") }) }) }) }));
    const__19 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/lib/zk/server.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 18, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "server"), RT.map(new Object[] { RT.keyword(null, "keys"), RT.vector(new Object[] { Symbol.intern(null, "client-port"), Symbol.intern(null, "num-connections") }) }) }) })) });
  }
  
  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t)
    throws T
  {
    throw (T)t;
  }
}
