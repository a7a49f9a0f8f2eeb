/*
 * Initializes the setup namespace when this class loads: it builds the constants, pushes namespace
 * and loader bindings, runs load and pops the bindings in a finally block. load enters the
 * namespace, runs the loading function and a transaction, then sets the metadata of doit! before
 * binding its root function.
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
import java.util.concurrent.Callable;

/**
 * Loads com.ixsadex.apollo-admin.controllers.setup and binds its single var doit!.
 */
public class setup__init {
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

   static {
      try {
         __init0();
         // The loader of this class is part of the bindings pushed for the duration of load.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.setup__init").getClassLoader());

         try {
            load();
         } finally {
            // Runs even when load throws, so the pushed bindings never outlive initialization.
            Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new setup$loading__4958__auto__())).invoke();

      // The namespace symbol is fixed and is not clojure.core, so this transaction always runs.
      if (!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)new setup$fn__4657());
      }

      Var doitVar = const__3;
      // The metadata has no :private entry, so doit! stays public.
      doitVar.setMeta((IPersistentMap)const__11);
      doitVar.bindRoot(new setup$doit_BANG_());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.setup");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.setup", "doit!");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 4;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      // doit! has one arity: db comes from the :db entry of its first argument, and request is
      // passed whole.
      const__10 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), Symbol.intern((String)null, "request")})));
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/setup.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 4, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), Symbol.intern((String)null, "request")})))});
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The unchecked cast lets any throwable, including a checked one, escape the static
      // initializer unwrapped.
      throw (T)thrown;
   }
}
