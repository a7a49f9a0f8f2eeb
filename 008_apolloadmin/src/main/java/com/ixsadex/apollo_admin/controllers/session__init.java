/*
 * Initializes the session namespace when this class loads. The constants are built first, and load
 * runs between a push and a finally-guarded pop of namespace and loader bindings. load switches
 * into the namespace and runs its loading function. It runs a transaction because the namespace is
 * not clojure.core, then gives show, delete and create their metadata and function roots in that
 * order. None of the three metadata maps holds :private, so every var bound here is public. show
 * and delete take a context and a request unchanged, while create destructures both.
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
 * Loads com.ixsadex.apollo-admin.controllers.session and binds the vars show, delete and
 * create.
 */
public class session__init {
   /**
    * Written by __init0 before load reads them, so the order of the two calls in the static block
    * is required.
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

   static {
      try {
         __init0();
         // Pushes bindings that include this class's own loader; they stay in effect for the whole
         // of load and are popped just below.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.controllers.session__init").getClassLoader());

         try {
            load();
         } finally {
            Var.popThreadBindings();
         }

      } catch (Throwable thrown) {
         // Rethrows the original throwable without wrapping it, which makes initialization of this
         // class fail.
         throw rethrow$(thrown);
      }
   }

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new session$loading__4958__auto__())).invoke();

      // The namespace symbol never equals clojure.core, so the transaction runs on each load.
      if (!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)new session$fn__4758());
      }

      Var showVar = const__3;
      // show's metadata lists one arity, context and request, and has no :private key.
      showVar.setMeta((IPersistentMap)const__11);
      showVar.bindRoot(new session$show());
      Var deleteVar = const__12;
      deleteVar.setMeta((IPersistentMap)const__15);
      // delete takes the same two arguments as show, passed whole rather than destructured.
      deleteVar.bindRoot(new session$delete());
      Var createVar = const__16;
      createVar.setMeta((IPersistentMap)const__19);
      // create is bound last; its metadata describes the one arity that destructures both
      // arguments.
      createVar.bindRoot(new session$create());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.controllers.session");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.session", "show");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = 1;
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = 10;
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "context"), Symbol.intern((String)null, "request")})));
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/session.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 10, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "context"), Symbol.intern((String)null, "request")})))});
      const__12 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.session", "delete");
      const__13 = 18;
      const__14 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "context"), Symbol.intern((String)null, "request")})));
      const__15 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/session.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 18, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{Symbol.intern((String)null, "context"), Symbol.intern((String)null, "request")})))});
      const__16 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.session", "create");
      const__17 = 21;
      // :as keeps the whole map bound to context or request alongside the keys pulled out of it,
      // so create can use both the parts and the entire argument. For context the parts are
      // security and db, and for request they are session, body and request-method.
      const__18 = PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "security"), Symbol.intern((String)null, "db")}), RT.keyword((String)null, "as"), Symbol.intern((String)null, "context")}), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "session"), Symbol.intern((String)null, "body"), Symbol.intern((String)null, "request-method")}), RT.keyword((String)null, "as"), Symbol.intern((String)null, "request")})})));
      const__19 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/controllers/session.clj", RT.keyword((String)null, "column"), 1, RT.keyword((String)null, "line"), 21, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[]{RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "security"), Symbol.intern((String)null, "db")}), RT.keyword((String)null, "as"), Symbol.intern((String)null, "context")}), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(new Object[]{Symbol.intern((String)null, "session"), Symbol.intern((String)null, "body"), Symbol.intern((String)null, "request-method")}), RT.keyword((String)null, "as"), Symbol.intern((String)null, "request")})})))});
   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      // Throws whatever it is given, checked or unchecked, without declaring it; the
      // RuntimeException return type only lets callers write throw.
      throw (T)thrown;
   }
}
