package com.ixsadex.apollo_admin.services;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;

public class zk_db__init {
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

   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new zk_db$loading__4958__auto__())).invoke();
      // const__1 and const__2 name different namespaces, so this branch is taken on every load and
      // its function runs in an STM transaction.
      if(!const__1.equals(const__2)) {
         LockingTransaction.runInTransaction(new zk_db$fn__6665());
      }

      const__3.setMeta((IPersistentMap)const__12);
      // serialize is private, with arglist [data].
      const__3.bindRoot(new zk_db$serialize());
      const__13.setMeta((IPersistentMap)const__16);
      // deserialize is private, with arglist [bytes].
      const__13.bindRoot(new zk_db$deserialize());
      const__17.setMeta((IPersistentMap)const__20);
      // The arglist [& vals] records mkpath as variadic, collecting all its arguments into vals.
      // For example, a call with three arguments gives vals three items, and a call with none
      // gives nil.
      const__17.bindRoot(new zk_db$mkpath());
      ((IFn)(new zk_db$fn__6674())).invoke();
      const__21.setMeta((IPersistentMap)const__24);
      // create's metadata lacks the :private key, so it stays public. Its arglist is [zk-connect
      // zk-namespace type-node-names].
      const__21.bindRoot(new zk_db$create());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.services.zk-db");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.services.zk-db", "serialize");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(15);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "data")})}));
      // This key appears with true at the head of the three helper maps, const__12, const__16 and
      // const__20.
      const__11 = (Keyword)RT.keyword((String)null, "private");
      const__12 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/zk_db.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(15), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "data")})}))});
      const__13 = (Var)RT.var("com.ixsadex.apollo-admin.services.zk-db", "deserialize");
      const__14 = Integer.valueOf(18);
      const__15 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "bytes")})}));
      const__16 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/zk_db.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(18), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "bytes")})}))});
      const__17 = (Var)RT.var("com.ixsadex.apollo-admin.services.zk-db", "mkpath");
      // const__8, const__14, const__18 and const__22 are the recorded lines of the four vars, and
      // const__10, const__15, const__19 and const__23 their arglists. Each pair is repeated inside
      // the matching metadata map.
      const__18 = Integer.valueOf(21);
      const__19 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}));
      const__20 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/zk_db.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(21), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}))});
      const__21 = (Var)RT.var("com.ixsadex.apollo-admin.services.zk-db", "create");
      const__22 = Integer.valueOf(147);
      // The arglist vector carries metadata {:pre [(set? type-node-names)]}, which records a
      // precondition that type-node-names be a set. The (set? type-node-names) form has its own
      // line and column metadata, with column 10.
      const__23 = PersistentList.create(Arrays.asList(new Object[]{((IObj)RT.vector(new Object[]{Symbol.intern((String)null, "zk-connect"), Symbol.intern((String)null, "zk-namespace"), Symbol.intern((String)null, "type-node-names")})).withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "pre"), RT.vector(new Object[]{((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "set?"), Symbol.intern((String)null, "type-node-names")}))).withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(148), RT.keyword((String)null, "column"), Integer.valueOf(10)}))})}))}));
      // Builds the same arglist with its :pre metadata again, as a separate object from const__23.
      const__24 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/zk_db.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(147), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{((IObj)RT.vector(new Object[]{Symbol.intern((String)null, "zk-connect"), Symbol.intern((String)null, "zk-namespace"), Symbol.intern((String)null, "type-node-names")})).withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "pre"), RT.vector(new Object[]{((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "set?"), Symbol.intern((String)null, "type-node-names")}))).withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(148), RT.keyword((String)null, "column"), Integer.valueOf(10)}))})}))}))});
   }

   static {
      try {
         __init0();
         // Looking up the class by its own name returns this class during its own initialization,
         // so its loader is pushed.
         clojure.lang.Compiler.pushNSandLoader((ClassLoader)Class.forName("com.ixsadex.apollo_admin.services.zk_db__init").getClassLoader());
         try {
            load();
         } finally {
            // Pops the bindings pushed above even when load throws, so the initializing thread
            // does not keep them.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // Errors propagate as they are. The JVM turns anything else into
         // ExceptionInInitializerError, after which the class cannot be used.
         throw rethrow(thrown);
      }

   }

   // Rethrows any throwable unchecked, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the throwable is rethrown unchanged. The declared return
      // type exists only so the caller can write throw rethrow(...).
      throw (T)thrown;
   }
}
