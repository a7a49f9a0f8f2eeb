/*
 * Sets up the Clojure namespace of authentication middleware. The static initializer fills the
 * const__ fields through __init0 and then runs load(). __init0 must come first because load reads
 * the symbols, vars and metadata maps stored there. load enters the namespace, invokes two
 * function objects, and then gives each var its metadata followed by a new function instance as
 * its root value. A throwable from any step leaves the static initializer, so the class fails to
 * initialize.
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
 * Loading this class defines the Clojure namespace com.ixsadex.apollo-admin.middleware.authc
 * and binds its four vars. The static fields hold the symbols, vars and metadata maps that load()
 * uses.
 */
public class authc__init {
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

   /**
    * Works only through the const__ fields, so calling it before __init0 has filled them fails
    * with a NullPointerException on const__0.
    */
   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new authc$loading__4958__auto__())).invoke();
      // Symbol equality compares names, and this namespace is not named clojure.core, so the
      // transaction runs on every load.
      if(!((Symbol)const__1).equals(const__2)) {
         LockingTransaction.runInTransaction((Callable)(new authc$fn__6924()));
      }

      Var urlRequiresAuthVar = const__3;
      urlRequiresAuthVar.setMeta((IPersistentMap)const__12);
      urlRequiresAuthVar.bindRoot(new authc$url_requires_auth_QMARK_());
      Var wrapSessionAuthDataVar = const__13;
      wrapSessionAuthDataVar.setMeta((IPersistentMap)const__16);
      // const__16 records the arglist [handler {:keys [security] :as context}]: the security entry
      // is taken from the context map, while the whole map stays available as context.
      wrapSessionAuthDataVar.bindRoot(new authc$wrap_session_auth_data());
      Var wrapAuthcHandlingVar = const__17;
      wrapAuthcHandlingVar.setMeta((IPersistentMap)const__20);
      wrapAuthcHandlingVar.bindRoot(new authc$wrap_authc_handling());
      Var wrapAuthcVar = const__21;
      wrapAuthcVar.setMeta((IPersistentMap)const__24);
      wrapAuthcVar.bindRoot(new authc$wrap_authc());
   }

   static {
      try {
         __init0();
         // in-ns inside load can change the current namespace only while *ns* has a thread
         // binding, and this push provides one.
         clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.middleware.authc__init").getClassLoader());

         try {
            load();
         } finally {
            // Runs even when load throws, so the push above is balanced and the loading thread
            // keeps no leftover namespace binding.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * RT.var finds or creates both the namespace and the var. Each var therefore already exists
    * here, before load sets its metadata and root.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.middleware.authc");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authc", "url-requires-auth?");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(19);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "req"))));
      const__11 = (Keyword)RT.keyword((String)null, "private");
      // Keys and values alternate in the array. :private true appears only in this map, so
      // url-requires-auth? is the one private var of the four.
      const__12 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authc.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(19), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "req"))))});
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-session-auth-data");
      const__14 = Integer.valueOf(22);
      const__15 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "security")), RT.keyword((String)null, "as"), Symbol.intern((String)null, "context")}))));
      const__16 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authc.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(22), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), RT.map(new Object[]{RT.keyword((String)null, "keys"), RT.vector(Symbol.intern((String)null, "security")), RT.keyword((String)null, "as"), Symbol.intern((String)null, "context")}))))});
      const__17 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-authc-handling");
      const__18 = Integer.valueOf(48);
      const__19 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))));
      const__20 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authc.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(48), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))))});
      const__21 = (Var)RT.var("com.ixsadex.apollo-admin.middleware.authc", "wrap-authc");
      const__22 = Integer.valueOf(103);
      const__23 = PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))));
      const__24 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/middleware/authc.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(103), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(Symbol.intern((String)null, "handler"), Symbol.intern((String)null, "context"))))});
   }

   /**
    * The cast to T is erased, so the original throwable is thrown unchanged. T is inferred as
    * RuntimeException at the call site, so checked exceptions need no throws clause. The return
    * type lets callers write throw rethrow(...), which makes the catch block end.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
