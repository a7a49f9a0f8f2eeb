/*
 * Initializing this class loads the Clojure namespace
 * com.ixsadex.apollo-admin.models.realm-config. The static block fills the const__ fields through
 * __init0 and then __init1, and runs load() with namespace and class-loader thread bindings
 * pushed. load() builds schema.core map schemas for realm configurations: a base schema, LDAP and
 * Kerberos variants, and update subsets of each. It also builds a type-mapping from realm-type
 * strings to those schemas and registers create and validate multimethod cases keyed by realm
 * type. Finally it binds the deserialize and create-base functions and the database lookup,
 * create, update, delete and list functions.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.MultiFn;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class realm_config__init
{
	/**
	 * Interned vars, symbols and keywords, source-position metadata maps and arglists lists, all
	 * public static and assigned during class initialization. load() dereferences them without
	 * null checks, so __init0 and __init1 must both have run before it.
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
	public static Keyword const__12;
	public static Var const__13;
	public static Keyword const__14;
	public static Keyword const__15;
	public static Keyword const__16;
	public static Var const__17;
	public static Var const__18;
	public static Keyword const__19;
	public static Keyword const__20;
	public static Var const__21;
	public static Object const__22;
	public static AFn const__23;
	public static Var const__24;
	public static Keyword const__25;
	public static AFn const__26;
	public static Var const__27;
	public static Object const__28;
	public static AFn const__29;
	public static Var const__30;
	public static Var const__31;
	public static Keyword const__32;
	public static Keyword const__33;
	public static Var const__34;
	public static Keyword const__35;
	public static Keyword const__36;
	public static Keyword const__37;
	public static Keyword const__38;
	public static Keyword const__39;
	public static Var const__40;
	public static Keyword const__41;
	public static Keyword const__42;
	public static Keyword const__43;
	public static Keyword const__44;
	public static Keyword const__45;
	public static Keyword const__46;
	public static Var const__47;
	public static Keyword const__48;
	public static Keyword const__49;
	public static Var const__50;
	public static Object const__51;
	public static AFn const__52;
	public static AFn const__53;
	public static Var const__54;
	public static Object const__55;
	public static AFn const__56;
	public static Keyword const__57;
	public static Keyword const__58;
	public static Keyword const__59;
	public static Var const__60;
	public static Object const__61;
	public static AFn const__62;
	public static AFn const__63;
	public static Var const__64;
	public static Object const__65;
	public static AFn const__66;
	public static Var const__67;
	public static Object const__68;
	public static Keyword const__69;
	public static Object const__70;
	public static AFn const__71;
	public static Var const__72;
	public static Object const__73;
	public static Object const__74;
	public static AFn const__75;
	public static Var const__76;
	public static Keyword const__77;
	public static Var const__78;
	public static Keyword const__79;
	public static AFn const__80;
	public static Keyword const__81;
	public static AFn const__82;
	public static AFn const__83;
	public static AFn const__84;
	public static Var const__85;
	public static Object const__86;
	public static Object const__87;
	public static AFn const__88;
	public static Var const__89;
	public static Object const__90;
	public static Object const__91;
	public static AFn const__92;
	public static Var const__93;
	public static Object const__94;
	public static Object const__95;
	public static AFn const__96;
	public static Var const__97;
	public static Object const__98;
	public static Object const__99;
	public static AFn const__100;
	public static Var const__101;
	public static Object const__102;
	public static Object const__103;
	public static AFn const__104;
	public static Var const__105;
	public static Object const__106;
	public static Object const__107;
	public static AFn const__108;
	public static Var const__109;
	public static Object const__110;
	public static Object const__111;
	public static AFn const__112;
	public static Var const__113;
	public static Object const__114;
	public static Object const__115;
	public static AFn const__116;
	public static Var const__117;
	public static Object const__118;
	public static Object const__119;
	public static AFn const__120;
	public static Var const__121;
	public static Object const__122;
	public static Object const__123;
	public static AFn const__124;
	/**
	 * Every const__ field that load() reads is assigned in __init0 or __init1, so both must finish
	 * before load() starts.
	 */
	static 
	{
		try 
		{
			__init0();
			__init1();
			// Pushes thread bindings that include the current namespace and the loader of this
			// same class, found through Class.forName on its own name. Vars and classes resolved
			// while load() runs then go through that loader.
			clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.models.realm_config__init").getClassLoader());
			try 
			{
				load();
			} 
			finally 
			{
				// Runs whether load() returns or throws. It pops the frame pushed above, so the
				// caller's thread bindings, including its current namespace, come back either way.
				Var.popThreadBindings();
			}
		} 
		catch (Throwable declaredException) 
		{
			// Any failure, checked or unchecked, leaves unchanged through rethrow. Because it
			// escapes a static initializer, the JVM wraps an Exception in
			// ExceptionInInitializerError, while an Error propagates as it is; either way the
			// class fails to initialize.
			throw rethrow(declaredException);
		}
	}

	/**
	 * Runs the namespace body top to bottom, starting with in-ns, which makes realm-config the
	 * current namespace for every later step. Each var gets its metadata before its root is bound.
	 * Roots are bound in dependency order: the variant schemas read RealmConfigSchema's root, the
	 * update schemas read those, and type-mapping reads all three. Moving a binding earlier would
	 * hand an unbound root to merge or select-schema-keys.
	 */
	public static void load() throws Exception 
	{
		((IFn) const__0.getRawRoot()).invoke(const__1);
		((IFn) (Object) new realm_config$loading__4958__auto__()).invoke();
		// This step is skipped only when the namespace symbol equals clojure.core. The two
		// interned symbols differ, so it always runs, inside an STM transaction via
		// LockingTransaction.
		if (!((Symbol) (Object) const__1).equals(const__2))
			LockingTransaction.runInTransaction((Callable) (Object) new realm_config$fn__4025());
		// RealmConfigSchema requires :id, :name and :realm-type as strings, :enabled as a boolean
		// and :created-at as an instant. It also allows optional :updated-at (an instant) and
		// :role-names (a vector of strings). RT.map takes alternating keys and values, so the
		// optional-key wrappers sit in key positions.
		Var rawRoot = const__3;
		rawRoot.setMeta((IPersistentMap) const__9);
		rawRoot.bindRoot(RT.map(new Object[] 
		{
			const__10, const__11.getRawRoot(), const__12, const__13.getRawRoot(), const__14, const__11.getRawRoot(), const__15, const__11.getRawRoot(), const__16,
			const__17.getRawRoot(),
			((IFn) const__18.getRawRoot()).invoke(const__19), const__17.getRawRoot(), ((IFn) const__18.getRawRoot()).invoke(const__20), RT.vector(new Object[] { const__11.getRawRoot() })
		}));
		Var b1 = const__21;
		b1.setMeta((IPersistentMap) const__23);
		// RealmConfigUpdateSchema is select-schema-keys applied to the base schema's current root
		// and the key vector [:enabled :config :role-names]. The exact selection rules belong to
		// that function in the parent models namespace.
		b1.bindRoot(((IFn) const__24.getRawRoot()).invoke(const__3.getRawRoot(), const__26));
		// LdapConfig merges three maps from left to right, so later keys win. It takes the base
		// schema, then :realm-type narrowed to schema eq "ldap", then a required :config map.
		// Example: a record with :realm-type "kerberos" satisfies RealmConfigSchema but fails
		// LdapConfig, because only the exact string "ldap" matches.
		Var b2 = const__27;
		b2.setMeta((IPersistentMap) const__29);
		// :config requires :host (string), :port (integer) and :ssl (boolean). Optional :bind
		// holds :dn and :password. :login must match either a {:bind-dn-template} map or a
		// {:search-bind {:base-dn :filter-template}} map. Optional :groups holds :role-mapping, a
		// vector of string pairs labelled ldap-group-name and fusion-role-name, plus an optional
		// :search map with :base-dn, :filter-template and :group-name-attribute.
		b2.bindRoot(((IFn) const__30.getRawRoot()).invoke(const__3.getRawRoot(), RT.mapUniqueKeys(new Object[] 
		{
			const__15,
			((IFn) const__31.getRawRoot()).invoke("ldap")
		}), RT.mapUniqueKeys(new Object[] 
		{
			const__25, RT.map(new Object[] 
			{
				const__32, const__11.getRawRoot(), const__33, const__34.getRawRoot(), const__35,
				const__13.getRawRoot(),
				((IFn) const__18.getRawRoot()).invoke(const__36),
				RT.mapUniqueKeys(new Object[] 
				{
					const__37, const__11.getRawRoot(), const__38, const__11.getRawRoot()
				}),
				const__39,
				((IFn) const__40.getRawRoot()).invoke(RT.mapUniqueKeys(new Object[] { const__41, const__11.getRawRoot() }), RT.mapUniqueKeys(new Object[] 
				{
					const__42,
					RT.mapUniqueKeys(new Object[] { const__43, const__11.getRawRoot(), const__44, const__11.getRawRoot() })
				})),
				((IFn) const__18.getRawRoot()).invoke(const__45),
				RT.map(new Object[] 
				{
					const__46,
					RT.vector(new Object[] 
					{
						((IFn) const__47.getRawRoot()).invoke(const__11.getRawRoot(), "ldap-group-name", const__11.getRawRoot(), "fusion-role-name")
					}),
					((IFn) const__18.getRawRoot()).invoke(const__48),
					RT.mapUniqueKeys(new Object[] 
					{
						const__43, const__11.getRawRoot(), const__44, const__11.getRawRoot(), const__49,
						const__11.getRawRoot()
					})
				})
			})
		})));
		Var b3 = const__50;
		b3.setMeta((IPersistentMap) const__52);
		// LdapUpdateConfig selects :config, :enabled and :role-names from LdapConfig's root, which
		// is bound just above. Swapping these two definitions would pass an unbound root.
		b3.bindRoot(((IFn) const__24.getRawRoot()).invoke(const__27.getRawRoot(), const__53));
		Var b4 = const__54;
		b4.setMeta((IPersistentMap) const__56);
		// KerberosConfig merges the base schema with a :config map whose :principal, :keytab and
		// :name-rules are all strings. It adds no :realm-type entry, so :realm-type keeps the base
		// rule of any string.
		b4.bindRoot(((IFn) const__30.getRawRoot()).invoke(const__3.getRawRoot(), RT.mapUniqueKeys(new Object[] 
		{
			const__25, RT.mapUniqueKeys(new Object[] 
			{
				const__57, const__11.getRawRoot(), const__58, const__11.getRawRoot(), const__59, const__11.getRawRoot()
			})
		})));
		Var b5 = const__60;
		b5.setMeta((IPersistentMap) const__62);
		// KerberosUpdateConfig selects the same three keys from KerberosConfig's root, so that
		// binding must come first.
		b5.bindRoot(((IFn) const__24.getRawRoot()).invoke(const__54.getRawRoot(), const__63));
		Var b6 = const__64;
		b6.setMeta((IPersistentMap) const__66);
		// type-mapping maps realm-type strings to full schemas. Lookup is by exact string: "LDAP"
		// or the keyword :ldap finds nothing, and a plain get would return nil. The schema roots
		// are read now, so rebinding a schema var later leaves this map holding the old value.
		b6.bindRoot(RT.mapUniqueKeys(new Object[] 
		{
			"native", const__3.getRawRoot(), "ldap", const__27.getRawRoot(), "kerberos", const__54.getRawRoot()
		}));
		Var b7 = const__67;
		b7.setMeta((IPersistentMap) const__71);
		// deserialize is bound to a one-argument function; its metadata records the parameter
		// vector [data].
		b7.bindRoot(new realm_config$deserialize());
		Var b8 = const__72;
		b8.setMeta((IPersistentMap) const__75);
		// create-base also takes [data]. After it is bound, a setup function runs and create
		// methods are added for "native", "ldap", "kerberos" and :default. After a second setup
		// call, validate methods are added for [:create "native"], [:update "native"], [:create
		// "ldap"] and [:update "ldap"]. Each cast to MultiFn needs that var's root to be a MultiFn
		// already, so the setup calls must come before the registrations.
		b8.bindRoot(new realm_config$create_base());
		((IFn) (Object) new realm_config$fn__4029()).invoke();
		((MultiFn) const__76.getRawRoot()).addMethod("native", (IFn) (Object) new realm_config$fn__4033());
		((MultiFn) const__76.getRawRoot()).addMethod("ldap", (IFn) (Object) new realm_config$fn__4036());
		((MultiFn) const__76.getRawRoot()).addMethod("kerberos", (IFn) (Object) new realm_config$fn__4038());
		((MultiFn) const__76.getRawRoot()).addMethod(const__77, (IFn) (Object) new realm_config$fn__4040());
		((IFn) (Object) new realm_config$fn__4042()).invoke();
		((MultiFn) const__78.getRawRoot()).addMethod(const__80, (IFn) (Object) new realm_config$fn__4048());
		((MultiFn) const__78.getRawRoot()).addMethod(const__82, (IFn) (Object) new realm_config$fn__4050());
		((MultiFn) const__78.getRawRoot()).addMethod(const__83, (IFn) (Object) new realm_config$fn__4052());
		((MultiFn) const__78.getRawRoot()).addMethod(const__84, (IFn) (Object) new realm_config$fn__4054());
		((IFn) (Object) new realm_config$fn__4056()).invoke();
		// get-by-id and find-by-id both take [db id] and record the same source line in their
		// metadata. The by-name pair and the by-enabled-and-name pair do the same, each taking [db
		// name].
		Var b9 = const__85;
		b9.setMeta((IPersistentMap) const__88);
		b9.bindRoot(new realm_config$get_by_id());
		Var b10 = const__89;
		b10.setMeta((IPersistentMap) const__92);
		b10.bindRoot(new realm_config$find_by_id());
		Var b11 = const__93;
		b11.setMeta((IPersistentMap) const__96);
		b11.bindRoot(new realm_config$get_by_name());
		Var b12 = const__97;
		b12.setMeta((IPersistentMap) const__100);
		b12.bindRoot(new realm_config$find_by_name());
		Var b13 = const__101;
		b13.setMeta((IPersistentMap) const__104);
		b13.bindRoot(new realm_config$get_by_enabled_and_name());
		Var b14 = const__105;
		b14.setMeta((IPersistentMap) const__108);
		b14.bindRoot(new realm_config$find_by_enabled_and_name());
		Var b15 = const__109;
		b15.setMeta((IPersistentMap) const__112);
		// create! takes [db data], the only write among these functions that needs no id.
		b15.bindRoot(new realm_config$create_BANG_());
		Var b16 = const__113;
		b16.setMeta((IPersistentMap) const__116);
		// update-by-id! takes [db id data]: the record to change and the new values.
		b16.bindRoot(new realm_config$update_by_id_BANG_());
		Var b17 = const__117;
		b17.setMeta((IPersistentMap) const__120);
		// delete-by-id! takes [db id].
		b17.bindRoot(new realm_config$delete_by_id_BANG_());
		Var b18 = const__121;
		b18.setMeta((IPersistentMap) const__124);
		// all takes only [db]. The function invoked right after it is the last step of load(), so
		// it runs with every var above already bound.
		b18.bindRoot(new realm_config$all());
		((IFn) (Object) new realm_config$fn__4084()).invoke();
	}

	/**
	 * Interns each var, symbol and keyword that load() needs. RT.var finds or creates both the
	 * namespace and the var, so these calls succeed even before any root is bound.
	 */
	public static void __init0() 
	{
		const__0 = (Var) RT.var("clojure.core", "in-ns");
		// This namespace symbol is passed to in-ns and compared with clojure.core in load().
		const__1 = (AFn) (Object) Symbol.intern(null, "com.ixsadex.apollo-admin.models.realm-config");
		const__2 = (AFn) (Object) Symbol.intern(null, "clojure.core");
		const__3 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigSchema");
		const__4 = (Keyword) RT.keyword(null, "file");
		const__5 = (Keyword) RT.keyword(null, "column");
		const__6 = 1;
		const__7 = (Keyword) RT.keyword(null, "line");
		const__8 = 9;
		// Each metadata map records file, column and line for one var. The boxed numbers beside
		// such maps repeat their line values.
		const__9 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 9 });
		const__10 = (Keyword) RT.keyword(null, "id");
		// schema.core vars are stored as Var objects and dereferenced with getRawRoot inside
		// load(). The schema.core namespace must therefore have bound them before load() runs.
		const__11 = (Var) RT.var("schema.core", "Str");
		const__12 = (Keyword) RT.keyword(null, "enabled");
		const__13 = (Var) RT.var("schema.core", "Bool");
		const__14 = (Keyword) RT.keyword(null, "name");
		const__15 = (Keyword) RT.keyword(null, "realm-type");
		const__16 = (Keyword) RT.keyword(null, "created-at");
		const__17 = (Var) RT.var("schema.core", "Inst");
		// optional-key wraps a keyword so the map schema accepts records that lack that key.
		const__18 = (Var) RT.var("schema.core", "optional-key");
		const__19 = (Keyword) RT.keyword(null, "updated-at");
		const__20 = (Keyword) RT.keyword(null, "role-names");
		const__21 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "RealmConfigUpdateSchema");
		const__22 = 18;
		const__23 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 18 });
		// select-schema-keys comes from the parent models namespace, not from schema.core.
		const__24 = (Var) RT.var("com.ixsadex.apollo-admin.models", "select-schema-keys");
		const__25 = (Keyword) RT.keyword(null, "config");
		const__26 = (AFn) RT.vector(new Object[] { RT.keyword(null, "enabled"), RT.keyword(null, "config"), RT.keyword(null, "role-names") });
		const__27 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "LdapConfig");
		const__28 = 32;
		const__29 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 32 });
		const__30 = (Var) RT.var("clojure.core", "merge");
		const__31 = (Var) RT.var("schema.core", "eq");
		const__32 = (Keyword) RT.keyword(null, "host");
		const__33 = (Keyword) RT.keyword(null, "port");
		const__34 = (Var) RT.var("schema.core", "Int");
		const__35 = (Keyword) RT.keyword(null, "ssl");
		const__36 = (Keyword) RT.keyword(null, "bind");
		const__37 = (Keyword) RT.keyword(null, "dn");
		const__38 = (Keyword) RT.keyword(null, "password");
		const__39 = (Keyword) RT.keyword(null, "login");
		const__40 = (Var) RT.var("schema.core", "either");
		const__41 = (Keyword) RT.keyword(null, "bind-dn-template");
		const__42 = (Keyword) RT.keyword(null, "search-bind");
		const__43 = (Keyword) RT.keyword(null, "base-dn");
		const__44 = (Keyword) RT.keyword(null, "filter-template");
		const__45 = (Keyword) RT.keyword(null, "groups");
		const__46 = (Keyword) RT.keyword(null, "role-mapping");
		const__47 = (Var) RT.var("schema.core", "pair");
		const__48 = (Keyword) RT.keyword(null, "search");
		const__49 = (Keyword) RT.keyword(null, "group-name-attribute");
		const__50 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "LdapUpdateConfig");
		const__51 = 76;
		const__52 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 76 });
		const__53 = (AFn) RT.vector(new Object[] { RT.keyword(null, "config"), RT.keyword(null, "enabled"), RT.keyword(null, "role-names") });
		const__54 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosConfig");
		const__55 = 79;
		const__56 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 79 });
		const__57 = (Keyword) RT.keyword(null, "principal");
		const__58 = (Keyword) RT.keyword(null, "keytab");
		const__59 = (Keyword) RT.keyword(null, "name-rules");
		const__60 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosUpdateConfig");
		const__61 = 86;
		const__62 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 86 });
		const__63 = (AFn) RT.vector(new Object[] { RT.keyword(null, "config"), RT.keyword(null, "enabled"), RT.keyword(null, "role-names") });
		const__64 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "type-mapping");
		const__65 = 89;
		const__66 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 89 });
		const__67 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "deserialize");
		const__68 = 94;
		const__69 = (Keyword) RT.keyword(null, "arglists");
		// arglists metadata is a list of parameter vectors of symbols; here there is a single
		// arity taking data.
		const__70 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "data") }) }));
		const__71 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 94, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "data") }) })) });
		const__72 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "create-base");
		const__73 = 97;
		const__74 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "data") }) }));
		const__75 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 97, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "data") }) })) });
		const__76 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "create");
		const__77 = (Keyword) RT.keyword(null, "default");
		const__78 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
		const__79 = (Keyword) RT.keyword(null, "create");
		// validate dispatch values are two-element vectors: an operation keyword followed by a
		// realm-type string.
		const__80 = (AFn) RT.vector(new Object[] { RT.keyword(null, "create"), "native" });
		const__81 = (Keyword) RT.keyword(null, "update");
		const__82 = (AFn) RT.vector(new Object[] { RT.keyword(null, "update"), "native" });
		const__83 = (AFn) RT.vector(new Object[] { RT.keyword(null, "create"), "ldap" });
		const__84 = (AFn) RT.vector(new Object[] { RT.keyword(null, "update"), "ldap" });
		const__85 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-id");
		const__86 = 146;
		const__87 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) }));
		const__88 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 146, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) })) });
		const__89 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-id");
		const__90 = 146;
		const__91 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) }));
		const__92 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 146, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) })) });
		const__93 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-name");
		const__94 = 150;
		const__95 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) }));
		const__96 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 150, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) })) });
		const__97 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-name");
		const__98 = 150;
		const__99 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) }));
	}

	/**
	 * Assigns the remaining constants, const__100 to const__124. These cover find-by-name's
	 * metadata and the vars and metadata for the enabled-and-name lookups, create!, update-by-id!,
	 * delete-by-id! and all.
	 */
	public static void __init1() 
	{
		const__100 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 150, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) })) });
		const__101 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-enabled-and-name");
		const__102 = 154;
		const__103 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) }));
		const__104 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 154, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) })) });
		const__105 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "find-by-enabled-and-name");
		const__106 = 154;
		const__107 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) }));
		const__108 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 154, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "name") }) })) });
		const__109 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "create!");
		const__110 = 158;
		const__111 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "data") }) }));
		const__112 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 158, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "data") }) })) });
		const__113 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "update-by-id!");
		const__114 = 164;
		const__115 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id"), Symbol.intern(null, "data") }) }));
		const__116 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 164, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id"), Symbol.intern(null, "data") }) })) });
		const__117 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "delete-by-id!");
		const__118 = 171;
		const__119 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) }));
		const__120 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 171, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db"), Symbol.intern(null, "id") }) })) });
		const__121 = (Var) RT.var("com.ixsadex.apollo-admin.models.realm-config", "all");
		const__122 = 174;
		const__123 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db") }) }));
		const__124 = (AFn) RT.map(new Object[] { RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/realm_config.clj", RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 174, RT.keyword(null, "arglists"), PersistentList.create(Arrays.asList(new Object[] { RT.vector(new Object[] { Symbol.intern(null, "db") }) })) });
	}

	/**
	 * Throws the given Throwable as it is, checked or not. The cast to T is erased at run time, so
	 * nothing is wrapped, and Java's checked-exception rules see only the inferred type T, so no
	 * throws clause is demanded. It never returns; the RuntimeException return type only lets
	 * callers write throw rethrow(e) so the path visibly ends.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T 
	{
		throw ((T) paramThrowable);
	}
}
