/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.controllers.users when this class is
 * initialized, in the same sequence as the status loader. __init0 fills the constant fields, the
 * static block pushes namespace and loader bindings, load runs, and the bindings are popped. load
 * switches into the namespace and runs its loading function. It then binds seven vars in a fixed
 * order: user-view, collection, create!, show, destroy!, update! and update-password!. Each var
 * has four fields: the Var, its source line, its arglist and its full metadata map. Of these, load
 * reads only the Var and the map.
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

public class users__init {
    /**
     * const__0 to const__2 hold clojure.core/in-ns, this namespace's symbol and the clojure.core
     * symbol; unlike the status symbol, this one has no doc metadata.
     */
    public static Var const__0;
    public static AFn const__1;
    public static AFn const__2;
    /**
     * user-view is the only var here marked private; const__4 to const__11 are the separate keys
     * and values that also appear in its map const__12.
     */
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
    /**
     * From here on every var takes four consecutive fields, so const__13 and const__16 go with
     * collection, const__17 and const__20 with create!, and so on up to const__33 and const__36
     * for update-password!.
     */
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
    public static Var const__25;
    public static Object const__26;
    public static Object const__27;
    public static AFn const__28;
    public static Var const__29;
    public static Object const__30;
    public static Object const__31;
    public static AFn const__32;
    public static Var const__33;
    public static Object const__34;
    public static Object const__35;
    public static AFn const__36;
    
    public users__init() {
        super();
    }
    
    /**
     * Runs with *ns* already thread-bound by the static block, which in-ns needs to switch the
     * namespace.
     */
    public static void load() throws Exception {
        ((IFn)users__init.const__0.getRawRoot()).invoke((Object)users__init.const__1);
        ((IFn)(Object)new users$loading__4958__auto__()).invoke();
        // Symbol.equals compares names, and the two names differ, so users$fn__3932 always runs
        // inside an STM transaction.
        if (!((Symbol)(Object)users__init.const__1).equals(users__init.const__2)) {
            LockingTransaction.runInTransaction((Callable)(Object)new users$fn__3932());
        }
        users__init.const__3.setMeta((IPersistentMap)users__init.const__12);
        // After this line the var's root is the users$user_view instance, and calls made through
        // the var reach it.
        users__init.const__3.bindRoot(new users$user_view());
        users__init.const__13.setMeta((IPersistentMap)users__init.const__16);
        users__init.const__13.bindRoot(new users$collection());
        users__init.const__17.setMeta((IPersistentMap)users__init.const__20);
        users__init.const__17.bindRoot(new users$create_BANG_());
        users__init.const__21.setMeta((IPersistentMap)users__init.const__24);
        users__init.const__21.bindRoot(new users$show());
        users__init.const__25.setMeta((IPersistentMap)users__init.const__28);
        users__init.const__25.bindRoot(new users$destroy_BANG_());
        users__init.const__29.setMeta((IPersistentMap)users__init.const__32);
        users__init.const__29.bindRoot(new users$update_BANG_());
        users__init.const__33.setMeta((IPersistentMap)users__init.const__36);
        // Last binding; once load returns, all seven vars are bound and the static block pops the
        // bindings.
        users__init.const__33.bindRoot(new users$update_password_BANG_());
    }
    
    public static void __init0() {
        users__init.const__0 = (Var)RT.var("clojure.core", "in-ns");
        users__init.const__1 = (AFn)(Object)Symbol.intern(null, "com.ixsadex.apollo-admin.controllers.users");
        users__init.const__2 = (AFn)(Object)Symbol.intern(null, "clojure.core");
        users__init.const__3 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "user-view");
        users__init.const__4 = (Keyword)RT.keyword(null, "file");
        users__init.const__5 = (Keyword)RT.keyword(null, "column");
        users__init.const__6 = (Object)Integer.valueOf(1);
        users__init.const__7 = (Keyword)RT.keyword(null, "line");
        users__init.const__8 = (Object)Integer.valueOf(10);
        users__init.const__9 = (Keyword)RT.keyword(null, "arglists");
        // user-view takes a user and all-roles as plain positional arguments.
        users__init.const__10 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { Symbol.intern(null, "user"), Symbol.intern(null, "all-roles") })));
        users__init.const__11 = (Keyword)RT.keyword(null, "private");
        users__init.const__12 = (AFn)RT.map(new Object[] { RT.keyword(null, "private"), Boolean.TRUE, RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(10), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { Symbol.intern(null, "user"), Symbol.intern(null, "all-roles") }))) });
        users__init.const__13 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "collection");
        users__init.const__14 = (Object)Integer.valueOf(16);
        // collection takes db from the :db key of its first map and receives the whole request as
        // its second argument.
        users__init.const__15 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), Symbol.intern(null, "request") })));
        users__init.const__16 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(16), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), Symbol.intern(null, "request") }))) });
        users__init.const__17 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "create!");
        users__init.const__18 = (Object)Integer.valueOf(21);
        // create! takes db from :db and data from the second map's :body, so {:body {:name "x"}}
        // binds data to {:name "x"}.
        users__init.const__19 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { Symbol.intern(null, "data"), RT.keyword(null, "body") }) })));
        users__init.const__20 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(21), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { Symbol.intern(null, "data"), RT.keyword(null, "body") }) }))) });
        users__init.const__21 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "show");
        users__init.const__22 = (Object)Integer.valueOf(28);
        // show reads user-id from the :id inside :route-params and current-user from :user; for
        // {:route-params {:id "7"} :user u}, user-id is "7" and current-user is u.
        users__init.const__23 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), Symbol.intern(null, "current-user"), RT.keyword(null, "user") }) })));
        users__init.const__24 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(28), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), Symbol.intern(null, "current-user"), RT.keyword(null, "user") }) }))) });
        users__init.const__25 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "destroy!");
        users__init.const__26 = (Object)Integer.valueOf(34);
        // destroy! reads two ids from nested maps: user-id from route params and session-user-id
        // from the :id under :subject under :auth; given {:route-params {:id 3} :auth {:subject
        // {:id 5}}} they are 3 and 5.
        users__init.const__27 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "session-user-id"), RT.keyword(null, "id") }), RT.keyword(null, "subject") }), RT.keyword(null, "auth") }) })));
        users__init.const__28 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(34), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "session-user-id"), RT.keyword(null, "id") }), RT.keyword(null, "subject") }), RT.keyword(null, "auth") }) }))) });
        users__init.const__29 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "update!");
        users__init.const__30 = (Object)Integer.valueOf(43);
        // update! binds user-id from route params and data from :body, and :as binds the whole
        // second map to request.
        users__init.const__31 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), Symbol.intern(null, "data"), RT.keyword(null, "body"), RT.keyword(null, "as"), Symbol.intern(null, "request") }) })));
        users__init.const__32 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(43), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { RT.map(new Object[] { Symbol.intern(null, "user-id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), Symbol.intern(null, "data"), RT.keyword(null, "body"), RT.keyword(null, "as"), Symbol.intern(null, "request") }) }))) });
        users__init.const__33 = (Var)RT.var("com.ixsadex.apollo-admin.controllers.users", "update-password!");
        users__init.const__34 = (Object)Integer.valueOf(54);
        // update-password! binds the route-param id as id rather than user-id, along with data
        // from :body and the full map as request.
        users__init.const__35 = (Object)PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { Symbol.intern(null, "data"), RT.keyword(null, "body"), RT.map(new Object[] { Symbol.intern(null, "id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), RT.keyword(null, "as"), Symbol.intern(null, "request") }) })));
        users__init.const__36 = (AFn)RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/controllers/users.clj", RT.keyword(null, "column"), Integer.valueOf(1), RT.keyword(null, "line"), Integer.valueOf(54), RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(RT.vector(new Object[] { RT.map(new Object[] { Symbol.intern(null, "db"), RT.keyword(null, "db") }), RT.map(new Object[] { Symbol.intern(null, "data"), RT.keyword(null, "body"), RT.map(new Object[] { Symbol.intern(null, "id"), RT.keyword(null, "id") }), RT.keyword(null, "route-params"), RT.keyword(null, "as"), Symbol.intern(null, "request") }) }))) });
    }
    
    static {
        try {
            __init0();
            // Class.forName on this class's own name yields this class, whose loader is pushed
            // together with the namespace binding.
            final ClassLoader classLoader = Class.forName("com.ixsadex.apollo_admin.controllers.users__init").getClassLoader();
            clojure.lang.Compiler.pushNSandLoader(classLoader);
            try {
                load();
            }
            finally {
                // Pops the bindings even when load throws, so the initializing thread is not left
                // bound to this namespace.
                Var.popThreadBindings();
            }
        }
        catch (Throwable t) {
            // sneakyThrow never returns, so the outer throw only meets the Java rule that this
            // path must end in a throw; the JVM wraps a non-Error throwable in
            // ExceptionInInitializerError.
            throw sneakyThrow(t);
        }
    }
    
    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable ex) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged whatever its
        // type.
        throw (T)ex;
    }
}
