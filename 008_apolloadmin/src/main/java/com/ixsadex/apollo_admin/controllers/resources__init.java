/*
 * Bootstraps a Clojure namespace from Java when the JVM initializes this class. __init0 fills the
 * static constants first, then namespace and class-loader bindings are pushed, load runs, and the
 * bindings are popped whether load succeeds or throws. load enters the namespace, runs its loading
 * step and then a function inside a transaction, and finally gives each var its metadata before
 * binding its function as the var's root. The constants must be set before load reads them, and
 * the static block guarantees this by calling __init0 first.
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
 * Loads the Clojure namespace com.ixsadex.apollo-admin.controllers.resources and binds its vars
 * dissoc+ and all when this class is initialized.
 */
public class resources__init {
   /**
    * Holds the clojure.core/in-ns var; load calls its root function with the namespace symbol to
    * enter that namespace.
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
   public static AFn const__16;

   static {
      try {
         __init0();
         // The bindings pushed here belong to this thread, and the finally block below removes
         // them even when load fails.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.resources__init").getClassLoader());

         try {
            load();
         } finally {
            Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         // Any failure, checked or not, passes through unchanged; the JVM then reports class
         // initialization as failed, and later attempts to use this class fail as well.
         throw rethrow$(thrown);
      }
   }

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new resources$loading__4958__auto__())).invoke();

      // The namespace symbol is fixed and is not clojure.core, so this transaction runs on every
      // load.
      if (!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)new resources$fn__3977());
      }

      Var dissocPlusVar = const__3;
      // Metadata is attached before the root is bound; it marks dissoc+ :private and records a
      // single arity taking keys and m.
      dissocPlusVar.setMeta((IPersistentMap)const__12);
      dissocPlusVar.bindRoot(new resources$dissoc_PLUS_());
      Var allVar = const__13;
      // Unlike dissoc+, all gets no :private entry; its one arity pulls routing out of the first
      // argument with :keys and takes request whole.
      allVar.setMeta((IPersistentMap)const__16);
      allVar.bindRoot(new resources$all());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.resources");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.resources", "dissoc+");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 4;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "keys"), Symbol.intern((String)null, "m")})));
      const__11 = (Keyword)RT.keyword((String)null, "private");
      const__12 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/resources.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 4, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "keys"), Symbol.intern((String)null, "m")})))});
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.resources", "all");
      const__14 = 7;
      const__15 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "routing")})}), Symbol.intern((String)null, "request")})));
      const__16 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/resources.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 7, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "routing")})}), Symbol.intern((String)null, "request")})))});
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The unchecked cast lets a checked exception leave a method that declares none; the
      // declared RuntimeException return is never produced.
      throw (T)thrown;
   }
}
