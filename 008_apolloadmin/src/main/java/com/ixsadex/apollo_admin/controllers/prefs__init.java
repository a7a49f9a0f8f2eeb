/*
 * Registers the Clojure namespace com.ixsadex.apollo-admin.controllers.prefs when the class is
 * initialized. The static block first runs __init0 to fill the const__ fields with Vars, symbols,
 * keywords and metadata maps. It then pushes thread bindings for the namespace and loader and runs
 * load. load switches into the namespace and gives each var its metadata and a root value, so
 * __init0 must run first. The five search-app-pref vars reuse the function objects of create!,
 * all, show, update! and destroy!, so load binds them only after those five.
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
 * Namespace loader for com.ixsadex.apollo-admin.controllers.prefs. Running the static
 * initializer switches into that namespace and binds every var it defines, so touching this class
 * has the same effect as requiring the namespace.
 */
public class prefs__init {
   /**
    * Holds clojure.core/in-ns; load calls its root with const__1 to make this namespace current.
    */
   public static Var const__0;
   public static AFn const__1;
   public static AFn const__2;
   /**
    * const__3, const__13, const__17, const__21, const__25 and const__29 are the Vars that load
    * gives new function objects. Their metadata maps are const__12, 16, 20, 24, 28 and 32 in that
    * order.
    */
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
   /**
    * const__33, 36, 39, 42 and 45 are the alias Vars. Their maps carry only :file, :column and
    * :line, with no :private, so these aliases are public while the five functions they alias are
    * private.
    */
   public static Var const__33;
   public static Object const__34;
   public static AFn const__35;
   public static Var const__36;
   public static Object const__37;
   public static AFn const__38;
   public static Var const__39;
   public static Object const__40;
   public static AFn const__41;
   public static Var const__42;
   public static Object const__43;
   public static AFn const__44;
   public static Var const__45;
   public static Object const__46;
   public static AFn const__47;

   /**
    * Needs the fields set by __init0 and a thread-bound *ns*, which the static block pushes first.
    * in-ns changes *ns* with set!, and that fails on a var with no thread binding.
    */
   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)new prefs$loading__4958__auto__()).invoke();
      // const__1 is this namespace's symbol, not clojure.core, so this test is always true and the
      // transaction always runs.
      if (!((Symbol)const__1).equals(const__2)) {
         // runInTransaction runs the function inside an STM transaction and may retry it if it
         // conflicts with another transaction.
         LockingTransaction.runInTransaction(new prefs$fn__4138());
      }

      // Each var gets its metadata and then its root. Both calls change the existing Var in place,
      // so code that already holds the Var sees the new function.
      Var viewVar = const__3;
      viewVar.setMeta((IPersistentMap)const__12);
      viewVar.bindRoot(new prefs$view());
      Var allVar = const__13;
      allVar.setMeta((IPersistentMap)const__16);
      allVar.bindRoot(new prefs$all());
      Var createVar = const__17;
      createVar.setMeta((IPersistentMap)const__20);
      createVar.bindRoot(new prefs$create_BANG_());
      Var showVar = const__21;
      showVar.setMeta((IPersistentMap)const__24);
      showVar.bindRoot(new prefs$show());
      Var updateVar = const__25;
      updateVar.setMeta((IPersistentMap)const__28);
      updateVar.bindRoot(new prefs$update_BANG_());
      Var destroyVar = const__29;
      destroyVar.setMeta((IPersistentMap)const__32);
      destroyVar.bindRoot(new prefs$destroy_BANG_());
      Var createSearchAppPrefVar = const__33;
      createSearchAppPrefVar.setMeta((IPersistentMap)const__35);
      // Copies create!'s current root, so the alias shares that function object, and rebinding
      // create! later leaves the alias unchanged. These five alias bindings must stay after the
      // five bindRoot calls above, or they would capture the roots those vars held before.
      createSearchAppPrefVar.bindRoot(const__17.getRawRoot());
      Var allSearchAppPrefsVar = const__36;
      allSearchAppPrefsVar.setMeta((IPersistentMap)const__38);
      allSearchAppPrefsVar.bindRoot(const__13.getRawRoot());
      Var showSearchAppPrefVar = const__39;
      showSearchAppPrefVar.setMeta((IPersistentMap)const__41);
      showSearchAppPrefVar.bindRoot(const__21.getRawRoot());
      Var updateSearchAppPrefVar = const__42;
      updateSearchAppPrefVar.setMeta((IPersistentMap)const__44);
      updateSearchAppPrefVar.bindRoot(const__25.getRawRoot());
      Var destroySearchAppPrefVar = const__45;
      destroySearchAppPrefVar.setMeta((IPersistentMap)const__47);
      destroySearchAppPrefVar.bindRoot(const__29.getRawRoot());
   }

   /**
    * Fills every const__ field that load reads. RT.var interns each var in its namespace and
    * leaves it unbound until load binds it.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.prefs");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "view");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 7;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "m"))));
      const__11 = (Keyword)RT.keyword((String)null, "private");
      const__12 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 7, const__9, RT.list(RT.vector(Symbol.intern((String)null, "m"))));
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "all");
      const__14 = 10;
      const__15 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), Symbol.intern((String)null, "request")));
      const__16 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 10, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), Symbol.intern((String)null, "request"))));
      const__17 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "create!");
      const__18 = 13;
      // The arglist records that create! takes one map, binding db from :db and data from :body.
      const__19 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"))));
      const__20 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 13, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(Symbol.intern((String)null, "data"), RT.keyword((String)null, "body")))));
      const__21 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "show");
      const__22 = 17;
      // show, and destroy! further down, take id from the :id key inside :route-params.
      const__23 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params"))));
      const__24 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 17, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params")))));
      const__25 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "update!");
      const__26 = 21;
      // update! binds both id from :route-params and data from :body.
      const__27 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params"), Symbol.intern((String)null, "data"), RT.keyword((String)null, "body"))));
      const__28 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 21, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params"), Symbol.intern((String)null, "data"), RT.keyword((String)null, "body")))));
      const__29 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "destroy!");
      const__30 = 25;
      const__31 = RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params"))));
      const__32 = (AFn)RT.map(const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 25, const__9, RT.list(RT.vector(RT.map(Symbol.intern((String)null, "db"), RT.keyword((String)null, "db")), RT.map(RT.map(Symbol.intern((String)null, "id"), RT.keyword((String)null, "id")), RT.keyword((String)null, "route-params")))));
      const__33 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "create-search-app-pref!");
      const__34 = 29;
      const__35 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 29);
      const__36 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "all-search-app-prefs");
      const__37 = 31;
      const__38 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 31);
      const__39 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "show-search-app-pref");
      const__40 = 33;
      const__41 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 33);
      const__42 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "update-search-app-pref!");
      const__43 = 35;
      const__44 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 35);
      const__45 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.prefs", "destroy-search-app-pref!");
      const__46 = 37;
      const__47 = (AFn)RT.map(const__4, "com/ixsadex/apollo_admin/controllers/prefs.clj", const__5, 1, const__7, 37);
   }

   static {
      try {
         __init0();
         // Looks up this class by name while it is still initializing on this thread, to get its
         // class loader. pushNSandLoader pushes thread bindings for the current namespace and that
         // loader, which in-ns inside load relies on.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.prefs__init").getClassLoader());

         try {
        	 load();
         } finally {
        	 // Pops the bindings pushed above even when load throws, so the caller's current
        	 // namespace comes back.
        	 Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         // The JVM wraps any failure here that is not an Error in ExceptionInInitializerError, and
         // the class then cannot be used.
         throw rethrow(thrown);
      }
   }

   /**
    * Casts x to the erased type parameter T, so x is thrown unchanged while callers infer T as
    * RuntimeException and need not declare checked exceptions. It never returns. The
    * RuntimeException return type only lets callers write throw rethrow(...).
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T)x;
   }
}
