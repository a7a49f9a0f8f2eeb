/*
 * Loads the Clojure namespace for the user model on the JVM. The static initializer first fills
 * every const__ field with vars, keywords, symbols and metadata maps, then runs load. load
 * switches into the namespace, runs its loading step and binds each public var's root to either a
 * schema value or a new function object. The order is fixed: __init0 must finish before load reads
 * any field, and UserUpdateSchema is built from UserSchema's root, so UserSchema must be bound
 * first. The shared state is the set of public static fields and the global Clojure vars they
 * point at.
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
 * Nothing here needs an explicit call. Initializing this class, for example through Class.forName,
 * runs the static block once per class loader, and that block defines the whole namespace.
 */
public class user__init {
	/**
	 * Each Var field holds a global var looked up by namespace and name. load reads its current
	 * root with getRawRoot, so it sees whatever value is bound at the moment load runs, not at the
	 * moment __init0 ran.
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
	public static AFn const__9;
	public static Keyword const__10;
	public static Var const__11;
	public static Var const__12;
	public static Keyword const__13;
	public static Keyword const__14;
	public static Keyword const__15;
	public static Keyword const__16;
	public static Keyword const__17;
	public static Var const__18;
	public static Var const__19;
	public static Var const__20;
	public static Var const__21;
	public static Keyword const__22;
	public static Keyword const__23;
	public static Var const__24;
	public static Keyword const__25;
	public static Var const__26;
	public static Keyword const__27;
	public static Keyword const__28;
	public static Var const__29;
	public static Keyword const__30;
	public static Keyword const__31;
	public static Var const__32;
	public static Object const__33;
	public static AFn const__34;
	public static Var const__35;
	public static AFn const__36;
	public static Var const__37;
	public static Object const__38;
	public static Keyword const__39;
	public static Object const__40;
	public static AFn const__41;
	public static Var const__42;
	public static Object const__43;
	public static Object const__44;
	public static AFn const__45;
	public static Var const__46;
	public static Object const__47;
	public static Object const__48;
	public static AFn const__49;
	public static Var const__50;
	public static Object const__51;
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
	public static AFn const__64;
	public static Var const__65;
	public static Object const__66;
	public static Object const__67;
	public static AFn const__68;
	public static Var const__69;
	public static Object const__70;
	public static AFn const__71;
	public static Var const__72;
	public static Object const__73;
	public static Object const__74;
	public static AFn const__75;
	public static Var const__76;
	public static Object const__77;
	public static Object const__78;
	public static AFn const__79;
	public static Var const__80;
	public static Object const__81;
	public static Object const__82;
	public static AFn const__83;
	public static Var const__84;
	public static Object const__85;
	public static Object const__86;
	public static AFn const__87;
	public static Var const__88;
	public static Object const__89;
	public static Object const__90;
	public static AFn const__91;
	
	
	/**
	 * Called only from the static block, after __init0 and inside the pushed thread bindings.
	 * Every var it defines gets metadata first and its root value second. A caller that reaches
	 * one of these vars before its bindRoot step sees it unbound.
	 */
	public static void load() throws Exception {
		((IFn) const__0.getRawRoot()).invoke(const__1);
		
		(new user$loading__4958__auto__()).invoke();
		
		// Register the namespace unless it is clojure.core itself
		if (!((Symbol)(Object)const__1).equals(const__2)) {
			// runInTransaction runs the callable inside a Clojure STM transaction, which can retry
			// the callable if a ref conflicts. The namespace-name comparison above decides whether
			// this step happens at all.
			LockingTransaction.runInTransaction((Callable)(Object)new user$fn__3073());
		}
		
		// UserSchema is a map schema built from an alternating key/value array. Its required keys
		// are :realm-name, :username and :id, each a Str, plus :created-at as an Inst. Each key
		// wrapped by optional-key may be absent: :password-hash (Str), :ui-permissions (vector of
		// Str), :permissions (a set schema of permission maps), :updated-at (Inst), :role-names
		// (maybe a set of Str) and :timezone (maybe Str). With maybe, nil is accepted in place of
		// a value.
		Var userSchemaVar = const__3;
		// The var's metadata is replaced with a map of source file, column and line before the
		// root is bound.
		userSchemaVar.setMeta(((IPersistentMap)const__9));
		// Inside each permission map, :methods is a vector whose elements must satisfy an enum
		// schema. That enum is built by applying enum to the keys of the security namespace's
		// http-methods map. The keys are read once, here, so http-methods must already be bound,
		// and later changes to it do not reach this schema. For example, if http-methods had the
		// keys :get and :post, then {:methods [:get] :path "/x"} passes and {:methods [:put] :path
		// "/x"} fails. :params, when present, must map keywords to vectors of Str.
		userSchemaVar.bindRoot(RT.map(new Object[]{const__10, const__11.getRawRoot(), ((IFn) const__12.getRawRoot()).invoke(const__13), 
                              const__11.getRawRoot(), const__14, const__11.getRawRoot(), 
                              ((IFn) const__12.getRawRoot()).invoke(const__15), RT.vector(new Object[]{const__11.getRawRoot()}), 
                              ((IFn) const__12.getRawRoot()).invoke(const__16), 
                              RT.set(new Object[]{RT.map(new Object[]{const__17, 
                                                                      RT.vector(new Object[]{((IFn) const__18.getRawRoot()).invoke(
                                                                                                   const__19.getRawRoot(), 
                                                                                                   ((IFn) const__20.getRawRoot()).invoke(
                                                                                                                                  const__21.getRawRoot()))}), 
                                                                      const__22, 
                                                                      const__11.getRawRoot(), 
                                                                      ((IFn) const__12.getRawRoot()).invoke(const__23), 
                                                                      RT.mapUniqueKeys(new Object[]{const__24.getRawRoot(), 
                                                                                                    RT.vector(new Object[]{const__11.getRawRoot()})})})}), 
                              ((IFn) const__12.getRawRoot()).invoke(const__25), 
                              const__26.getRawRoot(), const__27, const__11.getRawRoot(), 
                              ((IFn) const__12.getRawRoot()).invoke(const__28), 
                              ((IFn) const__29.getRawRoot()).invoke(RT.set(new Object[]{const__11.getRawRoot()})), 
                              ((IFn) const__12.getRawRoot()).invoke(const__30), 
                              ((IFn) const__29.getRawRoot()).invoke(const__11.getRawRoot()), const__31, 
                              const__26.getRawRoot()}));
		
		// UserUpdateSchema is derived rather than written out. It calls select-schema-keys with
		// the current root of UserSchema and a vector of five keys, so a key renamed in UserSchema
		// must also be renamed in that vector.
		Var userUpdateSchemaVar = const__32;
		userUpdateSchemaVar.setMeta(((IPersistentMap)const__34));
		// All five keys in const__36 are wrapped in optional-key in UserSchema. This line reads
		// UserSchema's root directly, so moving it above the UserSchema binding would hand
		// select-schema-keys an unbound value.
		userUpdateSchemaVar.bindRoot(((IFn) const__35.getRawRoot()).invoke(const__3.getRawRoot(), const__36));
		
		// Each function var below follows the same two steps. The metadata map adds :arglists to
		// the source position, and the root is bound to a fresh instance of the matching function
		// class. deserialize is declared with the single argument data.
		Var deserializeVar = const__37;
		deserializeVar.setMeta(((IPersistentMap)const__41));
		deserializeVar.bindRoot(new user$deserialize());
		
		// The arglists metadata declares verify-password with the arguments password and
		// password-hash, in that order.
		Var verifyPasswordVar = const__42;
		verifyPasswordVar.setMeta(((IPersistentMap)const__45));
		verifyPasswordVar.bindRoot(new user$verify_password());
		
		// The arglists metadata declares assert-valid-password! with one argument, value.
		Var assertValidPasswordVar = const__46;
		assertValidPasswordVar.setMeta(((IPersistentMap)const__49));
		assertValidPasswordVar.bindRoot(new user$assert_valid_password_BANG_());
		
		// The arglists metadata declares hash-pass with one argument, m.
		Var hashPassVar = const__50;
		hashPassVar.setMeta(((IPersistentMap)const__53));
		hashPassVar.bindRoot(new user$hash_pass());
		
		// The arglists metadata declares create with one argument, data. create! further down
		// takes db and data instead, so the two are not interchangeable.
		Var createVar = const__54;
		createVar.setMeta(((IPersistentMap)const__57));
		createVar.bindRoot(new user$create());
		
		// The metadata maps for get-by-username-and-realm and find-by-username-and-realm carry the
		// same position and the same arglists [db username realm-name].
		Var getByUsernameAndRealmVar = const__58;
		getByUsernameAndRealmVar.setMeta(((IPersistentMap)const__61));
		getByUsernameAndRealmVar.bindRoot(new user$get_by_username_and_realm());
		
		Var findByUsernameAndRealmVar = const__62;
		findByUsernameAndRealmVar.setMeta(((IPersistentMap)const__64));
		findByUsernameAndRealmVar.bindRoot(new user$find_by_username_and_realm());
		
		// The metadata maps for get-by-id and find-by-id likewise share a position and the
		// arglists [db id].
		Var getByIdVar = const__65;
		getByIdVar.setMeta(((IPersistentMap)const__68));
		getByIdVar.bindRoot(new user$get_by_id());
		
		Var findByIdVar = const__69;
		findByIdVar.setMeta(((IPersistentMap)const__71));
		findByIdVar.bindRoot(new user$find_by_id());
		
		// The arglists metadata declares all with one argument, db.
		Var allVar = const__72;
		allVar.setMeta(((IPersistentMap)const__75));
		allVar.bindRoot(new user$all());
		
		// The arglists metadata declares create! with the arguments db and data.
		Var createBangVar = const__76;
		createBangVar.setMeta(((IPersistentMap)const__79));
		createBangVar.bindRoot(new user$create_BANG_());
		
		// The arglists metadata declares delete-by-id! with the arguments db and id.
		Var deleteByIdVar = const__80;
		deleteByIdVar.setMeta(((IPersistentMap)const__83));
		deleteByIdVar.bindRoot(new user$delete_by_id_BANG_());
		
		// The arglists metadata for update-by-id! destructures its third argument as a map. It
		// binds new-password from :password and keeps the whole map as data.
		Var updateByIdVar = const__84;
		updateByIdVar.setMeta(((IPersistentMap)const__87));
		updateByIdVar.bindRoot(new user$update_by_id_BANG_());
		
		// The arglists metadata for update-password! destructures its third argument with :keys
		// password and current-password, keeping the whole map as data.
		Var updatePasswordVar = const__88;
		updatePasswordVar.setMeta(((IPersistentMap)const__91));
		updatePasswordVar.bindRoot(new user$update_password_BANG_());
	}
	
	/**
	 * Fills the fields in one pass and defines no var roots. RT.var interns a var in its
	 * namespace, creating the namespace or the var if absent, so vars from schema.core and the
	 * other namespaces exist after this but stay unbound until their own namespaces load. If they
	 * are still unbound when load runs, getRawRoot returns an Unbound object, and invoking that
	 * object throws.
	 */
	public static void __init0() {
		const__0 = ((Var)RT.var("clojure.core", "in-ns"));
		const__1 = (AFn)Symbol.intern(null, "com.ixsadex.apollo-admin.models.user");
		const__2 = (AFn)Symbol.intern(null, "clojure.core");
		const__3 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "UserSchema"));
		const__4 = (Keyword)RT.keyword(null, "file");
		const__5 = (Keyword)RT.keyword(null, "column");
		const__6 = 1;
		const__7 = (Keyword)RT.keyword(null, "line");
		const__8 = 16;
		// The metadata map repeats the file, column and line values inline instead of reading
		// const__4 through const__8.
		const__9 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 16});
		const__10 = (Keyword)RT.keyword(null, "realm-name");
		const__11 = ((Var)RT.var("schema.core", "Str"));
		const__12 = ((Var)RT.var("schema.core", "optional-key"));
		const__13 = (Keyword)RT.keyword(null, "password-hash");
		const__14 = (Keyword)RT.keyword(null, "username");
		const__15 = (Keyword)RT.keyword(null, "ui-permissions");
		const__16 = (Keyword)RT.keyword(null, "permissions");
		const__17 = (Keyword)RT.keyword(null, "methods");
		// The var for apply is needed because enum takes its allowed values as separate arguments,
		// while the keys of http-methods arrive as one sequence.
		const__18 = ((Var)(Object)RT.var("clojure.core", "apply"));
		const__19 = ((Var)(Object)RT.var("schema.core", "enum"));
		const__20 = ((Var)(Object)RT.var("clojure.core", "keys"));
		const__21 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods"));
		const__22 = (Keyword)RT.keyword(null, "path");
		const__23 = (Keyword)RT.keyword(null, "params");
		const__24 = ((Var)RT.var("schema.core", "Keyword"));
		const__25 = (Keyword)RT.keyword(null, "updated-at");
		const__26 = ((Var)RT.var("schema.core", "Inst"));
		const__27 = (Keyword)RT.keyword(null, "id");
		const__28 = (Keyword)RT.keyword(null, "role-names");
		const__29 = ((Var)RT.var("schema.core", "maybe"));
		const__30 = (Keyword)RT.keyword(null, "timezone");
		const__31 = (Keyword)RT.keyword(null, "created-at");
		const__32 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "UserUpdateSchema"));
		const__33 = (Object)30;
		const__34 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 30});
		const__35 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models", "select-schema-keys"));
		// These are the keys handed to select-schema-keys for UserUpdateSchema. They are plain
		// keywords, not optional-key wrappers.
		const__36 = (AFn)(Object)RT.vector(new Object[]{RT.keyword(null, "permissions"), RT.keyword(null, "role-names"), RT.keyword(null, "timezone"), RT.keyword(null, "password-hash"), RT.keyword(null, "ui-permissions")});
		const__37 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "deserialize"));
		const__38 = (Object)33;
		const__39 = (Keyword)RT.keyword(null, "arglists");
		// An arglists value is a list holding one vector of parameter symbols per arity. Every
		// function here has exactly one arity.
		const__40 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}));
		const__41 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 33, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))});
		const__42 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "verify-password"));
		const__43 = (Object)39;
		const__44 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "password"), Symbol.intern(null, "password-hash")})}));
		const__45 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 39, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "password"), Symbol.intern(null, "password-hash")})}))});
		const__46 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "assert-valid-password!"));
		const__47 = (Object)42;
		const__48 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}));
		const__49 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 42, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}))});
		const__50 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "hash-pass"));
		const__51 = (Object)54;
		const__52 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "m")})}));
		const__53 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 54, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "m")})}))});
		const__54 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "create"));
		const__55 = (Object)62;
		const__56 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}));
		const__57 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 62, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))});
		const__58 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "get-by-username-and-realm"));
		const__59 = (Object)71;
		const__60 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "username"), Symbol.intern(null, "realm-name")})}));
		const__61 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 71, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "username"), Symbol.intern(null, "realm-name")})}))});
		const__62 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "find-by-username-and-realm"));
		const__63 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "username"), Symbol.intern(null, "realm-name")})}));
		const__64 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 71, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "username"), Symbol.intern(null, "realm-name")})}))});
		const__65 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "get-by-id"));
		const__66 = (Object)83;
		const__67 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
		const__68 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 83, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))});
		const__69 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "find-by-id"));
		const__70 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
		const__71 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 83, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))});
		const__72 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "all"));
		const__73 = (Object)87;
		const__74 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db")})}));
		const__75 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 87, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db")})}))});
		const__76 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "create!"));
		const__77 = (Object)90;
		const__78 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "data")})}));
		const__79 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 90, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "data")})}))});
		const__80 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "delete-by-id!"));
		const__81 = (Object)96;
		const__82 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}));
		const__83 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 96, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id")})}))});
		const__84 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "update-by-id!"));
		const__85 = (Object)99;
		// A map inside an arglists vector records the destructuring form, with symbols as local
		// names and keywords as the keys looked up.
		const__86 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), RT.map(new Object[]{Symbol.intern(null, "new-password"), RT.keyword(null, "password"), RT.keyword(null, "as"), Symbol.intern(null, "data")})})}));
		const__87 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 99, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), RT.map(new Object[]{Symbol.intern(null, "new-password"), RT.keyword(null, "password"), RT.keyword(null, "as"), Symbol.intern(null, "data")})})}))});
		const__88 = ((Var)(Object)RT.var("com.ixsadex.apollo-admin.models.user", "update-password!"));
		const__89 = (Object)111;
		const__90 = PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "password"), Symbol.intern(null, "current-password")}), RT.keyword(null, "as"), Symbol.intern(null, "data")})})}));
		const__91 = (AFn)RT.map(new Object[]{RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/user.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 111, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "db"), Symbol.intern(null, "id"), RT.map(new Object[]{RT.keyword(null, "keys"), RT.vector(new Object[]{Symbol.intern(null, "password"), Symbol.intern(null, "current-password")}), RT.keyword(null, "as"), Symbol.intern(null, "data")})})}))});
	}
	
	/**
	 * The type parameter is erased, so the cast does nothing at run time and the original
	 * Throwable, checked or not, is thrown unchanged. The RuntimeException return type exists only
	 * so callers can write throw rethrow(t) and satisfy the compiler's flow checks.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
	
	static {
		// Because a static initializer cannot declare checked exceptions, any failure here leaves
		// through rethrow. The JVM then wraps non-Error throwables in ExceptionInInitializerError,
		// and later uses of this class fail with NoClassDefFoundError.
		try {
			// Must come first, because load reads every field that this call assigns.
			__init0();
			// pushNSandLoader pushes thread-local bindings for the current namespace and for the
			// class loader used for the function classes. This is what lets in-ns inside load
			// change only this thread's binding.
			clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models.user__init").getClassLoader());
			try {
				load();
			} finally {
				// The finally clause pops the bindings pushed above whether load returns or
				// throws, so this thread's previous *ns* is restored in both cases.
				Var.popThreadBindings();
			}
		} catch (Throwable thrown) {
			// Any failure from __init0, the binding push or load reaches this point. rethrow
			// throws it as is.
			throw rethrow(thrown);
		}
	}
}
