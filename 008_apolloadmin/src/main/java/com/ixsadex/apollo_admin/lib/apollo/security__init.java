/*
 * Loads a Clojure namespace and defines its vars from Java. The static initializer first runs
 * __init0, which fills the public static fields with vars, symbols, keywords and metadata maps. It
 * then runs load, which enters the namespace, runs its loading function, and gives each var its
 * metadata and root value. load reads every field __init0 sets, so __init0 must run first. Inside
 * load, http-methods must be bound before http-methods-inv, because the second is built from the
 * first.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import com.ixsadex.apollo.security.HttpMethod;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Holds the namespace's constants and runs the load once, when the JVM initializes the class.
 */
public class security__init {
	/**
	 * Each const field is null until __init0 runs. Var fields name namespace vars, AFn fields hold
	 * symbols or metadata maps, and Object fields hold boxed source positions or arglist lists.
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
	public static AFn const__17;
	public static Var const__18;
	public static Var const__19;
	public static Object const__20;
	public static Object const__21;
	public static AFn const__22;
	public static Var const__23;
	public static Object const__24;
	public static Object const__25;
	public static AFn const__26;
	public static Var const__27;
	public static Object const__28;
	public static Object const__29;
	public static AFn const__30;
	public static Var const__31;
	public static Object const__32;
	public static Object const__33;
	public static AFn const__34;
	public static Var const__35;
	public static Object const__36;
	public static Object const__37;
	public static AFn const__38;
	public static Var const__39;
	public static Object const__40;
	public static Object const__41;
	public static AFn const__42;
	public static Var const__43;
	public static Object const__44;
	public static Object const__45;
	public static AFn const__46;

	static {
		// Any throwable from __init0 or load goes through rethrow unchanged. A non-Error throwable
		// leaving a static initializer reaches the JVM, which wraps it in
		// ExceptionInInitializerError, and the class then cannot be used.
		try {
			__init0();
			// Pushes thread bindings for the namespace and this class's loader, so the in-ns call
			// in load changes only this thread's binding. The finally block pops them even when
			// load throws.
			clojure.lang.Compiler.pushNSandLoader(Class.forName(
					"com.ixsadex.apollo_admin.lib.apollo.security__init")
					.getClassLoader());
			try {
				load();
			} finally {
				Var.popThreadBindings();
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Calls in-ns with this namespace's symbol, then invokes the loading function object. Unless
	 * the namespace is clojure.core, it runs a further function object inside a
	 * LockingTransaction. It then binds nine vars in a fixed order.
	 */
	public static void load() throws Exception {
		((IFn) const__0.getRawRoot()).invoke(const__1);
		((IFn) new security$loading__4958__auto__()).invoke();
		// const__1 is this namespace's symbol and const__2 is clojure.core, so the symbols differ
		// and the transaction branch always runs for this class.
		if (!((Symbol) const__1).equals(const__2)) {
			LockingTransaction.runInTransaction(new security$fn__3011());
		}
		// Each var follows the same pattern: its metadata map (source file, column, line and, for
		// functions, arglists) is set first, then its root is bound to a shared function object or
		// value.
		Var newSecurityManagerVar = security__init.const__3;
		newSecurityManagerVar
				.setMeta((IPersistentMap) const__11);
		newSecurityManagerVar.bindRoot(new security$new_security_manager());
		Var httpMethodsVar = security__init.const__12;
		httpMethodsVar.setMeta((IPersistentMap) const__14);
		// mapUniqueKeys requires the keys to be distinct, which they are: the six method-name
		// strings, each mapped to the HttpMethod constant of the same name.
		httpMethodsVar.bindRoot(RT.mapUniqueKeys("GET", HttpMethod.GET,
				"POST", HttpMethod.POST, "PUT", HttpMethod.PUT, "PATCH",
				HttpMethod.PATCH, "DELETE", HttpMethod.DELETE, "HEAD",
				HttpMethod.HEAD));
		Var httpMethodsInvVar = security__init.const__15;
		httpMethodsInvVar.setMeta((IPersistentMap) const__17);
		// Calls clojure.set/map-invert on the root just bound to http-methods. For example, "GET"
		// -> HttpMethod.GET becomes HttpMethod.GET -> "GET". If this ran before that binding,
		// map-invert would receive the unbound placeholder instead of the map.
		httpMethodsInvVar.bindRoot(((IFn) const__18.getRawRoot())
				.invoke(security__init.const__12.getRawRoot()));
		// The remaining six vars each get a single instance of their function class as root,
		// shared by every caller. new-permission, new-request and is-authorized? come first, then
		// the two deseriaize vars, then the two serialize vars.
		Var newPermissionVar = security__init.const__19;
		newPermissionVar.setMeta((IPersistentMap) const__22);
		newPermissionVar.bindRoot(new security$new_permission());
		Var newRequestVar = security__init.const__23;
		newRequestVar.setMeta((IPersistentMap) const__26);
		newRequestVar.bindRoot(new security$new_request());
		Var isAuthorizedVar = security__init.const__27;
		isAuthorizedVar.setMeta((IPersistentMap) const__30);
		isAuthorizedVar.bindRoot(new security$is_authorized_QMARK_());
		Var deseriaizePermissionsVar = security__init.const__31;
		deseriaizePermissionsVar
				.setMeta((IPersistentMap) const__34);
		deseriaizePermissionsVar.bindRoot(new security$deseriaize_permissions());
		Var deseriaizePermissionVar = security__init.const__35;
		deseriaizePermissionVar
				.setMeta((IPersistentMap) const__38);
		deseriaizePermissionVar.bindRoot(new security$deseriaize_permission());
		Var serializePermissionVar = security__init.const__39;
		serializePermissionVar
				.setMeta((IPersistentMap) const__42);
		serializePermissionVar.bindRoot(new security$serialize_permission());
		Var serializePermissionsVar = security__init.const__43;
		serializePermissionsVar
				.setMeta((IPersistentMap) const__46);
		serializePermissionsVar.bindRoot(new security$serialize_permissions());
	}

	/**
	 * Builds every constant through RT.var, Symbol.intern, RT.keyword, RT.map and RT.vector.
	 * RT.var finds or interns a var by namespace and name without loading that namespace. RT.map
	 * takes alternating keys and values.
	 */
	public static void __init0() {
		// load uses this var's root to switch the current namespace.
		const__0 = ((Var) RT.var("clojure.core", "in-ns"));
		const__1 = ((AFn) Symbol
				.intern(null,
						"com.ixsadex.apollo-admin.lib.apollo.security"));
		const__2 = ((AFn) Symbol.intern(null, "clojure.core"));
		const__3 = ((Var) RT
				.var("com.ixsadex.apollo-admin.lib.apollo.security",
						"new-security-manager"));
		const__4 = ((Keyword) RT.keyword(null, "file"));
		const__5 = ((Keyword) RT.keyword(null, "column"));
		const__6 = 1;
		const__7 = ((Keyword) RT.keyword(null, "line"));
		const__8 = 14;
		const__9 = ((Keyword) RT.keyword(null, "arglists"));
		// One empty argument vector, so the arglists metadata declares new-security-manager with
		// zero arguments.
		const__10 = PersistentList.create(Arrays.asList(new Object[] { RT
				.vector((Object[]) new Object[] {}) }));
		// The metadata map set on new-security-manager. Its arglists entry is rebuilt here rather
		// than taken from const__10.
		const__11 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						14,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays
								.asList(new Object[] { RT
										.vector((Object[]) new Object[] {}) })) }));
		const__12 = ((Var) RT.var(
				"com.ixsadex.apollo-admin.lib.apollo.security",
				"http-methods"));
		// The numbered Object constants repeat the line values embedded in the matching metadata
		// maps.
		const__13 = 17;
		const__14 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"), 1,
						RT.keyword(null, "line"), 17 }));
		const__15 = ((Var) RT.var(
				"com.ixsadex.apollo-admin.lib.apollo.security",
				"http-methods-inv"));
		const__16 = 25;
		const__17 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"), 1,
						RT.keyword(null, "line"), 25 }));
		// map-invert is only looked up here. Its root must already be bound when load reaches
		// http-methods-inv, since RT.var does not load clojure.set.
		const__18 = ((Var) RT.var("clojure.set", "map-invert"));
		const__19 = ((Var) RT.var(
				"com.ixsadex.apollo-admin.lib.apollo.security",
				"new-permission"));
		const__20 = 27;
		// A single map argument, destructured into methods, path and params, with the whole map
		// also bound to data.
		const__21 = PersistentList.create(Arrays.asList(new Object[] { RT
				.vector(new Object[] { RT
						.map(new Object[] {
								RT.keyword(null, "keys"),
								RT.vector(new Object[] {
										Symbol.intern(null, "methods"),
										Symbol.intern(null, "path"),
										Symbol.intern(null, "params") }),
								RT.keyword(null, "as"),
								Symbol.intern(null, "data") }) }) }));
		const__22 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						27,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays.asList(new Object[] { RT
								.vector(new Object[] { RT
										.map(new Object[] {
												RT.keyword(null, "keys"),
												RT.vector(new Object[] {
														Symbol.intern(null,
																"methods"),
														Symbol.intern(null,
																"path"),
														Symbol.intern(null,
																"params") }),
												RT.keyword(null, "as"),
												Symbol.intern(null, "data") }) }) })) }));
		const__23 = ((Var) RT.var(
				"com.ixsadex.apollo-admin.lib.apollo.security",
				"new-request"));
		const__24 = 42;
		// new-request takes one map argument, destructured into method and path, with no :as name.
		const__25 = PersistentList.create(Arrays.asList(new Object[] { RT
				.vector(new Object[] { RT.map(new Object[] {
						RT.keyword(null, "keys"),
						RT.vector(new Object[] { Symbol.intern(null, "method"),
								Symbol.intern(null, "path") }) }) }) }));
		const__26 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						42,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays.asList(new Object[] { RT
								.vector(new Object[] { RT
										.map(new Object[] {
												RT.keyword(null, "keys"),
												RT.vector(new Object[] {
														Symbol.intern(null,
																"method"),
														Symbol.intern(null,
																"path") }) }) }) })) }));
		const__27 = ((Var) RT.var(
				"com.ixsadex.apollo-admin.lib.apollo.security",
				"is-authorized?"));
		const__28 = 45;
		// is-authorized? takes three positional arguments: security-manager, permissions and
		// request.
		const__29 = PersistentList.create(Arrays.asList(new Object[] { RT
				.vector(new Object[] {
						Symbol.intern(null, "security-manager"),
						Symbol.intern(null, "permissions"),
						Symbol.intern(null, "request") }) }));
		const__30 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						45,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays.asList(new Object[] { RT
								.vector(new Object[] {
										Symbol.intern(null,
												"security-manager"),
										Symbol.intern(null, "permissions"),
										Symbol.intern(null, "request") }) })) }));
		const__31 = ((Var) RT
				.var("com.ixsadex.apollo-admin.lib.apollo.security",
						"deseriaize-permissions"));
		const__32 = 52;
		// Both deseriaize functions declare one argument, pstr.
		const__33 = PersistentList.create(Arrays.asList(new Object[] {
				RT.vector(new Object[] { Symbol.intern(null, "pstr") }) }));
		const__34 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						52,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays
								.asList(new Object[] { RT
										.vector(new Object[] { Symbol.intern(
												null, "pstr") }) })) }));
		const__35 = ((Var) RT
				.var("com.ixsadex.apollo-admin.lib.apollo.security",
						"deseriaize-permission"));
		const__36 = 69;
		const__37 = PersistentList.create(Arrays.asList(new Object[] {
				RT.vector(new Object[] { Symbol.intern(null, "pstr") }) }));
		const__38 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						69,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays
								.asList(new Object[] { RT
										.vector(new Object[] { Symbol.intern(
												null, "pstr") }) })) }));
		const__39 = ((Var) RT
				.var("com.ixsadex.apollo-admin.lib.apollo.security",
						"serialize-permission"));
		const__40 = 72;
		// The argument vector carries :pre metadata holding the form (map? permission-map), with
		// its own source position. The arglists therefore record a precondition that the argument
		// is a map.
		const__41 = PersistentList.create(Arrays.asList(new Object[] { ((IObj) RT
				.vector(new Object[] { Symbol.intern(null, "permission-map") }))
				.withMeta((IPersistentMap) RT.map(new Object[] {
						RT.keyword(null, "pre"),
						RT.vector(new Object[] { ((IObj) PersistentList
								.create(Arrays.asList(new Object[] {
										Symbol.intern(null, "map?"),
										Symbol.intern(null, "permission-map") }))).withMeta(
								(IPersistentMap) RT.map(new Object[] {
										RT.keyword(null, "line"), 73,
										RT.keyword(null, "column"), 10 })) }) })) }));
		// Same arglist and :pre data as const__41, built again inside the metadata map for
		// serialize-permission.
		const__42 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						72,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays.asList(new Object[] { ((IObj) RT
								.vector(new Object[] { Symbol.intern(null,
										"permission-map") }))
								.withMeta((IPersistentMap) RT
										.map(new Object[] {
												RT.keyword(null, "pre"),
												RT.vector(new Object[] { ((IObj) PersistentList
														.create(Arrays
																.asList(new Object[] {
																		Symbol.intern(
																				null,
																				"map?"),
																		Symbol.intern(
																				null,
																				"permission-map") })))
														.withMeta(
																(IPersistentMap) RT
																		.map(new Object[] {
																				RT.keyword(
																						null,
																						"line"),
																				73,
																				RT.keyword(
																						null,
																						"column"),
																				10 })) }) })) })) }));
		const__43 = ((Var) RT
				.var("com.ixsadex.apollo-admin.lib.apollo.security",
						"serialize-permissions"));
		const__44 = 80;
		// Like const__41, but the recorded :pre form is (coll? permission-maps), requiring a
		// collection instead of a map.
		const__45 = PersistentList.create(Arrays.asList(new Object[] { ((IObj) RT
				.vector(new Object[] { Symbol.intern(null, "permission-maps") }))
				.withMeta((IPersistentMap) RT.map(new Object[] {
						RT.keyword(null, "pre"),
						RT.vector(new Object[] { ((IObj) PersistentList
								.create(Arrays.asList(new Object[] {
										Symbol.intern(null, "coll?"),
										Symbol.intern(null, "permission-maps") }))).withMeta(
								(IPersistentMap) RT.map(new Object[] {
										RT.keyword(null, "line"), 81,
										RT.keyword(null, "column"), 10 })) }) })) }));
		// The metadata for serialize-permissions, repeating const__45's arglist and its coll?
		// precondition.
		const__46 = ((AFn) RT
				.map(new Object[] {
						RT.keyword(null, "file"),
						"com/ixsadex/apollo_admin/lib/apollo/security.clj",
						RT.keyword(null, "column"),
						1,
						RT.keyword(null, "line"),
						80,
						RT.keyword(null, "arglists"),
						PersistentList.create(Arrays.asList(new Object[] { ((IObj) RT
								.vector(new Object[] { Symbol.intern(null,
										"permission-maps") }))
								.withMeta((IPersistentMap) RT
										.map(new Object[] {
												RT.keyword(null, "pre"),
												RT.vector(new Object[] { ((IObj) PersistentList
														.create(Arrays
																.asList(new Object[] {
																		Symbol.intern(
																				null,
																				"coll?"),
																		Symbol.intern(
																				null,
																				"permission-maps") })))
														.withMeta(
																(IPersistentMap) RT
																		.map(new Object[] {
																				RT.keyword(
																						null,
																						"line"),
																				81,
																				RT.keyword(
																						null,
																						"column"),
																				10 })) }) })) })) }));
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Because of type erasure, the cast to T does nothing at runtime. The declared
		// RuntimeException return type lets callers write throw rethrow(...), but the method never
		// returns normally.
		throw (T) thrown;
	}
}
