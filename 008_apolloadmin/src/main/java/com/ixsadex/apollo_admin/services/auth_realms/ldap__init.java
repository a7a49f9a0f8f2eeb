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

public class ldap__init {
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
   public static Var const__20;
   public static Object const__21;
   public static Object const__22;
   public static Keyword const__23;
   public static AFn const__24;
   public static Var const__25;
   public static Object const__26;
   public static Object const__27;
   public static AFn const__28;

   /**
    * Must run while the current namespace is thread-bound, as the static block arranges: in-ns,
    * taken from the raw root of const__0 so thread-local rebindings are ignored, sets it to
    * const__1 and fails without such a binding.
    */
   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new ldap$loading__4958__auto__())).invoke();
      if(!const__1.equals(const__2)) {
         // The namespace symbol differs from clojure.core by name, so this transaction always
         // runs.
         LockingTransaction.runInTransaction(new ldap$fn__3138());
      }

      const__3.setMeta((IPersistentMap)const__11);
      // get-user-groups is recorded with the arglist [conn config username].
      const__3.bindRoot(new ldap$get_user_groups());
      const__12.setMeta((IPersistentMap)const__15);
      // get-login-dn has the same three-parameter arglist as get-user-groups. It is built
      // separately in const__14 and again inside const__15.
      const__12.bindRoot(new ldap$get_login_dn());
      const__16.setMeta((IPersistentMap)const__19);
      // The arglist is [db username realm-name]: a db where the two functions above take conn and
      // config.
      const__16.bindRoot(new ldap$find_or_create_user_by_username_and_realm());
      const__20.setMeta((IPersistentMap)const__24);
      // const__24 starts with :private true, so bind! is private to its namespace. Its arglist is
      // [conn dn password].
      const__20.bindRoot(new ldap$bind_BANG_());
      ((IFn)(new ldap$fn__3163())).invoke();
      const__25.setMeta((IPersistentMap)const__28);
      // create's arglists is a single empty vector, so it is recorded as taking no arguments.
      const__25.bindRoot(new ldap$create());
   }

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "com.ixsadex.apollo-admin.services.auth-realms.ldap");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "get-user-groups");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(16);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      const__10 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "config"), Symbol.intern((String)null, "username")})}));
      const__11 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/ldap.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(16), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "config"), Symbol.intern((String)null, "username")})}))});
      const__12 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "get-login-dn");
      // const__13, const__17, const__21 and const__26 hold each later var's recorded line, and
      // const__14, const__18, const__22 and const__27 its arglists. They match the values repeated
      // inside the metadata maps that load applies.
      const__13 = Integer.valueOf(34);
      const__14 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "config"), Symbol.intern((String)null, "username")})}));
      const__15 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/ldap.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(34), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "config"), Symbol.intern((String)null, "username")})}))});
      const__16 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "find-or-create-user-by-username-and-realm");
      const__17 = Integer.valueOf(50);
      const__18 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "db"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "realm-name")})}));
      const__19 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/ldap.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(50), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "db"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "realm-name")})}))});
      const__20 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "bind!");
      const__21 = Integer.valueOf(55);
      const__22 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "dn"), Symbol.intern((String)null, "password")})}));
      // Only the bind! map, const__24, uses this :private key, with the value true.
      const__23 = (Keyword)RT.keyword((String)null, "private");
      const__24 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "private"), Boolean.TRUE, RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/ldap.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(55), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "dn"), Symbol.intern((String)null, "password")})}))});
      const__25 = (Var)RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "create");
      const__26 = Integer.valueOf(131);
      const__27 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
      const__28 = (AFn)RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/services/auth_realms/ldap.clj", RT.keyword((String)null, "column"), Integer.valueOf(1), RT.keyword((String)null, "line"), Integer.valueOf(131), RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))});
   }

   static {
      try {
         __init0();
         // Resolving this class by its own name while it initializes yields the class itself, and
         // its loader is pushed together with the namespace binding.
         clojure.lang.Compiler.pushNSandLoader((ClassLoader)Class.forName("com.ixsadex.apollo_admin.services.auth_realms.ldap__init").getClassLoader());
         try {
            load();
         } finally {
            // Popping in finally undoes the pushed bindings even when load throws, so the
            // initializing thread does not keep them.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // An Error passes through unchanged. Any other throwable is wrapped by the JVM in
         // ExceptionInInitializerError, and later uses of the class then fail.
         throw rethrow(thrown);
      }

   }

   // Rethrows any throwable unchecked, without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to the type parameter is erased, so the original throwable is thrown unwrapped.
      // The RuntimeException return type only lets callers write throw rethrow(...), so the
      // compiler sees that the path ends there.
      throw (T)thrown;
   }
}
