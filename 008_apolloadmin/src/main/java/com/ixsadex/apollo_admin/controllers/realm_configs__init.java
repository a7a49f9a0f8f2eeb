/*
 * Registers com.ixsadex.apollo-admin.controllers.realm-configs when the class is initialized.
 * __init0 fills the const__ fields, and the static block pushes namespace and loader bindings for
 * this thread. load then switches into the namespace and gives six vars their metadata and a fresh
 * function object each. Of those six, only view is marked private, since const__12 is the only
 * metadata map with :private.
 */
package com.ixsadex.apollo_admin.controllers;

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

/**
 * Namespace loader for com.ixsadex.apollo-admin.controllers.realm-configs. It follows the same
 * pattern as the prefs loader but defines no alias vars.
 */
public class realm_configs__init {
   /**
    * Holds clojure.core/in-ns; load invokes its root with the namespace symbol const__1.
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
   public static Keyword const__11;
   public static AFn const__12;
   public static Var const__13;
   public static Object const__14;
   public static Object const__15;
   /**
    * The maps const__16, 20, 24, 28 and 32 have no :private key, so all, create!, update!,
    * destroy! and show are public.
    */
   public static AFn const__16;
   public static Var const__17;
   public static Object const__18;
   public static Object const__19;
   public static AFn const__20;
   public static Var const__21;
   public static Object const__22;
   public static Object const__23;
   public static AFn const__24;
   public static Var const__25;
   public static Object const__26;
   public static Object const__27;
   public static AFn const__28;
   public static Var const__29;
   public static Object const__30;
   public static Object const__31;
   public static AFn const__32;

   /**
    * Needs the fields from __init0 and a thread-bound *ns*, both provided by the static block.
    * in-ns assigns *ns* with set!, which only works on a thread-bound var.
    */
   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)new realm_configs$loading__4958__auto__()).invoke();
      // Always true here, because const__1 names this namespace rather than clojure.core.
      if (!((Symbol)const__1).equals(const__2)) {
         // Runs the function in an STM transaction, which may retry it on conflict.
         LockingTransaction.runInTransaction(new realm_configs$fn__4093());
      }

      Var viewVar = const__3;
      viewVar.setMeta((IPersistentMap)const__12);
      viewVar.bindRoot(new realm_configs$view());
      Var allVar = const__13;
      allVar.setMeta((IPersistentMap)const__16);
      allVar.bindRoot(new realm_configs$all());
      Var createVar = const__17;
      createVar.setMeta((IPersistentMap)const__20);
      createVar.bindRoot(new realm_configs$create_BANG_());
      // Each setMeta comes before its bindRoot. Unlike the prefs loader, nothing here reads
      // another var's root, so the order of these pairs does not matter.
      Var updateVar = const__21;
      updateVar.setMeta((IPersistentMap)const__24);
      updateVar.bindRoot(new realm_configs$update_BANG_());
      Var destroyVar = const__25;
      destroyVar.setMeta((IPersistentMap)const__28);
      destroyVar.bindRoot(new realm_configs$destroy_BANG_());
      Var showVar = const__29;
      showVar.setMeta((IPersistentMap)const__32);
      showVar.bindRoot(new realm_configs$show());
   }

   /**
    * Must run before load, whose reads of these fields would otherwise see null. RT.var interns
    * each var, leaving it unbound until load binds it.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.realm-configs");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "view");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 5;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "m"))));
      const__11 = (Keyword)RT.keyword((String)null, "private");
      const__12 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 5, const__9, RT.list(RT.vector(Symbol.intern((String)null, "m"))));
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "all");
      const__14 = 8;
      const__15 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), Symbol.intern((String)null, "request")));
      const__16 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 8, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), Symbol.intern((String)null, "request"))));
      const__17 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "create!");
      const__18 = 12;
      const__19 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"))));
      const__20 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 12, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body")))));
      const__21 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "update!");
      const__22 = 16;
      // update! binds data from :body and, through {:keys [id]} under :route-params, binds id from
      // that map's :id key.
      const__23 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"), RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params"))));
      const__24 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 16, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"), RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params")))));
      const__25 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "destroy!");
      const__26 = 20;
      // destroy! and show share one arglist: db from :db and id from :route-params through :keys.
      const__27 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params"))));
      const__28 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 20, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params")))));
      const__29 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "show");
      const__30 = 24;
      const__31 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params"))));
      const__32 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/realm_configs.clj", const__5, 1, const__7, 24, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "id"))), RT.keyword((String)null, "route-params")))));
   }

   static {
      try {
         __init0();
         // Gets this class's loader while the class is still initializing, then pushes thread
         // bindings for the current namespace and that loader.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.realm_configs__init").getClassLoader());

         try {
        	 load();
         } finally {
        	 // Restores the caller's namespace binding even when load throws.
        	 Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         // A failure here reaches the JVM, which wraps any non-Error in
         // ExceptionInInitializerError and leaves the class unusable.
         throw rethrow(thrown);
      }
   }

   /**
    * Throws x unchanged through an erased cast to T. Callers infer RuntimeException for T, so
    * checked exceptions need no throws clause, and the method never returns normally.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T)x;
   }
}
