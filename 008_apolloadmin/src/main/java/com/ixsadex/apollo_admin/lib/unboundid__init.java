/*
 * Makes a Clojure namespace of LDAP helpers usable when this class is initialized. The static
 * block fills every const__ field through __init0, then runs load under pushed thread bindings,
 * which it pops even if loading fails. load switches into the namespace and runs its loading
 * function. It then gives each public var a metadata map (source file, line, column 1, arglists)
 * and a root value: a function object for most vars, a SearchScope constant for two. __init0 must
 * finish first because load reads every field it assigns.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFn;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.SearchScope;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Loads the Clojure namespace com.ixsadex.apollo-admin.lib.unboundid, which wraps the UnboundID
 * LDAP SDK. Static initialization builds the constants first, then binds each public var of the
 * namespace to its function object or value. Loading this class is what makes those vars callable
 * from other namespaces.
 */
public class unboundid__init {
   /**
    * const__0 to const__2 drive the namespace switch in load: the in-ns var, the symbol of the
    * namespace being loaded, and the clojure.core symbol it is compared with.
    */
   public static Var const__0;
   public static AFn const__1;
   public static AFn const__2;
   public static Var const__3;
   /**
    * const__4, const__5, const__7 and const__9 hold the :file, :column, :line and :arglists
    * keywords.
    */
   public static Keyword const__4;
   public static Keyword const__5;
   /**
    * const__6 is the column value 1, shared by every metadata map built in __init0.
    */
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
   public static AFn const__23;
   public static Var const__24;
   public static Object const__25;
   public static Object const__26;
   public static AFn const__27;
   public static Var const__28;
   public static Object const__29;
   public static Object const__30;
   public static AFn const__31;
   public static Var const__32;
   public static Object const__33;
   public static Object const__34;
   public static AFn const__35;
   public static Var const__36;
   public static Object const__37;
   public static Object const__38;
   public static AFn const__39;
   public static Var const__40;
   public static Object const__41;
   public static Object const__42;
   public static AFn const__43;
   public static Var const__44;
   public static Object const__45;
   public static Object const__46;
   public static AFn const__47;
   /**
    * The search-sub-scope and search-one-scope runs have three fields each and no arglists,
    * because load binds these vars to values rather than functions.
    */
   public static Var const__48;
   public static Object const__49;
   public static AFn const__50;
   public static Var const__51;
   public static Object const__52;
   public static AFn const__53;
   public static Var const__54;
   public static Object const__55;
   public static Object const__56;
   public static AFn const__57;
   public static Var const__58;
   public static Object const__59;
   public static Object const__60;
   public static AFn const__61;
   public static Var const__62;
   public static Object const__63;
   public static Object const__64;
   public static AFn const__65;
   public static Var const__66;
   public static Object const__67;
   public static Object const__68;
   public static AFn const__69;
   public static Var const__70;
   public static Object const__71;
   public static Object const__72;
   public static AFn const__73;
   public static Var const__74;
   public static Object const__75;
   public static Object const__76;
   public static AFn const__77;
   public static Var const__78;
   public static Object const__79;
   public static Object const__80;
   public static AFn const__81;
   public static Var const__82;
   public static Object const__83;
   public static Object const__84;
   public static AFn const__85;
   public static Var const__86;
   public static Object const__87;
   public static Object const__88;
   public static AFn const__89;
   public static Var const__90;
   public static Object const__91;
   public static Object const__92;
   /**
    * const__93 is the last metadata map, the one for get-user-group-names; load applies it in its
    * final step.
    */
   public static AFn const__93;

   /**
    * Callable only after __init0 has run, because every field read here is null until then. The
    * steps are in order: namespace switch, loading function, optional transaction, then the var
    * bindings.
    */
   public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
      ((IFn)(new unboundid$loading__4958__auto__())).invoke();
      // Symbol.equals compares both namespace and name, and const__1 and const__2 have different
      // names, so this branch is taken on every load. The cast through Object turns the AFn-typed
      // field back into a Symbol.
      if(!((Symbol)(Object)const__1).equals(const__2)) {
         // unboundid$fn__575 runs inside an STM transaction, so any ref changes it makes commit
         // together, and the whole function may be retried if another transaction conflicts.
         LockingTransaction.runInTransaction((Callable)(new unboundid$fn__575()));
      }

      const__3.setMeta((IPersistentMap)const__11);
      // One function instance is created per var, here and below. It becomes the root shared by
      // every thread that has no binding of its own.
      const__3.bindRoot(new unboundid$new_connection_pool());
      const__12.setMeta((IPersistentMap)const__15);
      const__12.bindRoot(new unboundid$create_ssl_connection());
      const__16.setMeta((IPersistentMap)const__19);
      const__16.bindRoot(new unboundid$create_connection());
      const__20.setMeta((IPersistentMap)const__23);
      const__20.bindRoot(new unboundid$connect_BANG_());
      const__24.setMeta((IPersistentMap)const__27);
      // The metadata map used here, const__27, carries the :pre conditions of bind! on its
      // arglists vector. That map only records them; setting it checks nothing.
      const__24.bindRoot(new unboundid$bind_BANG_());
      const__28.setMeta((IPersistentMap)const__31);
      const__28.bindRoot(new unboundid$close_BANG_());
      const__32.setMeta((IPersistentMap)const__35);
      const__32.bindRoot(new unboundid$create_and_bind_ssl_connection_BANG_());
      const__36.setMeta((IPersistentMap)const__39);
      const__36.bindRoot(new unboundid$get_search_entries());
      const__40.setMeta((IPersistentMap)const__43);
      const__40.bindRoot(new unboundid$search());
      const__44.setMeta((IPersistentMap)const__47);
      const__44.bindRoot(new unboundid$search_one());
      const__48.setMeta((IPersistentMap)const__50);
      // search-sub-scope is bound to the SearchScope.SUB constant itself, not a function, so it is
      // meant to be passed as the scope argument listed in the arglists of search, search-one and
      // search-request.
      const__48.bindRoot(SearchScope.SUB);
      const__51.setMeta((IPersistentMap)const__53);
      // search-one-scope gets SearchScope.ONE in the same way; calling either scope var as a
      // function would fail, since neither constant is an IFn.
      const__51.bindRoot(SearchScope.ONE);
      const__54.setMeta((IPersistentMap)const__57);
      // eq-filter, and-filter, or-filter and new-filter are bound one after another. Their
      // arglists show one pair, any number of values, and a single str argument.
      const__54.bindRoot(new unboundid$eq_filter());
      const__58.setMeta((IPersistentMap)const__61);
      const__58.bindRoot(new unboundid$and_filter());
      const__62.setMeta((IPersistentMap)const__65);
      const__62.bindRoot(new unboundid$or_filter());
      const__66.setMeta((IPersistentMap)const__69);
      const__66.bindRoot(new unboundid$new_filter());
      const__70.setMeta((IPersistentMap)const__73);
      const__70.bindRoot(new unboundid$encode());
      const__74.setMeta((IPersistentMap)const__77);
      const__74.bindRoot(new unboundid$encodef());
      const__78.setMeta((IPersistentMap)const__81);
      const__78.bindRoot(new unboundid$search_request());
      const__82.setMeta((IPersistentMap)const__85);
      const__82.bindRoot(new unboundid$find_entry_by_attr_val());
      const__86.setMeta((IPersistentMap)const__89);
      const__86.bindRoot(new unboundid$find_dn_by_attr_val());
      const__90.setMeta((IPersistentMap)const__93);
      // This is the last binding. When load returns, every var listed in __init0 has both metadata
      // and a root, and the static block then pops its bindings.
      const__90.bindRoot(new unboundid$get_user_group_names());
   }

   static {
      // A single try covers __init0 as well as load, so any throwable raised while filling the
      // fields or binding the vars leaves through rethrow.
      try {
         // Must come before load, which dereferences the fields assigned here; running it second
         // would hit null on the first line of load.
         __init0();
         // Looking up this class by name from inside its own static initializer returns the class
         // without running initialization again, because the same thread is already initializing
         // it. That lookup is only used here to get its class loader.
         Class<?> initClass = Class.forName("com.ixsadex.apollo_admin.lib.unboundid__init");
         // Pushes thread bindings, including *ns* and the class loader used for further loading.
         // That lets the in-ns call in load set *ns*, which could not be changed without a thread
         // binding.
         Compiler.pushNSandLoader(initClass.getClassLoader());
         try {
            load();
         } finally {
            // Pops exactly the frame pushed above, in a finally block, so the initializing
            // thread's bindings are restored even when load throws. Without it, *ns* and the
            // loader would stay bound on that thread.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         // rethrow always throws and never returns. Writing throw in front of it only satisfies
         // Java's flow rules for the static block.
         throw rethrow(thrown);
      }
   }

   /**
    * Only assigns fields. RT.var interns each var, creating the namespace if needed, so all vars
    * exist once this returns but stay unbound until load.
    */
   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      // Symbol.intern with a null namespace gives an unqualified symbol. It is stored as AFn,
      // which Symbol extends, and load casts it back to compare it.
      const__1 = (AFn)(Object)(Symbol.intern((String)null, "com.ixsadex.apollo-admin.lib.unboundid"));
      const__2 = (AFn)(Object)(Symbol.intern((String)null, "clojure.core"));
      const__3 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "new-connection-pool");
      // RT.keyword returns interned keywords, so the fresh RT.keyword calls inside each metadata
      // map yield the same instances as these fields.
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = Integer.valueOf(25);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      // The arglists list holds a single vector, meaning a single arity. RT.map below takes
      // alternating keys and values, and its :arglists entry is a new list equal in value to this
      // one.
      const__10 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "connection"), Symbol.intern((String)null, "num-connections")})}));
      const__11 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__8, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "connection"), Symbol.intern((String)null, "num-connections")})}))}));
      const__12 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-ssl-connection");
      const__13 = Integer.valueOf(39);
      // An arglists list holding one empty vector records a function that takes no arguments, here
      // create-ssl-connection.
      const__14 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
      const__15 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__13, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))}));
      const__16 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-connection");
      const__17 = Integer.valueOf(44);
      const__18 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "ssl?")})}));
      const__19 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__17, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "ssl?")})}))}));
      const__20 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "connect!");
      const__21 = Integer.valueOf(49);
      const__22 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "host"), Symbol.intern((String)null, "port")})}));
      const__23 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__21, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "host"), Symbol.intern((String)null, "port")})}))}));
      const__24 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "bind!");
      const__25 = Integer.valueOf(53);
      // The bind! parameter vector carries {:pre [(not (str/blank? username)) (not (str/blank?
      // password))]} as metadata. Each nested form also gets its own :line and :column, 54 or 55
      // and columns 10 and 15.
      const__26 = PersistentList.create(Arrays.asList(new Object[]{
         ((IObj)RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "password")}))
            .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "pre"), RT.vector(new Object[]{
               ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "not"),
                  ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern("str", "blank?"), Symbol.intern((String)null, "username")})))
                     .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(54), RT.keyword((String)null, "column"), Integer.valueOf(15)}))})))
                  .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(54), RT.keyword((String)null, "column"), Integer.valueOf(10)})),
               ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "not"),
                  ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern("str", "blank?"), Symbol.intern((String)null, "password")})))
                     .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(55), RT.keyword((String)null, "column"), Integer.valueOf(15)}))})))
                  .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(55), RT.keyword((String)null, "column"), Integer.valueOf(10)}))
            })}))}));
      // The bind! metadata map repeats the :pre-annotated vector built for const__26 inside its
      // :arglists entry rather than reusing that field.
      const__27 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__25, RT.keyword((String)null, "arglists"),
         PersistentList.create(Arrays.asList(new Object[]{
            ((IObj)RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "password")}))
               .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "pre"), RT.vector(new Object[]{
                  ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "not"),
                     ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern("str", "blank?"), Symbol.intern((String)null, "username")})))
                        .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(54), RT.keyword((String)null, "column"), Integer.valueOf(15)}))})))
                     .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(54), RT.keyword((String)null, "column"), Integer.valueOf(10)})),
                  ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern((String)null, "not"),
                     ((IObj)PersistentList.create(Arrays.asList(new Object[]{Symbol.intern("str", "blank?"), Symbol.intern((String)null, "password")})))
                        .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(55), RT.keyword((String)null, "column"), Integer.valueOf(15)}))})))
                     .withMeta((IPersistentMap)RT.map(new Object[]{RT.keyword((String)null, "line"), Integer.valueOf(55), RT.keyword((String)null, "column"), Integer.valueOf(10)}))
               })}))}))}));
      const__28 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "close!");
      const__29 = Integer.valueOf(59);
      const__30 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn")})}));
      const__31 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__29, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn")})}))}));
      const__32 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-and-bind-ssl-connection!");
      const__33 = Integer.valueOf(63);
      const__34 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "host"), Symbol.intern((String)null, "port"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "password")})}));
      const__35 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__33, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "host"), Symbol.intern((String)null, "port"), Symbol.intern((String)null, "username"), Symbol.intern((String)null, "password")})}))}));
      const__36 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "get-search-entries");
      const__37 = Integer.valueOf(69);
      const__38 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "search-result")})}));
      const__39 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__37, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "search-result")})}))}));
      const__40 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search");
      const__41 = Integer.valueOf(72);
      // The & symbol marks a rest parameter. search takes conn, search-dn, scope and filter, then
      // gathers any number of further arguments, zero included, into attrs; search-one below has
      // the same shape.
      const__42 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "attrs")})}));
      const__43 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__41, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "attrs")})}))}));
      const__44 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-one");
      const__45 = Integer.valueOf(75);
      const__46 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "attrs")})}));
      const__47 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__45, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "attrs")})}))}));
      const__48 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-sub-scope");
      const__49 = Integer.valueOf(81);
      // This map has no :arglists key, unlike the function vars, because the var it describes
      // holds a SearchScope value.
      const__50 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__49}));
      const__51 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-one-scope");
      const__52 = Integer.valueOf(82);
      const__53 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__52}));
      const__54 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "eq-filter");
      const__55 = Integer.valueOf(85);
      const__56 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "attr"), Symbol.intern((String)null, "val")})}));
      const__57 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__55, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "attr"), Symbol.intern((String)null, "val")})}))}));
      const__58 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "and-filter");
      const__59 = Integer.valueOf(88);
      // [& vals] records that and-filter accepts any number of values, zero included; or-filter
      // below records the same.
      const__60 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}));
      const__61 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__59, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}))}));
      const__62 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "or-filter");
      const__63 = Integer.valueOf(91);
      const__64 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}));
      const__65 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__63, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}))}));
      const__66 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "new-filter");
      const__67 = Integer.valueOf(94);
      const__68 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "str")})}));
      const__69 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__67, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "str")})}))}));
      const__70 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "encode");
      const__71 = Integer.valueOf(97);
      const__72 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "val")})}));
      const__73 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__71, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "val")})}))}));
      const__74 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "encodef");
      const__75 = Integer.valueOf(101);
      // encodef records a tpl parameter followed by any number of vals collected by &.
      const__76 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "tpl"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}));
      const__77 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__75, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "tpl"), Symbol.intern((String)null, "&"), Symbol.intern((String)null, "vals")})}))}));
      const__78 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "search-request");
      const__79 = Integer.valueOf(104);
      const__80 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "attrs")})}));
      const__81 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__79, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "search-dn"), Symbol.intern((String)null, "scope"), Symbol.intern((String)null, "filter"), Symbol.intern((String)null, "attrs")})}))}));
      const__82 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "find-entry-by-attr-val");
      const__83 = Integer.valueOf(234);
      const__84 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "base-dn"), Symbol.intern((String)null, "filter")})}));
      const__85 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__83, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "base-dn"), Symbol.intern((String)null, "filter")})}))}));
      const__86 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "find-dn-by-attr-val");
      const__87 = Integer.valueOf(237);
      // find-dn-by-attr-val records only [& args], so its metadata gives no parameter names or
      // count.
      const__88 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "args")})}));
      const__89 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__87, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "&"), Symbol.intern((String)null, "args")})}))}));
      const__90 = (Var)RT.var("com.ixsadex.apollo-admin.lib.unboundid", "get-user-group-names");
      const__91 = Integer.valueOf(241);
      // get-user-group-names records four parameters: conn, group-search-base, group-filter and
      // group-attr.
      const__92 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "group-search-base"), Symbol.intern((String)null, "group-filter"), Symbol.intern((String)null, "group-attr")})}));
      const__93 = (AFn)(RT.map(new Object[]{RT.keyword((String)null, "file"), "com/ixsadex/apollo_admin/lib/unboundid.clj", RT.keyword((String)null, "column"), const__6, RT.keyword((String)null, "line"), const__91, RT.keyword((String)null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)null, "conn"), Symbol.intern((String)null, "group-search-base"), Symbol.intern((String)null, "group-filter"), Symbol.intern((String)null, "group-attr")})}))}));
   }

   // Rethrows any throwable unchecked, so checked exceptions pass out of the static initializer unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so it never throws ClassCastException, and the
      // original throwable leaves as is. At the call site T is inferred as RuntimeException, so
      // the static block needs no throws clause. The JVM then wraps any non-Error in
      // ExceptionInInitializerError and marks the class as failed.
      throw (T) thrown;
   }
}
