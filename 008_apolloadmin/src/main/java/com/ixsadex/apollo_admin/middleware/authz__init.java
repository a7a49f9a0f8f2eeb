/*
 * Sets up the authorization middleware namespace. __init0 interns the namespace symbol, three vars
 * and their metadata maps, and the static initializer then runs load() with thread bindings
 * pushed. load enters the namespace and invokes its function objects. It then binds authorized?,
 * requires-authz? and wrap-authz in that order, setting each var's metadata before its root.
 */
package com.ixsadex.apollo_admin.middleware;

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
 * Loading this class defines the namespace com.ixsadex.apollo-admin.middleware.authz and binds
 * authorized?, requires-authz? and wrap-authz.
 */
public class authz__init {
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
   public static Keyword const__15;
   public static Keyword const__16;
   public static AFn const__17;
   public static Var const__18;
   public static Object const__19;
   public static Object const__20;
   public static AFn const__21;

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new authz$loading__4958__auto__())).invoke();
      // Only a namespace named clojure.core would skip this transaction. This namespace has a
      // different name, so the transaction runs on each load.
      if(!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)(new authz$fn__7545()));
      }

      Var authorizedVar = const__3;
      authorizedVar.setMeta((IPersistentMap)const__11);
      authorizedVar.bindRoot(new authz$authorized_QMARK_());
      Var requiresAuthzVar = const__12;
      requiresAuthzVar.setMeta((IPersistentMap)const__17);
      // const__17 carries :private true and a :doc string, so requires-authz? is private and
      // documented as deciding, from a service map's name and method, whether an authz check
      // applies.
      requiresAuthzVar.bindRoot(new authz$requires_authz_QMARK_());
      Var wrapAuthzVar = const__18;
      wrapAuthzVar.setMeta((IPersistentMap)const__21);
      wrapAuthzVar.bindRoot(new authz$wrap_authz());
   }

   static {
      try {
         __init0();
         // Gives *ns* a thread binding so that in-ns inside load can switch the current namespace.
         // The finally block below undoes it.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.middleware.authz__init").getClassLoader());

         try {
            load();
         } finally {
            // Runs whether or not load succeeds, so every push above is matched by a pop on the
            // loading thread.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // The same throwable object propagates, checked or not, and initialization of authz__init
         // fails with it.
         throw rethrow(thrown);
      }
   }

   /**
    * Must complete before load, which reads every var, symbol and map assigned here. The integers
    * 7, 17 and 26 are the :line values copied into the matching metadata maps.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.middleware.authz");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authz", "authorized?");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(7);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "security"), Symbol.intern((String)null, "auth-data"), Symbol.intern((String)null, "request"))));
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authz.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(7), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "security"), Symbol.intern((String)null, "auth-data"), Symbol.intern((String)null, "request"))))});
      const__12 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authz", "requires-authz?");
      const__13 = Integer.valueOf(17);
      const__14 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "service-map"))));
      const__15 = (Keyword)RT.keyword((String)null, "doc");
      const__16 = (Keyword)RT.keyword((String)null, "private");
      // Keys alternate with values here, giving six entries. :doc and :private are the two keys
      // that the other maps in this class lack.
      const__17 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authz.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(17), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "service-map")))), RT.keyword((String)null, "doc"), "If the service-map contains a name and method it's subject to an authz check."});
      const__18 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authz", "wrap-authz");
      const__19 = Integer.valueOf(26);
      const__20 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))));
      const__21 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authz.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(26), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))))});
   }

   /**
    * The unchecked cast converts nothing, so the caller's throwable leaves as it is. Declaring a
    * RuntimeException return lets the static initializer write throw rethrow(thrown) without a
    * throws clause for checked types.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
