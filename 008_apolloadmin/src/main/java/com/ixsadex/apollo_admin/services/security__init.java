package com.ixsadex.apollo_admin.services;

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

public class security__init {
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
      ((IFn)(new security$loading__4958__auto__())).invoke();
      if(!const__1.equals(const__2)) {
         // The two symbols never match, so this function always runs, inside an STM transaction.
         LockingTransaction.runInTransaction(new security$fn__5798());
      }

      ((IFn)(new security$fn__5801())).invoke();
      const__3.setMeta((IPersistentMap)const__11);
      // The metadata from const__11 records an arglists of one empty vector, meaning create takes
      // no arguments.
      const__3.bindRoot(new security$create());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.services.security");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.services.security", "create");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(63);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
      // This map repeats inline the keys and values also held in const__4 through const__10.
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/security.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(63), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))});
   }

   static {
      try {
         __init0();
         // The class found here is this one, so its own loader is bound for the loading that
         // follows.
         clojure.lang.Compiler.pushNSandLoader((ClassLoader)Class.forName("com.ixsadex.apollo_admin.services.security__init").getClassLoader());
         try {
            load();
         } finally {
            // Runs on both success and failure, balancing the push above.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // Checked and unchecked throwables alike leave the initializer as they are. Errors pass
         // through, and the JVM wraps anything else in ExceptionInInitializerError.
         throw rethrow(thrown);
      }

   }

   // Rethrows any throwable unchecked, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
