/*
 * Defines the create var in the namespace named by const__1 when this class is initialized. The
 * static block fills the constants through __init0, pushes thread bindings for the current
 * namespace and class loader, runs load, and pops those bindings even if load throws. load depends
 * on that order, because in-ns sets the current namespace, and that only works while the namespace
 * has a thread binding.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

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

public class kerberos__init {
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

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new kerberos$loading__4958__auto__())).invoke();
      // Symbols compare by namespace and name, and the namespace symbol is never clojure.core, so
      // this branch is always taken and its function runs inside an STM transaction.
      if(!const__1.equals(const__2)) {
         LockingTransaction.runInTransaction(new kerberos$fn__3308());
      }

      ((IFn)(new kerberos$fn__3312())).invoke();
      // The metadata goes on before the root is bound. Its arglists holds one empty vector, so
      // create is recorded as taking no arguments.
      const__3.setMeta((IPersistentMap)const__11);
      const__3.bindRoot(new kerberos$create());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.services.auth-realms.kerberos");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.kerberos", "create");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(43);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
      // const__4 through const__10 are the same keys and values that this map spells out inline.
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/kerberos.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(43), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))});
   }

   static {
      try {
         __init0();
         // Looking up this class by its own name during its initialization returns the class
         // itself, so its loader is the one bound while loading.
         clojure.lang.Compiler.pushNSandLoader((ClassLoader)Class.forName("com.ixsadex.apollo_admin.services.auth_realms.kerberos__init").getClassLoader());
         try {
            load();
         } finally {
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // An Error passes out as it is. The JVM wraps any other throwable in
         // ExceptionInInitializerError.
         throw rethrow(thrown);
      }

   }

   // Rethrows any throwable unchecked, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
