/*
 * Runs once, when the JVM initializes this class: the constants are built first, then namespace
 * and class-loader bindings are pushed around load and popped in a finally block. load enters the
 * roles namespace and runs its loading step. Because that namespace is not clojure.core, it then
 * runs a function inside an STM transaction and installs six functions. Each var gets its metadata
 * map through setMeta before bindRoot gives it a function. Only view is marked :private. The other
 * five destructure db from the first argument, and create!, update!, destroy! and show also take
 * :body or the :route-params id from the second.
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
 * Loads com.ixsadex.apollo-admin.controllers.roles and binds the vars view, all, create!,
 * update!, destroy! and show.
 */
public class roles__init {
   /**
    * Static fields that __init0 writes and load reads; calling load before __init0 fails with a
    * NullPointerException as soon as the in-ns var is dereferenced.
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

   static {
      try {
         __init0();
         // Class.forName on the class being initialized returns at once on this thread without
         // starting initialization again; only its class loader is used here.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.roles__init").getClassLoader());

         try {
            load();
         } finally {
            // Removes the bindings pushed above even when load throws, so they do not outlast
            // class initialization on this thread.
            Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         // Lets the original throwable propagate unwrapped; the JVM turns it into a failed
         // initialization of this class.
         throw rethrow$(thrown);
      }
   }

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new roles$loading__4958__auto__())).invoke();

      // The namespace symbol is fixed and differs from clojure.core, so this transaction runs
      // every time load does.
      if (!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)new roles$fn__3991());
      }

      Var viewVar = const__3;
      // view's metadata carries :private true, so other namespaces cannot refer to it by name; its
      // only arity takes role and all-roles.
      viewVar.setMeta((IPersistentMap)const__12);
      viewVar.bindRoot(new roles$view());
      Var allVar = const__13;
      allVar.setMeta((IPersistentMap)const__16);
      // all takes the context map, binding db from its :db key, and the request as a whole.
      allVar.bindRoot(new roles$all());
      Var createVar = const__17;
      createVar.setMeta((IPersistentMap)const__20);
      // create! binds db from the :db entry of its first argument and data from the :body entry of
      // its second.
      createVar.bindRoot(new roles$create_BANG_());
      Var updateVar = const__21;
      updateVar.setMeta((IPersistentMap)const__24);
      // update! binds data from :body, as create! does, and also binds id from the :route-params
      // map of the second argument.
      updateVar.bindRoot(new roles$update_BANG_());
      Var destroyVar = const__25;
      destroyVar.setMeta((IPersistentMap)const__28);
      // destroy! reads no body, only db and the route-params id.
      destroyVar.bindRoot(new roles$destroy_BANG_());
      Var showVar = const__29;
      showVar.setMeta((IPersistentMap)const__32);
      // show destructures its arguments exactly as destroy! does and is the last var given a root
      // here.
      showVar.bindRoot(new roles$show());
   }

   /**
    * Keywords are interned by name, so the repeated RT.keyword calls inside the metadata maps
    * return the same Keyword objects already stored in the keyword fields.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.roles");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "view");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 6;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      // An arglists value is a list of vectors, one vector per arity; this list holds one vector
      // of two symbols, so view has a single two-parameter arity.
      const__10 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "role"), Symbol.intern((String)null, "all-roles")})));
      const__11 = (Keyword)RT.keyword((String)null, "private");
      const__12 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 6, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "role"), Symbol.intern((String)null, "all-roles")})))});
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "all");
      const__14 = 11;
      // In {db :db} the symbol is the key and the keyword is the value, which is map destructuring
      // that binds db to the argument's :db entry.
      const__15 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), Symbol.intern((String)null, "request")})));
      const__16 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 11, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), Symbol.intern((String)null, "request")})))});
      const__17 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "create!");
      const__18 = 16;
      // The second map, {data :body}, binds data to the :body entry of the second argument.
      const__19 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{Symbol.intern((String)null, "data"), RT.keyword((String)null, "body")})})));
      const__20 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 16, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{Symbol.intern((String)null, "data"), RT.keyword((String)null, "body")})})))});
      const__21 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "update!");
      const__22 = 20;
      // Nesting {:keys [id]} under the :route-params key binds id to the :id entry of the second
      // argument's route-params map.
      const__23 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})));
      const__24 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 20, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})))});
      const__25 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "destroy!");
      const__26 = 24;
      const__27 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})));
      const__28 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 24, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})))});
      const__29 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.roles", "show");
      const__30 = 29;
      const__31 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})));
      const__32 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/roles.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 29, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")}), RT.map(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "id")})}), RT.keyword((String)null, "route-params")})})))});
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // The generic throws clause erases to Throwable, so callers need not declare checked
      // exceptions and the cast itself never fails.
      throw (T)thrown;
   }
}
