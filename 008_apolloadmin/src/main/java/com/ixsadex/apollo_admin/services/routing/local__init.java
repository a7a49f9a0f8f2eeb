/*
 * Defines the var service-mapping in the namespace com.ixsadex.apollo-admin.services.routing.local
 * as a vector of route descriptions. Each description is a map that ties a service name keyword
 * and a method keyword to an HTTP request method, a route vector and a controller var. The static
 * initializer fills every constant field, first through __init0 and then through __init1. It then
 * pushes namespace and class-loader bindings and calls load(), which switches to the namespace,
 * runs its helper functions and binds the vector. load() reads fields set by both init methods, so
 * it must run only after both have returned.
 */
package com.ixsadex.apollo_admin.services.routing;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

/**
 * Loader for the Clojure namespace com.ixsadex.apollo-admin.services.routing.local. All work
 * happens in the static initializer, which fills the constant fields and then runs load(), so this
 * class defines service-mapping only once per class loader.
 */
public class local__init {

    /**
     * Holds clojure.core/in-ns. load() invokes its root value with const__1 to make this namespace
     * current before anything is defined in it.
     */
    public static Var const__0;
    public static AFn const__1;
    /**
     * The clojure.core symbol. load() compares the namespace symbol with it to decide whether the
     * transactional step runs.
     */
    public static AFn const__2;
    /**
     * The var that load() gives metadata and a root value. RT.var finds or creates it in its
     * namespace, so the field is already non-null when load() runs.
     */
    public static Var const__3;
    public static Keyword const__4;
    public static Keyword const__5;
    public static Object const__6;
    public static Keyword const__7;
    public static Object const__8;
    public static AFn const__9;
    /**
     * Key :public. Only the first five route maps built in load() have it, so looking it up in any
     * later map yields nil.
     */
    public static Keyword const__10;
    /**
     * Key :service-name. Its value groups routes, and several entries share one value, for example
     * :users for six routes.
     */
    public static Keyword const__11;
    public static Keyword const__12;
    public static Keyword const__13;
    public static Keyword const__14;
    public static Keyword const__15;
    public static Keyword const__16;
    public static Object const__17;
    public static AFn const__18;
    /**
     * Route for the status entry: the string ":slash" followed by a map that constrains :slash to
     * /?$. That pattern matches an empty remainder or one trailing slash.
     */
    public static AFn const__19;
    public static Keyword const__20;
    /**
     * Handler var for status, stored as the Var itself and not its value. Invoking a Var calls its
     * current root, so a later rebinding of that controller function takes effect at call time.
     */
    public static Var const__21;
    public static Keyword const__22;
    public static Keyword const__23;
    public static Keyword const__24;
    public static Keyword const__25;
    public static Object const__26;
    public static AFn const__27;
    /**
     * Route for the setup entry. Its content equals const__19, but it is a separate vector built
     * by its own call.
     */
    public static AFn const__28;
    public static Var const__29;
    /**
     * Service name :session, shared by the show, delete and create session routes, which all use
     * the path /session and differ only in request method.
     */
    public static Keyword const__30;
    public static Keyword const__31;
    public static AFn const__32;
    public static Var const__33;
    public static Keyword const__34;
    public static Keyword const__35;
    public static AFn const__36;
    public static Var const__37;
    public static Keyword const__38;
    public static AFn const__39;
    public static Var const__40;
    public static Keyword const__41;
    public static Keyword const__42;
    public static AFn const__43;
    public static Var const__44;
    public static Keyword const__45;
    public static AFn const__46;
    public static Var const__47;
    public static Keyword const__48;
    /**
     * The path /users/:id is shared by four user routes, which are told apart only by request
     * method: GET to show, PUT to update, PATCH to change the password and DELETE to destroy.
     */
    public static AFn const__49;
    public static Var const__50;
    public static Keyword const__51;
    public static Keyword const__52;
    public static AFn const__53;
    public static Var const__54;
    public static Keyword const__55;
    public static Keyword const__56;
    public static AFn const__57;
    public static Var const__58;
    public static Keyword const__59;
    public static AFn const__60;
    public static Var const__61;
    public static Keyword const__62;
    public static Keyword const__63;
    public static AFn const__64;
    public static Var const__65;
    public static Keyword const__66;
    public static AFn const__67;
    public static Var const__68;
    public static Keyword const__69;
    public static AFn const__70;
    public static Var const__71;
    public static Keyword const__72;
    public static AFn const__73;
    public static Var const__74;
    public static Keyword const__75;
    public static AFn const__76;
    public static Var const__77;
    public static Keyword const__78;
    public static Keyword const__79;
    public static AFn const__80;
    public static Var const__81;
    public static Keyword const__82;
    public static AFn const__83;
    public static Var const__84;
    public static Keyword const__85;
    public static AFn const__86;
    public static Var const__87;
    public static Keyword const__88;
    public static AFn const__89;
    public static Var const__90;
    public static Keyword const__91;
    public static AFn const__92;
    public static Var const__93;
    public static Keyword const__94;
    public static Keyword const__95;
    public static AFn const__96;
    public static Var const__97;
    public static Keyword const__98;
    public static AFn const__99;
    public static Var const__100;
    public static Keyword const__101;
    public static AFn const__102;
    public static Var const__103;
    public static Keyword const__104;
    public static AFn const__105;
    public static Var const__106;
    public static Keyword const__107;
    public static AFn const__108;
    public static Var const__109;
    public static Keyword const__110;
    public static Keyword const__111;
    public static AFn const__112;
    public static Var const__113;
    public static Keyword const__114;
    public static Keyword const__115;
    public static AFn const__116;
    public static Var const__117;
    public static Keyword const__118;
    public static AFn const__119;
    /**
     * Last constant, filled at the end of __init1. load() reads it for the final route map, so
     * load() depends on __init1 having run.
     */
    public static Var const__120;

    /**
     * Builds the namespace's single definition from the constant fields. It must run after __init0
     * and __init1, and the static initializer guarantees that order.
     */
    public static void load() throws Exception {
        IFn inNs;

        // getRawRoot reads the var's root binding directly and ignores any thread binding.
        inNs = (IFn) const__0.getRawRoot();
        // Switches the current namespace to com.ixsadex.apollo-admin.services.routing.local, so
        // later interning by the helper functions happens in that namespace.
        inNs.invoke(const__1);

        ((IFn) (Object) new local$loading__4958__auto__()).invoke();

        // register the namespace unless it is clojure.core itself
        if(!((Symbol) (Object) const__1).equals(const__2))
            LockingTransaction.runInTransaction((Callable) (Object) new local$fn__4772());

        // Local alias for the service-mapping var, so metadata and the root value are both applied
        // to the same Var object.
        Var serviceMapping = const__3;
        // Metadata is set before the root is bound, so the var already carries its file, line and
        // column when it gets a value.
        serviceMapping.setMeta((IPersistentMap) const__9);

        // Binds a vector of 29 maps, each built from 10 or 12 key/value slots. mapUniqueKeys does
        // not check for duplicate keys, so each array must list every key once. The first five
        // maps add :public with a Boolean: false only for showSession and true for the other four.
        // The vector's order is the order the maps are listed here.
        serviceMapping.bindRoot(
                RT.vector(new Object[] {
                        RT.mapUniqueKeys(new Object[] {const__10, Boolean.TRUE, const__11, const__12, const__13, const__14, const__15, const__19, const__20, const__21, const__22, const__23}),
                        RT.mapUniqueKeys(new Object[]{const__10, Boolean.TRUE, const__11, const__12, const__13, const__24, const__22, const__25, const__15, const__28, const__20, const__29}),
                        RT.mapUniqueKeys(new Object[]{const__10, Boolean.FALSE, const__11, const__30, const__13, const__31, const__22, const__23, const__15, const__32, const__20, const__33}),
                        RT.mapUniqueKeys(new Object[]{const__10, Boolean.TRUE, const__11, const__30, const__13, const__34, const__22, const__35, const__15, const__36, const__20, const__37}),
                        RT.mapUniqueKeys(new Object[]{const__10, Boolean.TRUE, const__11, const__30, const__13, const__38, const__22, const__25, const__15, const__39, const__20, const__40}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__42, const__22, const__25, const__15, const__43, const__20, const__44}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__45, const__22, const__23, const__15, const__46, const__20, const__47}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__48, const__22, const__23, const__15, const__49, const__20, const__50}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__51, const__22, const__52, const__15, const__53, const__20, const__54}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__55, const__22, const__56, const__15, const__57, const__20, const__58}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__41, const__13, const__59, const__22, const__35, const__15, const__60, const__20, const__61}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__62, const__13, const__63, const__22, const__25, const__15, const__64, const__20, const__65}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__62, const__13, const__66, const__22, const__23, const__15, const__67, const__20, const__68}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__62, const__13, const__69, const__22, const__23, const__15, const__70, const__20, const__71}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__62, const__13, const__72, const__22, const__52, const__15, const__73, const__20, const__74}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__62, const__13, const__75, const__22, const__35, const__15, const__76, const__20, const__77}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__78, const__13, const__79, const__22, const__25, const__15, const__80, const__20, const__81}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__78, const__13, const__82, const__22, const__23, const__15, const__83, const__20, const__84}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__78, const__13, const__85, const__22, const__23, const__15, const__86, const__20, const__87}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__78, const__13, const__88, const__22, const__52, const__15, const__89, const__20, const__90}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__78, const__13, const__91, const__22, const__35, const__15, const__92, const__20, const__93}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__94, const__13, const__95, const__22, const__25, const__15, const__96, const__20, const__97}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__94, const__13, const__98, const__22, const__23, const__15, const__99, const__20, const__100}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__94, const__13, const__101, const__22, const__23, const__15, const__102, const__20, const__103}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__94, const__13, const__104, const__22, const__52, const__15, const__105, const__20, const__106}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__94, const__13, const__107, const__22, const__35, const__15, const__108, const__20, const__109}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__110, const__13, const__111, const__22, const__23, const__15, const__112, const__20, const__113}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__114, const__13, const__115, const__22, const__25, const__15, const__116, const__20, const__117}),
                        RT.mapUniqueKeys(new Object[]{const__11, const__114, const__13, const__118, const__22, const__35, const__15, const__119, const__20, const__120})
                        }));
    }

    static {
        // Any throwable raised during initialization is caught below and rethrown unchanged. The
        // JVM then fails initialization of this class, and later uses of the class fail as well.
        try {
            // Fills const__0 through const__99. It must come first because __init1 and load() both
            // depend on these fields.
            __init0();
            // Fills const__100 through const__120, which the last route maps in load() read.
            __init1();
            // Pushes thread bindings for the current namespace and the class loader that loaded
            // this class. Class.forName with this class's own name returns this class, which is
            // already being initialized.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.services.routing.local__init")
                    .getClassLoader());
            // The inner try exists so that the bindings pushed above are always popped, even if
            // load() throws.
            try {
                // Runs while the pushed bindings are in effect, so the in-ns call inside load()
                // changes only this thread's binding.
                load();
            } finally {
                // Pops exactly the frame pushed by pushNSandLoader and restores the caller's
                // namespace binding. Skipping it would leave this thread in the routing namespace.
                Var.popThreadBindings();
            }
        } catch (Throwable undeclared$) {
            // rethrow$ always throws, so this throw statement is never reached. It is there only
            // to satisfy the compiler's flow analysis.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Fills the first 100 constants in order. Several fields depend on earlier ones, such as
     * const__9 on const__4 to const__8 and const__19 on const__16.
     */
    public static void __init0() {
        // RT.var finds or creates the var named in-ns in clojure.core.
        const__0 = (Var) RT.var("clojure.core", "in-ns");
        // A symbol with no namespace part. The cast through Object works because Symbol extends
        // AFn.
        const__1 = (AFn)(Object) Symbol.intern((String)null, (String)"com.ixsadex.apollo-admin.services.routing.local");
        const__2 = (AFn)(Object) Symbol.intern((String)null, (String)"clojure.core");
        const__3 = (Var) RT.var("com.ixsadex.apollo-admin.services.routing.local", "service-mapping");
        const__4 = (Keyword) RT.keyword((String)null, (String)"file");
        const__5 = (Keyword) RT.keyword((String)null, (String)"column");
        // Autoboxed Integer 1: the column value placed in the metadata map.
        const__6 = 1;
        const__7 = (Keyword) RT.keyword((String)null, (String)"line");
        // Autoboxed Integer 24: the line value placed in the metadata map.
        const__8 = 24;
        // Metadata for service-mapping: {:file
        // "com/ixsadex/apollo_admin/services/routing/local.clj", :column 1, :line 24}.
        const__9 = (AFn) RT.map((Object) const__4, (Object) "com/ixsadex/apollo_admin/services/routing/local.clj", (Object) const__5, (Object) const__6, (Object) const__7, (Object) const__8);
        const__10 = (Keyword) RT.keyword((String)null, (String)"public");
        const__11 = (Keyword) RT.keyword((String)null, (String)"service-name");
        const__12 = (Keyword) RT.keyword((String)null, (String)"api");
        const__13 = (Keyword) RT.keyword((String)null, (String)"service-method");
        const__14 = (Keyword) RT.keyword((String)null, (String)"status");
        const__15 = (Keyword) RT.keyword((String)null, (String)"route");
        const__16 = (Keyword) RT.keyword((String)null, (String)"slash");
        // Compiles the same pattern that const__18 and const__19 compile separately. Each
        // Pattern.compile call returns a distinct object.
        const__17 = Pattern.compile((String)"/?$");
        const__18 = (AFn) RT.map((Object) const__16, (Object) Pattern.compile((String)"/?$"));
        // Builds the vector [":slash" {:slash #"/?$"}]. The first element is a plain String, not a
        // keyword. For example, the remainder "" or "/" satisfies the pattern, while "/x" does
        // not.
        const__19 = (AFn)(Object) RT.vector(new Object[] {":slash", RT.map(new Object[] {const__16, Pattern.compile((String)"/?$")})});
        const__20 = (Keyword) RT.keyword((String)null, (String)"handler");
        // Creates the var in the status controller namespace if it is not there yet. This lets the
        // route table be built before that controller is loaded, and the var stays unbound until
        // the controller defines it.
        const__21 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.status", "show");
        const__22 = (Keyword) RT.keyword((String)null, (String)"request-method");
        const__23 = (Keyword) RT.keyword((String)null, (String)"get");
        const__24 = (Keyword) RT.keyword((String)null, (String)"setup");
        const__25 = (Keyword) RT.keyword((String)null, (String)"post");
        const__26 = Pattern.compile((String)"/?$");
        const__27 = (AFn) RT.map((Object) const__16, (Object) Pattern.compile((String)"/?$"));
        const__28 = (AFn)(Object) RT.vector(new Object[] {":slash", RT.map(new Object[] {const__16, Pattern.compile((String)"/?$")})});
        // Handler for the setup route, which uses POST and the same ":slash" route shape as
        // status.
        const__29 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.setup", "doit!");
        const__30 = (Keyword) RT.keyword((String)null, (String)"session");
        const__31 = (Keyword) RT.keyword((String)null, (String)"showSession");
        const__32 = (AFn)(Object) RT.vector(new Object[] {"/session"});
        const__33 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.session", "show");
        const__34 = (Keyword) RT.keyword((String)null, (String)"deleteSession");
        const__35 = (Keyword) RT.keyword((String)null, (String)"delete");
        const__36 = (AFn)(Object) RT.vector(new Object[] {"/session"});
        const__37 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.session", "delete");
        const__38 = (Keyword) RT.keyword((String)null, (String)"createSession");
        const__39 = (AFn)(Object) RT.vector(new Object[] {"/session"});
        const__40 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.session", "create");
        const__41 = (Keyword) RT.keyword((String)null, (String)"users");
        const__42 = (Keyword) RT.keyword((String)null, (String)"createUser");
        const__43 = (AFn)(Object) RT.vector(new Object[] {"/users"});
        const__44 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "create!");
        const__45 = (Keyword) RT.keyword((String)null, (String)"getUsers");
        const__46 = (AFn)(Object) RT.vector(new Object[] {"/users"});
        const__47 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "collection");
        const__48 = (Keyword) RT.keyword((String)null, (String)"getUser");
        // Route with a path parameter named id, shared by the GET, PUT, PATCH and DELETE user
        // routes.
        const__49 = (AFn)(Object) RT.vector(new Object[] {"/users/:id"});
        const__50 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "show");
        const__51 = (Keyword) RT.keyword((String)null, (String)"updateUser");
        // Request method :put, also used by updateRole, updateRealmConfig and updateSearchAppPref.
        const__52 = (Keyword) RT.keyword((String)null, (String)"put");
        const__53 = (AFn)(Object) RT.vector(new Object[] {"/users/:id"});
        const__54 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "update!");
        const__55 = (Keyword) RT.keyword((String)null, (String)"updatePassword");
        // Request method :patch, used only by the updatePassword route.
        const__56 = (Keyword) RT.keyword((String)null, (String)"patch");
        const__57 = (AFn)(Object) RT.vector(new Object[] {"/users/:id"});
        const__58 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "update-password!");
        const__59 = (Keyword) RT.keyword((String)null, (String)"deleteUser");
        const__60 = (AFn)(Object) RT.vector(new Object[] {"/users/:id"});
        const__61 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.users", "destroy!");
        const__62 = (Keyword) RT.keyword((String)null, (String)"roles");
        const__63 = (Keyword) RT.keyword((String)null, (String)"createRole");
        const__64 = (AFn)(Object) RT.vector(new Object[] {"/roles"});
        const__65 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.roles", "create!");
        const__66 = (Keyword) RT.keyword((String)null, (String)"getRoles");
        const__67 = (AFn)(Object) RT.vector(new Object[] {"/roles"});
        const__68 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.roles", "all");
        const__69 = (Keyword) RT.keyword((String)null, (String)"getRole");
        const__70 = (AFn)(Object) RT.vector(new Object[] {"/roles/:id"});
        const__71 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.roles", "show");
        const__72 = (Keyword) RT.keyword((String)null, (String)"updateRole");
        const__73 = (AFn)(Object) RT.vector(new Object[] {"/roles/:id"});
        const__74 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.roles", "update!");
        const__75 = (Keyword) RT.keyword((String)null, (String)"deleteRole");
        const__76 = (AFn)(Object) RT.vector(new Object[] {"/roles/:id"});
        const__77 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.roles", "destroy!");
        const__78 = (Keyword) RT.keyword((String)null, (String)"realmConfigs");
        const__79 = (Keyword) RT.keyword((String)null, (String)"createRealm");
        const__80 = (AFn)(Object) RT.vector(new Object[] {"/realm-configs"});
        const__81 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "create!");
        const__82 = (Keyword) RT.keyword((String)null, (String)"getRealmConfigs");
        const__83 = (AFn)(Object) RT.vector(new Object[] {"/realm-configs"});
        const__84 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "all");
        const__85 = (Keyword) RT.keyword((String)null, (String)"getRealmConfig");
        const__86 = (AFn)(Object) RT.vector(new Object[] {"/realm-configs/:id"});
        const__87 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "show");
        const__88 = (Keyword) RT.keyword((String)null, (String)"updateRealmConfig");
        const__89 = (AFn)(Object) RT.vector(new Object[] {"/realm-configs/:id"});
        const__90 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "update!");
        const__91 = (Keyword) RT.keyword((String)null, (String)"deleteRealmConfigs");
        const__92 = (AFn)(Object) RT.vector(new Object[] {"/realm-configs/:id"});
        const__93 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.realm-configs", "destroy!");
        // Service name :searchAppPrefs, shared by five routes under /prefs/apps/search, three of
        // which add the :id parameter.
        const__94 = (Keyword) RT.keyword((String)null, (String)"searchAppPrefs");
        const__95 = (Keyword) RT.keyword((String)null, (String)"createSearchAppPref");
        const__96 = (AFn)(Object) RT.vector(new Object[] {"/prefs/apps/search"});
        const__97 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.prefs", "create-search-app-pref!");
        const__98 = (Keyword) RT.keyword((String)null, (String)"getSearchAppPrefs");
        const__99 = (AFn)(Object) RT.vector(new Object[] {"/prefs/apps/search"});
    }

    /**
     * Fills const__100 through const__120. It must run after __init0, because load() reads fields
     * from both methods.
     */
    public static void __init1() {
        // Handler for listing search app preferences, the GET route on /prefs/apps/search.
        const__100 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.prefs", "all-search-app-prefs");
        const__101 = (Keyword) RT.keyword((String)null, (String)"getSearchAppPref");
        const__102 = (AFn)(Object) RT.vector(new Object[] {"/prefs/apps/search/:id"});
        const__103 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.prefs", "show-search-app-pref");
        const__104 = (Keyword) RT.keyword((String)null, (String)"updateSearchAppPref");
        const__105 = (AFn)(Object) RT.vector(new Object[] {"/prefs/apps/search/:id"});
        const__106 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.prefs", "update-search-app-pref!");
        const__107 = (Keyword) RT.keyword((String)null, (String)"deleteSearchAppPref");
        const__108 = (AFn)(Object) RT.vector(new Object[] {"/prefs/apps/search/:id"});
        const__109 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.prefs", "destroy-search-app-pref!");
        // Service name :resources, which has a single GET route on /resources.
        const__110 = (Keyword) RT.keyword((String)null, (String)"resources");
        const__111 = (Keyword) RT.keyword((String)null, (String)"getResources");
        const__112 = (AFn)(Object) RT.vector(new Object[] {"/resources"});
        const__113 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.resources", "all");
        // Service name :proxyRepl. Its two routes share the path /repl and split on POST to start
        // and DELETE to stop.
        const__114 = (Keyword) RT.keyword((String)null, (String)"proxyRepl");
        const__115 = (Keyword) RT.keyword((String)null, (String)"startProxyRepl");
        const__116 = (AFn)(Object) RT.vector(new Object[] {"/repl"});
        // Both REPL handlers live in the status controller namespace, not in a namespace of their
        // own.
        const__117 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.status", "start-repl-server!");
        const__118 = (Keyword) RT.keyword((String)null, (String)"stopProxyRepl");
        const__119 = (AFn)(Object) RT.vector(new Object[] {"/repl"});
        const__120 = (Var) RT.var("com.ixsadex.apollo-admin.controllers.status", "stop-repl-server!");
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time. The caller infers T as
        // RuntimeException, so the original throwable, checked or not, propagates without a
        // declared throws clause and without being wrapped.
        throw (T) thrown;
    }
}
