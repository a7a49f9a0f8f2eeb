/*
 * Builds the Clojure namespace com.ixsadex.apollo-admin.lib.env at class initialization. __init0
 * resolves the vars and builds their metadata maps. load then enters the namespace and binds six
 * vars in order: four private helpers, the public env value and the public get-int. env is not a
 * function but a value computed during load by merging the results of read-system-env and
 * read-system-props. It is therefore fixed at that moment, and later changes to the process
 * environment or system properties do not appear in it.
 */
package com.ixsadex.apollo_admin.lib;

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

public class env__init {

	// Switches into the namespace and binds each var to its metadata and value.
	public static void load() throws Exception {
		((IFn)const__0.getRawRoot()).invoke(const__1);
		new env$loading__4958__auto__().invoke();
		// const__1 is this namespace's symbol and differs from clojure.core, so for this class the
		// transaction step runs.
		if(!const__1.equals(const__2))
			LockingTransaction.runInTransaction(new env$fn__3611());
		Var var = const__3;
		var.setMeta((IPersistentMap)const__12);
		var.bindRoot(new env$keywordize());
		var = const__13;
		var.setMeta((IPersistentMap)const__16);
		var.bindRoot(new env$sanitize());
		var = const__17;
		var.setMeta((IPersistentMap)const__20);
		// read-system-env and read-system-props must get their roots here, before the env binding
		// below invokes them through getRawRoot.
		var.bindRoot(new env$read_system_env());
		var = const__21;
		var.setMeta((IPersistentMap)const__24);
		var.bindRoot(new env$read_system_props());
		var = const__25;
		var.setMeta((IPersistentMap)const__28);
		// merge gives the later map priority, so a system-property entry wins over an environment
		// entry with the same key; for example, if both yield one key with values a and b, env
		// holds b.
		var.bindRoot(((IFn)const__29.getRawRoot()).invoke(((IFn)const__17.getRawRoot()).invoke(),((IFn)const__21.getRawRoot()).invoke()));
		var = const__30;
		var.setMeta((IPersistentMap)const__33);
		// get-int is bound last; its arglists record a required key and an optional default value.
		var.bindRoot(new env$get_int());

	}

	public static void __init0() {
		const__0 = ((Var)(RT.var("clojure.core", "in-ns")));
		const__1 = ((AFn)(Symbol.intern(null, "com.ixsadex.apollo-admin.lib.env")));
		const__2 = ((AFn)(Symbol.intern(null, "clojure.core")));
		const__3 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "keywordize")));
		const__4 = ((Keyword)(RT.keyword(null, "file")));
		const__5 = ((Keyword)(RT.keyword(null, "column")));
		const__6 = ((Object)(Integer.valueOf(1)));
		const__7 = ((Keyword)(RT.keyword(null, "line")));
		const__8 = ((Object)(Integer.valueOf(5)));
		const__9 = ((Keyword)(RT.keyword(null, "arglists")));
		const__10 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "s")})}))));
		const__11 = ((Keyword)(RT.keyword(null, "private")));
		const__12 = ((AFn)(RT.map(new Object[]{const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__8, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "s")})}))})));

		const__13 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "sanitize")));
		const__14 = ((Object)(Integer.valueOf(12)));
		const__15 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "k")})}))));
		const__16 = ((AFn)(RT.map(new Object[]{const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__14, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "k")})}))})));

		const__17 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "read-system-env")));
		const__18 = ((Object)(Integer.valueOf(17)));
		const__19 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))));
		// Both reader helpers take no arguments, which their arglists show as an empty argument
		// vector.
		const__20 = ((AFn)(RT.map(new Object[]{const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__18, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))})));

		const__21 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "read-system-props")));
		const__22 = ((Object)(Integer.valueOf(22)));
		const__23 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))));
		const__24 = ((AFn)(RT.map(new Object[]{const__11, Boolean.TRUE, const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__22, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))})));

		const__25 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "env")));
		const__26 = ((Object)(Integer.valueOf(27)));
		const__27 = ((Keyword)(RT.keyword(null, "doc")));
		// env has a docstring but no arglists and no :private entry, so it is public.
		const__28 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__26, const__27, "A map of environment variables."})));
		const__29 = ((Var)(RT.var("clojure.core", "merge")));

		const__30 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.env", "get-int")));
		const__31 = ((Object)(Integer.valueOf(33)));
		// Argument list key & [default-val]: any extra arguments after key are destructured, so
		// only the first one becomes the default.
		const__32 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "key"), Symbol.intern(null, "&"), RT.vector(new Object[]{Symbol.intern(null, "default-val")})})}))));
		const__33 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/env.clj", const__5, const__6, const__7, const__31, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "key"), Symbol.intern(null, "&"), RT.vector(new Object[]{Symbol.intern(null, "default-val")})})}))})));

	}

	static {
		try {
			__init0();
			// Class.forName names this class, so the loader that is pushed is the one that loaded
			// env__init.
			clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.env__init").getClassLoader());
			try {
				load();
			}
			finally {
				Var.popThreadBindings();
			}
		} 
		catch(Throwable throwable) {
			// Because rethrow$ throws generically, a checked exception from load escapes the
			// initializer without being wrapped here, and the JVM then reports it as an
			// initializer failure.
			throw rethrow$(throwable);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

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

	public static Keyword const__11;

	public static AFn const__12;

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

	public static Keyword const__27;

	public static AFn const__28;

	public static Var const__29;

	public static Var const__30;

	public static Object const__31;

	public static Object const__32;

	public static AFn const__33;
}
