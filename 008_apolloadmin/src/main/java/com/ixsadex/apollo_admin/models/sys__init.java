/*
 * Loads a Clojure namespace when the class is initialized. The static block first runs __init0,
 * which resolves every var, symbol, keyword and metadata map into static fields, and then runs
 * load, which reads those fields. load switches into the models.sys namespace and binds seven
 * vars: a schema map, an update schema derived from it, and five function objects, each with its
 * own metadata. Thread bindings pushed before load are popped in a finally block, and any
 * throwable escapes unchecked and unwrapped.
 */
package com.ixsadex.apollo_admin.models;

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

public class sys__init {


  public static Var const__0;


  public static AFn const__1;


  public static AFn const__2;


  public static Var const__3;


  public static Keyword const__4;


  public static Keyword const__5;


  public static Object const__6;


  public static Keyword const__7;


  public static Object const__8;


  public static AFn const__9;


  public static Keyword const__10;


  public static Keyword const__11;


  public static Var const__12;


  public static Keyword const__13;


  public static Var const__14;


  public static Keyword const__15;


  public static Var const__16;


  public static Object const__17;


  public static AFn const__18;


  public static Var const__19;


  public static AFn const__20;


  public static Var const__21;


  public static Object const__22;


  public static Keyword const__23;


  public static Object const__24;


  public static AFn const__25;


  public static Var const__26;


  public static Object const__27;


  public static Object const__28;


  public static AFn const__29;


  public static Var const__30;


  public static Object const__31;


  public static Object const__32;


  public static AFn const__33;


  public static Var const__34;


  public static Object const__35;


  public static Object const__36;


  public static AFn const__37;


  public static Var const__38;


  public static Object const__39;


  public static Object const__40;


  public static AFn const__41;

  /**
   * Every const__ field must already be filled by __init0, so a call before the static block has
   * finished would fail on null casts.
   */
  public static void load() throws Exception {
    ((IFn) const__0.getRawRoot()).invoke(const__1);
    ((IFn) new sys$loading__4958__auto__()).invoke();
    // The namespace symbol is compared with clojure.core; the two differ here, so the transaction
    // branch is the one that runs.
    if (((Symbol) const__1).equals(const__2)) {
    } else {
      // The callable runs inside an STM transaction, so its body may be retried if the transaction
      // conflicts.
      LockingTransaction.runInTransaction((Callable) (new sys$fn__4578()));
    }
    {
      Var sysSchemaVar = const__3;
      sysSchemaVar.setMeta((IPersistentMap) const__9);
      // The schema has four distinct keys, which mapUniqueKeys requires: :id maps to the literal
      // "init-meta", :initialized-at to schema.core/Inst, and both :version and
      // :primary-realm-name to schema.core/Str. The roots are read once here, so rebinding those
      // vars later does not change this map.
      sysSchemaVar.bindRoot(RT.mapUniqueKeys(const__10, "init-meta", const__11,
                                             ((Var) const__12).getRawRoot(), const__13,
                                             ((Var) const__14).getRawRoot(), const__15,
                                             ((Var) const__14).getRawRoot()));
    }
    {
      Var sysUpdateSchemaVar = const__16;
      sysUpdateSchemaVar.setMeta((IPersistentMap) const__18);
      // This must follow the SysSchema binding, because it reads that var's root. select-keys with
      // [:primary-realm-name] gives a one-entry map, {:primary-realm-name Str}, that drops :id,
      // :initialized-at and :version.
      sysUpdateSchemaVar.bindRoot(((IFn) const__19.getRawRoot()).invoke(const__3.getRawRoot(),
                                                                        const__20));
    }
    {
      Var deserializeVar = const__21;
      deserializeVar.setMeta((IPersistentMap) const__25);
      // The metadata set just above declares one arglist, [data], for this function.
      deserializeVar.bindRoot(new sys$deserialize());
    }
    {
      Var getInitMetaVar = const__26;
      getInitMetaVar.setMeta((IPersistentMap) const__29);
      getInitMetaVar.bindRoot(new sys$get_init_meta());
    }
    {
      Var createVar = const__30;
      createVar.setMeta((IPersistentMap) const__33);
      // create! is declared as taking only db, as are get-init-meta and delete!.
      createVar.bindRoot(new sys$create_BANG_());
    }
    {
      Var updateVar = const__34;
      updateVar.setMeta((IPersistentMap) const__37);
      // update! is the only function bound here with two parameters, db and data.
      updateVar.bindRoot(new sys$update_BANG_());
    }
    {
      Var deleteVar = const__38;
      deleteVar.setMeta((IPersistentMap) const__41);
      deleteVar.bindRoot(new sys$delete_BANG_());
    }
  }

  static {
    try {
      __init0();
      // The class looks up its own name to get its class loader, then pushes namespace and loader
      // bindings so that in-ns and the var definitions in load can run.
      clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models.sys__init").getClassLoader());
      try {
        load();
      } finally {
        // Popping in finally keeps the pushed bindings from leaking to the calling thread even if
        // load throws.
        Var.popThreadBindings();
      }
    } catch (Throwable undeclared$) {
      // rethrow$ never returns; the throw keyword only satisfies the compiler's flow checks.
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Fills all static fields in order; load depends on every one of them, so it has to run first.
   */
  public static void __init0() {
    const__0 = (Var) RT.var("clojure.core", "in-ns");
    // The namespace symbol uses hyphens, while the Java package uses underscores.
    const__1 = (AFn) Symbol.intern(null, "com.ixsadex.apollo-admin.models.sys");
    const__2 = (AFn) Symbol.intern(null, "clojure.core");
    const__3 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "SysSchema");
    const__4 = (Keyword) RT.keyword(null, "file");
    const__5 = (Keyword) RT.keyword(null, "column");
    const__6 = 1;
    const__7 = (Keyword) RT.keyword(null, "line");
    const__8 = 11;
    // The metadata map uses the :file, :column and :line keywords from const__4, const__5 and
    // const__7. It records the source path and column 1 for SysSchema.
    const__9 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                            const__7, 11);
    const__10 = (Keyword) RT.keyword(null, "id");
    const__11 = (Keyword) RT.keyword(null, "initialized-at");
    const__12 = (Var) RT.var("schema.core", "Inst");
    const__13 = (Keyword) RT.keyword(null, "version");
    const__14 = (Var) RT.var("schema.core", "Str");
    const__15 = (Keyword) RT.keyword(null, "primary-realm-name");
    const__16 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "SysUpdateSchema");
    const__17 = 17;
    const__18 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 17);
    const__19 = (Var) RT.var("clojure.core", "select-keys");
    // This vector holds the only key that select-keys keeps when it builds SysUpdateSchema.
    const__20 = (AFn) RT.vector(const__15);
    const__21 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "deserialize");
    const__22 = 20;
    const__23 = (Keyword) RT.keyword(null, "arglists");
    const__24 = PersistentList.create(Arrays.asList(new Object[] {RT.vector(Symbol.intern(null,
                                                                                          "data"))}));
    // Besides the position keys, this map adds :arglists as a list holding one vector, ([data]),
    // which means one arity with one parameter.
    const__25 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 20, const__23,
                             PersistentList.create(Arrays.asList(new Object[] {
                                                                               RT.vector(Symbol.intern(null,
                                                                                                       "data"))})));
    const__26 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "get-init-meta");
    const__27 = 23;
    const__28 = PersistentList.create(Arrays.asList(new Object[] {RT.vector(Symbol.intern(null,
                                                                                          "db"))}));
    const__29 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 23, const__23,
                             PersistentList.create(Arrays.asList(new Object[] {
                                                                               RT.vector(Symbol.intern(null,
                                                                                                       "db"))})));
    const__30 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "create!");
    const__31 = 26;
    const__32 = PersistentList.create(Arrays.asList(new Object[] {RT.vector(Symbol.intern(null,
                                                                                          "db"))}));
    const__33 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 26, const__23,
                             PersistentList.create(Arrays.asList(new Object[] {
                                                                               RT.vector(Symbol.intern(null,
                                                                                                       "db"))})));
    const__34 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "update!");
    const__35 = 32;
    const__36 = PersistentList.create(Arrays.asList(new Object[] {RT.vector(Symbol.intern(null,
                                                                                           "db"), Symbol.intern(null,
                                                                                                                "data"))}));
    // The arglists here are ([db data]), one arity with two parameters, unlike the single-db
    // arglists of the other functions.
    const__37 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 32, const__23,
                             PersistentList.create(Arrays.asList(new Object[] {
                                                                               RT.vector(Symbol.intern(null,
                                                                                                       "db"),
                                                                                         Symbol.intern(null,
                                                                                                       "data"))})));
    const__38 = (Var) RT.var("com.ixsadex.apollo-admin.models.sys", "delete!");
    const__39 = 34;
    const__40 = PersistentList.create(Arrays.asList(new Object[] {RT.vector(Symbol.intern(null,
                                                                                          "db"))}));
    const__41 = (AFn) RT.map(const__4, "com/ixsadex/apollo_admin/models/sys.clj", const__5, 1,
                             const__7, 34, const__23,
                             PersistentList.create(Arrays.asList(new Object[] {
                                                                               RT.vector(Symbol.intern(null,
                                                                                                       "db"))})));
  }

  // Rethrows any throwable unchecked, without wrapping it.
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so a checked exception passes through
    // unchanged. The RuntimeException return type lets callers write throw rethrow$(...).
    throw (T) thrown;
  }

}
