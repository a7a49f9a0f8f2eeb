/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.setup when the class is initialized.
 * __init0 first fills the static constants with Vars, symbols and metadata maps. The static block
 * then pushes namespace and class-loader bindings and calls load. load switches to the namespace
 * and, in order, attaches each metadata map to its Var and binds the Var's root, usually to a
 * function object and, for startup-lock-path, to a string. The constants are written by __init0
 * and then read by load, so __init0 must finish before load runs.
 */
package com.ixsadex.apollo_admin;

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
 * Namespace loader class for com.ixsadex.apollo-admin.setup; loading the class runs the static
 * block, which interns every Var, symbol and metadata map, then defines the namespace's functions
 * and macro.
 */
public class setup__init {
    /**
     * These slots are filled by __init0. The Var ones are clojure.core/in-ns and the namespace's
     * definitions, and the AFn maps are the metadata attached in load. The Object and Keyword ones
     * hold the same keys and values that appear inside those maps.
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
    public static AFn const__14;
    public static Var const__15;
    public static Object const__16;
    public static Object const__17;
    public static AFn const__18;
    public static Var const__19;
    public static Object const__20;
    public static Object const__21;
    public static AFn const__22;
    public static Var const__23;
    public static Object const__24;
    public static Object const__25;
    public static Keyword const__26;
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


    static {
      try {
        __init0();
        // Pushes thread bindings for the current namespace and the compiler's class loader, taken
        // from this class, so definitions made in load resolve against them. This push must be
        // matched by the pop in the finally block.
        clojure.lang.Compiler.pushNSandLoader(Class.forName(
        "com.ixsadex.apollo_admin.setup__init")
        .getClassLoader());
        try {
              load();        
        }
        finally {
              // Runs in finally, so the binding frame pushed above is popped even when load
              // throws, and the thread's bindings are left as they were.
              Var.popThreadBindings();
        }
      } catch (Throwable undeclared$) {
        // Any Throwable, checked or not, leaves the initializer through rethrow$ as the same
        // object, without being wrapped in a RuntimeException first.
        throw rethrow$(undeclared$);
      }
    }
    public setup__init() {
    }
    /**
     * Reads only constants that __init0 sets; calling it before __init0 would dereference null
     * Vars.
     */
    public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
((IFn)(new setup$loading__4958__auto__())).invoke();
// The transaction branch is skipped only when the namespace symbol equals clojure.core. Here
// const__1 names com.ixsadex.apollo-admin.setup, so the callable always runs inside
// LockingTransaction.runInTransaction.
if (!((Symbol)(Object)const__1).equals(const__2)) LockingTransaction.runInTransaction((Callable)(new setup$fn__4585()));else {
}
{
// Metadata is set before bindRoot, so the Var already carries its :file, :line and :arglists
// ([db]) by the time it holds a value.
Var getInitMetaVarLocal = const__3;
getInitMetaVarLocal.setMeta((IPersistentMap)const__11);
getInitMetaVarLocal.bindRoot(new setup$get_init_meta());}
{
Var startupLockPathVarLocal = const__12;
startupLockPathVarLocal.setMeta((IPersistentMap)const__14);
// Unlike the other definitions, startup-lock-path is bound to a constant string, not to a function
// object.
startupLockPathVarLocal.bindRoot("/proxy-startup-lock");}
{
Var withGlobalLockStarVarLocal = const__15;
withGlobalLockStarVarLocal.setMeta((IPersistentMap)const__18);
withGlobalLockStarVarLocal.bindRoot(new setup$with_global_lock_STAR_());}
{
Var withGlobalLockVarLocal = const__19;
withGlobalLockVarLocal.setMeta((IPersistentMap)const__22);
withGlobalLockVarLocal.bindRoot(new setup$with_global_lock());}
((Var)const__19).setMacro();
Var withGlobalLockVar2=const__19;
{
// The metadata in const__27 includes :private true, so do-setup! is not public. setup! below takes
// the same [db opts] arglist.
Var doSetupVarLocal = const__23;
doSetupVarLocal.setMeta((IPersistentMap)const__27);
doSetupVarLocal.bindRoot(new setup$do_setup_BANG_());}
{
Var setupVarLocal = const__28;
setupVarLocal.setMeta((IPersistentMap)const__31);
setupVarLocal.bindRoot(new setup$setup_BANG_());}
{
// do-auto-init! is also marked :private through const__35, and it takes only [db].
Var doAutoInitVarLocal = const__32;
doAutoInitVarLocal.setMeta((IPersistentMap)const__35);
doAutoInitVarLocal.bindRoot(new setup$do_auto_init_BANG_());}
{
// The arglist of auto-init! destructures a single map argument, binding db from its :db key and
// binding the whole map as context.
Var autoInitVarLocal = const__36;
autoInitVarLocal.setMeta((IPersistentMap)const__39);
autoInitVarLocal.bindRoot(new setup$auto_init_BANG_());}
    }
    /**
     * Builds every constant with RT.var, RT.keyword, Symbol.intern and RT.map. RT.var interns the
     * Var in its namespace if it is absent, so load can bind roots without any earlier definition.
     */
    public static void __init0() {
      const__0 = (Var)RT.var("clojure.core","in-ns");
const__1 = (AFn)(Symbol.intern(null, "com.ixsadex.apollo-admin.setup"));
const__2 = (AFn)(Symbol.intern(null, "clojure.core"));
const__3 = (Var)RT.var("com.ixsadex.apollo-admin.setup","get-init-meta");
const__4 = (Keyword)RT.keyword(null, "file");
const__5 = (Keyword)RT.keyword(null, "column");
const__6 = 1;
const__7 = (Keyword)RT.keyword(null, "line");
const__8 = 20;
const__9 = (Keyword)RT.keyword(null, "arglists");
const__10 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db")}))}))));
// Each metadata map holds :file with the classpath-relative source path, :column 1, the :line
// where the definition starts, and :arglists as a list of argument vectors.
const__11 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),20,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db")}))}))))}));
const__12 = (Var)RT.var("com.ixsadex.apollo-admin.setup","startup-lock-path");
const__13 = 25;
const__14 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),25}));
const__15 = (Var)RT.var("com.ixsadex.apollo-admin.setup","with-global-lock*");
const__16 = 27;
const__17 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "client"),Symbol.intern(null, "lock-path"),Symbol.intern(null, "timeout"),Symbol.intern(null, "timeout-unit"),Symbol.intern(null, "f")}))}))));
const__18 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),27,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "client"),Symbol.intern(null, "lock-path"),Symbol.intern(null, "timeout"),Symbol.intern(null, "timeout-unit"),Symbol.intern(null, "f")}))}))))}));
const__19 = (Var)RT.var("com.ixsadex.apollo-admin.setup","with-global-lock");
const__20 = 49;
const__21 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "client"),Symbol.intern(null, "lock-path"),Symbol.intern(null, "timeout"),Symbol.intern(null, "timeout-unit"),Symbol.intern(null, "&"),Symbol.intern(null, "body")}))}))));
const__22 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),49,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "client"),Symbol.intern(null, "lock-path"),Symbol.intern(null, "timeout"),Symbol.intern(null, "timeout-unit"),Symbol.intern(null, "&"),Symbol.intern(null, "body")}))}))))}));
const__23 = (Var)RT.var("com.ixsadex.apollo-admin.setup","do-setup!");
const__24 = 53;
const__25 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db"),Symbol.intern(null, "opts")}))}))));
const__26 = (Keyword)RT.keyword(null, "private");
// This map and const__35 are the only ones that carry :private true.
const__27 = (AFn)(RT.map(new Object[]{RT.keyword(null, "private"),Boolean.TRUE,RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),53,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db"),Symbol.intern(null, "opts")}))}))))}));
const__28 = (Var)RT.var("com.ixsadex.apollo-admin.setup","setup!");
const__29 = 170;
const__30 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db"),Symbol.intern(null, "opts")}))}))));
const__31 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),170,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db"),Symbol.intern(null, "opts")}))}))))}));
const__32 = (Var)RT.var("com.ixsadex.apollo-admin.setup","do-auto-init!");
const__33 = 174;
const__34 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db")}))}))));
const__35 = (AFn)(RT.map(new Object[]{RT.keyword(null, "private"),Boolean.TRUE,RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),174,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{Symbol.intern(null, "db")}))}))))}));
const__36 = (Var)RT.var("com.ixsadex.apollo-admin.setup","auto-init!");
const__37 = 182;
const__38 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{(RT.map(new Object[]{Symbol.intern(null, "db"),RT.keyword(null, "db"),RT.keyword(null, "as"),Symbol.intern(null, "context")}))}))}))));
const__39 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/setup.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),182,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{(RT.map(new Object[]{Symbol.intern(null, "db"),RT.keyword(null, "db"),RT.keyword(null, "as"),Symbol.intern(null, "context")}))}))}))))}));
    }
    /**
     * The cast to the type parameter T is unchecked and erased, so the throw compiles without a
     * throws clause for checked exceptions, and the caller's own throw is never reached. The
     * declared RuntimeException return type lets callers write throw rethrow$(t).
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t$) throws T {throw (T) t$;}
}
