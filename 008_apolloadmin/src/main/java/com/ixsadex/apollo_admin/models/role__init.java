/*
 * Loads the Clojure namespace com.ixsadex.apollo-admin.models.role when this class is first
 * initialized. The static block first fills the static fields with interned vars, keywords,
 * symbols and metadata maps. It then pushes namespace and class-loader bindings and calls load,
 * which switches into the namespace, binds RoleSchema to a schema.core map schema, and derives
 * RoleUpdateSchema from it. load also gives each role function var its metadata and binds it to a
 * new instance of its function class. The static fields are the state that initConstants and load
 * share, so initConstants must run first.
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

/**
 * Static initialization runs once per class loader, so the namespace setup below runs once for
 * each loader that initializes this class.
 */
public class role__init {
    /**
     * Refers to clojure.core/in-ns, whose root function load calls first so that later var
     * bindings happen inside the role namespace.
     */
    public static Var inNsVar;
    /**
     * An unqualified symbol naming the role namespace; it is passed to in-ns and compared against
     * clojureCoreSymbol.
     */
    public static AFn nsName;
    public static AFn clojureCoreSymbol;
    /**
     * Var RoleSchema in the role namespace; RoleUpdateSchema is derived from its root, so this var
     * must be bound before that one.
     */
    public static Var roleSchemaVar;
    public static Keyword fileKeyword;
    public static Keyword columnKeyword;
    public static Object columnValue;
    public static Keyword lineKeyword;
    public static Object lineValue9;
    /**
     * Metadata map holding :file, :column and :line for RoleSchema, attached with setMeta before
     * the root is bound.
     */
    public static AFn roleSchemaMeta;
    public static Keyword idKeyword;
    public static Var strVar;
    public static Keyword nameKeyword;
    public static Keyword createdAtKeyword;
    public static Var instVar;
    public static Var optionalKeyVar;
    public static Keyword updatedAtKeyword;
    public static Keyword permissionsKeyword;
    public static Keyword methodsKeyword;
    public static Var applyVar;
    public static Var enumVar;
    public static Var keysVar;
    public static Var httpMethodsVar;
    public static Keyword pathKeyword;
    public static Keyword paramsKeyword;
    public static Var keywordVar;
    public static Keyword uiPermissionsKeyword;
    public static Keyword descKeyword;
    public static Var roleUpdateSchemaVar;
    public static Object lineValue20;
    public static AFn roleUpdateSchemaMeta;
    public static Var selectSchemaKeysVar;
    /**
     * Vector [:desc :permissions :ui-permissions], passed with RoleSchema to select-schema-keys to
     * build RoleUpdateSchema.
     */
    public static AFn selectKeysVector;
    public static Var deserializeVar;
    public static Object lineValue23;
    public static Keyword arglistsKeyword;
    /**
     * An :arglists value of the form ([data]), which is one parameter vector wrapped in a list;
     * the same value is also built inline inside deserializeMeta.
     */
    public static Object deserializeArglists;
    public static AFn deserializeMeta;
    public static Var createVar;
    public static Object lineValue28;
    public static Object createArglists;
    public static AFn createMeta;
    public static Var getByNameVar;
    public static Object lineValue34;
    public static Object getByNameArglists;
    public static AFn getByNameMeta;
    public static Var findByNameVar;
    public static Object findByNameArglists;
    public static AFn findByNameMeta;
    public static Var getByIdVar;
    public static Object lineValue38;
    public static Object getByIdArglists;
    public static AFn getByIdMeta;
    public static Var findByIdVar;
    public static Object findByIdArglists;
    public static AFn findByIdMeta;
    public static Var findAllByNamesVar;
    public static Object lineValue42;
    public static Object findAllByNamesArglists;
    public static AFn findAllByNamesMeta;
    public static Var deleteByIdVar;
    public static Object lineValue48;
    public static Object deleteByIdArglists;
    public static AFn deleteByIdMeta;
    public static Var allVar;
    public static Object lineValue51;
    public static Object allArglists;
    public static AFn allMeta;
    public static Var createBangVar;
    public static Object lineValue54;
    public static Object createBangArglists;
    public static AFn createBangMeta;
    public static Var updateByIdVar;
    public static Object lineValue60;
    public static Object updateByIdArglists;
    /**
     * Metadata for update-by-id!, whose arglists record the three parameters db, id and data.
     */
    public static AFn updateByIdMeta;

    static {
        // Any failure in setup or load is caught here and rethrown unchanged, so the JVM reports
        // it as a failure of this class's static initialization.
        try {
            // Must come before load, because load dereferences these static fields and would hit
            // null Vars and maps if they were not yet assigned.
            initConstants();
            // Uses this class's own loader so that function classes created during load resolve
            // through the same loader; the pushed thread bindings must later be popped on the same
            // thread.
            clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models.role__init").getClassLoader());
            try {
            // Runs while the bindings from pushNSandLoader are in effect; any var roots it sets
            // remain after those bindings are popped.
            load();
            } finally {
                // Sits in finally so the thread bindings are popped even when load throws, which
                // keeps the thread's binding stack balanced.
                Var.popThreadBindings();
            }
        } catch(Throwable throwable) {
            // rethrow never returns normally; its RuntimeException return type only lets this
            // statement begin with throw, so the Java compiler accepts the block as always ending
            // abruptly.
            throw rethrow(throwable);
        }
    }

    // Switches into the role namespace and binds each of its vars with metadata and value.
    public static void load() throws Exception {
        ((IFn)(inNsVar.getRawRoot())).invoke(nsName);
        ((IFn)(new role$loading__4958__auto__())).invoke();
        // Compares the namespace symbol with clojure.core by value. Because nsName names the role
        // namespace, the test is true here and the transaction always runs.
        if(!((Symbol)(nsName)).equals(clojureCoreSymbol)) {
            // LockingTransaction runs the callable inside a Clojure STM transaction and retries it
            // on conflict, so the body should be safe to run more than once.
            LockingTransaction.runInTransaction((Callable)(new role$fn__3112()));
        }
        Var roleSchemaVar = ((Var)(role__init.roleSchemaVar));
        roleSchemaVar.setMeta((IPersistentMap)(roleSchemaMeta));
        // Keys are :id and :name (Str), :created-at (Inst), optional :updated-at (Inst), optional
        // :permissions, optional :ui-permissions (vector of Str) and optional :desc (Str).
        // :permissions is a set of maps with :methods, :path (Str) and optional :params (a map
        // from Keyword to vector of Str). :methods is a vector of one enum over the keys of
        // http-methods. For example, if http-methods had keys :get and :post, apply would yield
        // (enum :get :post). Every root is read with getRawRoot at this moment, so later rebinding
        // of http-methods or the schema.core vars does not change RoleSchema.
        roleSchemaVar.bindRoot(RT.map(new Object[]{role__init.idKeyword, strVar.getRawRoot(), nameKeyword, strVar.getRawRoot(), createdAtKeyword, instVar.getRawRoot(), ((IFn)(optionalKeyVar.getRawRoot())).invoke(updatedAtKeyword), instVar.getRawRoot(), ((IFn)(optionalKeyVar.getRawRoot())).invoke(permissionsKeyword), RT.set(new Object[]{RT.map(new Object[]{methodsKeyword, RT.vector(new Object[]{((IFn)(applyVar.getRawRoot())).invoke(enumVar.getRawRoot(), ((IFn)(keysVar.getRawRoot())).invoke(httpMethodsVar.getRawRoot()))}), pathKeyword, strVar.getRawRoot(), ((IFn)(optionalKeyVar.getRawRoot())).invoke(paramsKeyword), RT.mapUniqueKeys(new Object[]{keywordVar.getRawRoot(), RT.vector(new Object[]{strVar.getRawRoot()})})})}), ((IFn)(optionalKeyVar.getRawRoot())).invoke(uiPermissionsKeyword), RT.vector(new Object[]{strVar.getRawRoot()}), ((IFn)(optionalKeyVar.getRawRoot())).invoke(descKeyword), strVar.getRawRoot()}));
        Var roleUpdateSchemaVar = ((Var)(role__init.roleUpdateSchemaVar));
        roleUpdateSchemaVar.setMeta((IPersistentMap)(roleUpdateSchemaMeta));
        // Reads RoleSchema's root just bound on the previous line and passes it with
        // selectKeysVector to select-schema-keys. If the two statements were swapped, the old root
        // of RoleSchema would be used instead.
        roleUpdateSchemaVar.bindRoot(((IFn)(selectSchemaKeysVar.getRawRoot())).invoke(role__init.roleSchemaVar.getRawRoot(), selectKeysVector));
        Var deserializeVar = ((Var)(role__init.deserializeVar));
        // Each function var gets its metadata before bindRoot. That metadata carries :arglists and
        // source position, which tools that inspect vars read.
        deserializeVar.setMeta((IPersistentMap)(deserializeMeta));
        // A new instance of the function class becomes the var's root. Callers that reach the
        // function through the var see this instance from now on.
        deserializeVar.bindRoot(new role$deserialize());
        Var createVar = ((Var)(role__init.createVar));
        createVar.setMeta((IPersistentMap)(createMeta));
        createVar.bindRoot(new role$create());
        Var getByNameVar = ((Var)(role__init.getByNameVar));
        getByNameVar.setMeta((IPersistentMap)(getByNameMeta));
        getByNameVar.bindRoot(new role$get_by_name());
        Var findByNameVar = ((Var)(role__init.findByNameVar));
        findByNameVar.setMeta((IPersistentMap)(findByNameMeta));
        // find-by-name gets its own function class but metadata with the same source position and
        // arglists ([db name]) as get-by-name.
        findByNameVar.bindRoot(new role$find_by_name());
        Var getByIdVar = ((Var)(role__init.getByIdVar));
        getByIdVar.setMeta((IPersistentMap)(getByIdMeta));
        getByIdVar.bindRoot(new role$get_by_id());
        Var findByIdVar = ((Var)(role__init.findByIdVar));
        findByIdVar.setMeta((IPersistentMap)(findByIdMeta));
        // find-by-id likewise shares source position and the arglists ([db id]) with get-by-id.
        findByIdVar.bindRoot(new role$find_by_id());
        Var findAllByNamesVar = ((Var)(role__init.findAllByNamesVar));
        findAllByNamesVar.setMeta((IPersistentMap)(findAllByNamesMeta));
        findAllByNamesVar.bindRoot(new role$find_all_by_names());
        Var deleteByIdVar = ((Var)(role__init.deleteByIdVar));
        deleteByIdVar.setMeta((IPersistentMap)(deleteByIdMeta));
        // Binds delete-by-id!, whose name ends in a bang; in the class name the bang appears as
        // _BANG_.
        deleteByIdVar.bindRoot(new role$delete_by_id_BANG_());
        Var allVar = ((Var)(role__init.allVar));
        allVar.setMeta((IPersistentMap)(allMeta));
        allVar.bindRoot(new role$all());
        Var createBangVar = ((Var)(role__init.createBangVar));
        createBangVar.setMeta((IPersistentMap)(createBangMeta));
        createBangVar.bindRoot(new role$create_BANG_());
        Var updateByIdVar = ((Var)(role__init.updateByIdVar));
        updateByIdVar.setMeta((IPersistentMap)(updateByIdMeta));
        // This is the last binding in load. Code that reads these vars before class initialization
        // has finished may not see these roots yet.
        updateByIdVar.bindRoot(new role$update_by_id_BANG_());
    }

    /**
     * Populates the static fields that load reads. RT.var interns each var in its namespace,
     * creating it if absent, and RT.keyword and Symbol.intern return the interned instance for
     * each name.
     */
    public static void initConstants() {
        inNsVar = ((Var)(RT.var("clojure.core", "in-ns")));
        // A null namespace argument makes an unqualified symbol, as in-ns expects.
        nsName = ((AFn)(Symbol.intern((String)(null), "com.ixsadex.apollo-admin.models.role")));
        clojureCoreSymbol = ((AFn)(Symbol.intern((String)(null), "clojure.core")));
        roleSchemaVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "RoleSchema")));
        fileKeyword = ((Keyword)(RT.keyword((String)(null), "file")));
        columnKeyword = ((Keyword)(RT.keyword((String)(null), "column")));
        columnValue = ((Object)(Integer.valueOf(1)));
        lineKeyword = ((Keyword)(RT.keyword((String)(null), "line")));
        lineValue9 = ((Object)(Integer.valueOf(9)));
        // Building the map with fresh RT.keyword calls gives the same interned keywords as
        // fileKeyword, columnKeyword and lineKeyword, so these metadata keys equal those fields.
        roleSchemaMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(9))));
        idKeyword = ((Keyword)(RT.keyword((String)(null), "id")));
        strVar = ((Var)(RT.var("schema.core", "Str")));
        nameKeyword = ((Keyword)(RT.keyword((String)(null), "name")));
        createdAtKeyword = ((Keyword)(RT.keyword((String)(null), "created-at")));
        instVar = ((Var)(RT.var("schema.core", "Inst")));
        optionalKeyVar = ((Var)(RT.var("schema.core", "optional-key")));
        updatedAtKeyword = ((Keyword)(RT.keyword((String)(null), "updated-at")));
        permissionsKeyword = ((Keyword)(RT.keyword((String)(null), "permissions")));
        methodsKeyword = ((Keyword)(RT.keyword((String)(null), "methods")));
        applyVar = ((Var)(RT.var("clojure.core", "apply")));
        enumVar = ((Var)(RT.var("schema.core", "enum")));
        keysVar = ((Var)(RT.var("clojure.core", "keys")));
        // Var from the security namespace; its root must already hold a map when load runs,
        // because load applies keys to it while building RoleSchema.
        httpMethodsVar = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods")));
        pathKeyword = ((Keyword)(RT.keyword((String)(null), "path")));
        paramsKeyword = ((Keyword)(RT.keyword((String)(null), "params")));
        keywordVar = ((Var)(RT.var("schema.core", "Keyword")));
        uiPermissionsKeyword = ((Keyword)(RT.keyword((String)(null), "ui-permissions")));
        descKeyword = ((Keyword)(RT.keyword((String)(null), "desc")));
        roleUpdateSchemaVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "RoleUpdateSchema")));
        lineValue20 = ((Object)(Integer.valueOf(20)));
        roleUpdateSchemaMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(20))));
        // Var from the parent models namespace; load calls its root function with RoleSchema and
        // selectKeysVector.
        selectSchemaKeysVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models", "select-schema-keys")));
        // The vector holds :desc, :permissions and :ui-permissions in that order; it is the
        // selection passed to select-schema-keys.
        selectKeysVector = ((AFn)(RT.vector(new Object[]{RT.keyword((String)(null), "desc"), RT.keyword((String)(null), "permissions"), RT.keyword((String)(null), "ui-permissions")})));
        deserializeVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "deserialize")));
        lineValue23 = ((Object)(Integer.valueOf(23)));
        arglistsKeyword = ((Keyword)(RT.keyword((String)(null), "arglists")));
        deserializeArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "data")})}))));
        // Function metadata adds :arglists to the file, column and line entries that the schema
        // vars carry.
        deserializeMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(23), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "data")})})))));
        createVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "create")));
        lineValue28 = ((Object)(Integer.valueOf(28)));
        createArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "data")})}))));
        createMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(28), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "data")})})))));
        getByNameVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "get-by-name")));
        lineValue34 = ((Object)(Integer.valueOf(34)));
        getByNameArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "name")})}))));
        getByNameMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(34), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "name")})})))));
        findByNameVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "find-by-name")));
        findByNameArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "name")})}))));
        // Records the same source position and parameter list as getByNameMeta.
        findByNameMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(34), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "name")})})))));
        getByIdVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "get-by-id")));
        lineValue38 = ((Object)(Integer.valueOf(38)));
        getByIdArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})}))));
        getByIdMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(38), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})})))));
        findByIdVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "find-by-id")));
        findByIdArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})}))));
        // Records the same source position and parameter list as getByIdMeta.
        findByIdMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(38), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})})))));
        findAllByNamesVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "find-all-by-names")));
        lineValue42 = ((Object)(Integer.valueOf(42)));
        findAllByNamesArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "names")})}))));
        findAllByNamesMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(42), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "names")})})))));
        deleteByIdVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "delete-by-id!")));
        lineValue48 = ((Object)(Integer.valueOf(48)));
        deleteByIdArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})}))));
        deleteByIdMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(48), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id")})})))));
        allVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "all")));
        lineValue51 = ((Object)(Integer.valueOf(51)));
        allArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db")})}))));
        allMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(51), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db")})})))));
        createBangVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "create!")));
        lineValue54 = ((Object)(Integer.valueOf(54)));
        createBangArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "data")})}))));
        createBangMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(54), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "data")})})))));
        updateByIdVar = ((Var)(RT.var("com.ixsadex.apollo-admin.models.role", "update-by-id!")));
        lineValue60 = ((Object)(Integer.valueOf(60)));
        // Arglists of update-by-id! hold one parameter vector [db id data].
        updateByIdArglists = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id"), Symbol.intern((String)(null), "data")})}))));
        updateByIdMeta = ((AFn)(RT.map(RT.keyword((String)(null), "file"), "com/ixsadex/apollo_admin/models/role.clj", RT.keyword((String)(null), "column"), Integer.valueOf(1), RT.keyword((String)(null), "line"), Integer.valueOf(60), RT.keyword((String)(null), "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern((String)(null), "db"), Symbol.intern((String)(null), "id"), Symbol.intern((String)(null), "data")})})))));
    }

    // Rethrows any throwable without wrapping it, bypassing checked-exception rules.
    private static <T extends java.lang.Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // The unchecked cast lets a checked Throwable pass through a method with no throws clause
        // for it. The object thrown is the original throwable, with its stack trace and cause as
        // they were.
        throw (T)throwable;
    }
}
