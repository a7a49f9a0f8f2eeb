/*
 * Loads the namespace com.ixsadex.apollo-admin.version on class initialization. __init0 fills the
 * constants, the static block pushes namespace and loader bindings, and load switches namespace
 * before defining version-string, a no-argument function whose doc string and other metadata are
 * held in const__13. Before that definition, load also calls
 * clojure.tools.namespace.repl/disable-reload!, which marks this namespace so that library's
 * refresh does not reload it.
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
 * Namespace loader class for com.ixsadex.apollo-admin.version; static initialization defines
 * version-string once the namespace is set up.
 */
public class version__init {
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    public static Var const__3;
    public static Var const__4;
    public static Keyword const__5;
    public static Keyword const__6;
    public static Object const__7;
    public static Keyword const__8;
    public static Object const__9;
    public static Keyword const__10;
    public static Object const__11;
    public static Keyword const__12;
    public static AFn const__13;


    static {
      // A static initializer cannot declare checked exceptions, so any failure from __init0 or
      // load leaves through rethrow$ unchanged.
      try {
        __init0();
        clojure.lang.Compiler.pushNSandLoader(Class.forName(
        "com.ixsadex.apollo_admin.version__init")
        .getClassLoader());
        try {
              load();        
        }
        finally {
              // Popped in finally, so a failing load still leaves the thread's binding stack
              // balanced.
              Var.popThreadBindings();
        }
      } catch (Throwable undeclared$) {
        throw rethrow$(undeclared$);
      }
    }
    public version__init() {
    }
    public static void load() throws Exception {
      ((IFn)const__0.getRawRoot()).invoke(const__1);
((IFn)(new version$loading__4958__auto__())).invoke();
// const__1 names the version namespace, never clojure.core, so the transaction always runs.
if (!((Symbol)(Object)const__1).equals(const__2)) LockingTransaction.runInTransaction((Callable)(new version$fn__4574()));else {
}
((IFn)const__3.getRawRoot()).invoke();
{
// Metadata is attached before the root is bound, giving version-string an empty arglist and its
// doc string.
Var versionStringVarLocal = const__4;
versionStringVarLocal.setMeta((IPersistentMap)const__13);
versionStringVarLocal.bindRoot(new version$version_string());}
    }
    public static void __init0() {
      const__0 = (Var)RT.var("clojure.core","in-ns");
const__1 = (AFn)(Symbol.intern(null, "com.ixsadex.apollo-admin.version"));
const__2 = (AFn)(Symbol.intern(null, "clojure.core"));
// RT.var interns this Var even when clojure.tools.namespace.repl is not loaded. load only succeeds
// if the Var's root holds a function by the time it is invoked.
const__3 = (Var)RT.var("clojure.tools.namespace.repl","disable-reload!");
const__4 = (Var)RT.var("com.ixsadex.apollo-admin.version","version-string");
const__5 = (Keyword)RT.keyword(null, "file");
const__6 = (Keyword)RT.keyword(null, "column");
const__7 = 1;
const__8 = (Keyword)RT.keyword(null, "line");
const__9 = 7;
const__10 = (Keyword)RT.keyword(null, "arglists");
const__11 = (PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{}))}))));
const__12 = (Keyword)RT.keyword(null, "doc");
const__13 = (AFn)(RT.map(new Object[]{RT.keyword(null, "file"),"com/ixsadex/apollo_admin/version.clj",RT.keyword(null, "column"),1,RT.keyword(null, "line"),7,RT.keyword(null, "arglists"),(PersistentList.create(Arrays.asList((new Object[]{(RT.vector(new Object[]{}))})))),RT.keyword(null, "doc"),"Get the current version of this application.\n  If we are running without an assembled jar (i.e. lein ring server), this will always return 'local'. "}));
    }
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t$) throws T {throw (T) t$;}
}
