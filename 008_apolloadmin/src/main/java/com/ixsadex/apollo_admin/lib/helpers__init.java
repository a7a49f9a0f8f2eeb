/*
 * Initializes the Clojure namespace com.ixsadex.apollo-admin.lib.helpers. The static block fills
 * the const__ fields, pushes Compiler bindings, runs load and then pops the bindings again. load
 * enters the namespace and binds ten vars in sequence, giving each one its metadata map and root
 * value. Eight of the roots are fresh instances of helpers$ function classes. The last two,
 * camelcase-keys and dashify-keys, are built by partially applying change-keys to a
 * case-conversion function. This makes the order of bindings matter, since those two read
 * change-keys' root when they are created.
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

public class helpers__init {

	// Switches into the namespace and binds each var to its metadata and value.
	public static void load() throws Exception {
		((IFn)const__0.getRawRoot()).invoke(const__1);
		// Instantiated and invoked immediately; its result is discarded.
		new helpers$loading__4958__auto__().invoke();
		// const__1 is this namespace's symbol and const__2 is clojure.core, so the check is true
		// and helpers$fn__680 runs inside a LockingTransaction.
		if(!const__1.equals(const__2))
			LockingTransaction.runInTransaction(new helpers$fn__680());
		Var presentQVar = const__3;
		presentQVar.setMeta((IPersistentMap)const__11);
		presentQVar.bindRoot(new helpers$present_QMARK_());
		Var selectKeysPredVar = const__12;
		selectKeysPredVar.setMeta((IPersistentMap)const__16);
		selectKeysPredVar.bindRoot(new helpers$select_keys_pred());
		Var presentSetVar = const__17;
		presentSetVar.setMeta((IPersistentMap)const__20);
		presentSetVar.bindRoot(new helpers$present_set());
		Var maybeUpdateInVar = const__21;
		maybeUpdateInVar.setMeta((IPersistentMap)const__24);
		maybeUpdateInVar.bindRoot(new helpers$maybe_update_in());
		Var nowVar = const__25;
		nowVar.setMeta((IPersistentMap)const__28);
		nowVar.bindRoot(new helpers$now());
		Var readInstantDateVar = const__29;
		readInstantDateVar.setMeta((IPersistentMap)const__32);
		readInstantDateVar.bindRoot(new helpers$read_instant_date());
		Var uuidVar = const__33;
		uuidVar.setMeta((IPersistentMap)const__36);
		uuidVar.bindRoot(new helpers$uuid());
		Var changekeysVar = const__37;
		changekeysVar.setMeta((IPersistentMap)const__40);
		// change-keys must be bound before the next two statements, which read its root through
		// getRawRoot; moving them above this line would make partial capture an unbound root.
		changekeysVar.bindRoot(new helpers$change_keys());
		Var camelcaseKeysVar = const__41;
		camelcaseKeysVar.setMeta((IPersistentMap)const__43);
		// partial fixes change-keys' first argument f, so calling camelcase-keys with x becomes
		// change-keys applied to the ->camelCase function and x.
		camelcaseKeysVar.bindRoot(((IFn)const__44.getRawRoot()).invoke(const__37.getRawRoot(), const__45.getRawRoot()));
		Var dashifyKeysVar = const__46;
		dashifyKeysVar.setMeta((IPersistentMap)const__48);
		// Same pattern with ->kebab-case; both vars keep the functions captured here even if
		// change-keys or the case vars are rebound later.
		dashifyKeysVar.bindRoot(((IFn)const__44.getRawRoot()).invoke(const__37.getRawRoot(), const__49.getRawRoot()));

	}

	public static void __init0() {
		const__0 = ((Var)(RT.var("clojure.core", "in-ns")));
		const__1 = ((AFn)(Symbol.intern(null, "com.ixsadex.apollo-admin.lib.helpers")));
		const__2 = ((AFn)(Symbol.intern(null, "clojure.core")));
		// RT.var interns each var, so it already exists, unbound, before load gives it a root.
		const__3 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "present?")));
		const__4 = ((Keyword)(RT.keyword(null, "file")));
		const__5 = ((Keyword)(RT.keyword(null, "column")));
		const__6 = ((Object)(Integer.valueOf(1)));
		const__7 = ((Keyword)(RT.keyword(null, "line")));
		const__8 = ((Object)(Integer.valueOf(12)));
		const__9 = ((Keyword)(RT.keyword(null, "arglists")));
		const__10 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}))));
		const__11 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__8, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}))})));
		const__12 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "select-keys-pred")));
		const__13 = ((Object)(Integer.valueOf(18)));
		const__14 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "m"), Symbol.intern(null, "f")})}))));
		const__15 = ((Keyword)(RT.keyword(null, "doc")));
		// select-keys-pred takes a map m and a predicate f; its metadata also carries the
		// docstring under :doc.
		const__16 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__13, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "m"), Symbol.intern(null, "f")})})), const__15, "Like select-keys, but uses a predicate fn to determine which keys to select"})));
		const__17 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "present-set")));
		const__18 = ((Object)(Integer.valueOf(23)));
		const__19 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))));
		const__20 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__18, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data")})}))})));
		const__21 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "maybe-update-in")));
		const__22 = ((Object)(Integer.valueOf(26)));
		const__23 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data"), Symbol.intern(null, "ks"), Symbol.intern(null, "fn")})}))));
		// maybe-update-in records three arguments, data, ks and fn, in its arglists.
		const__24 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__22, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "data"), Symbol.intern(null, "ks"), Symbol.intern(null, "fn")})}))})));
		const__25 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "now")));
		const__26 = ((Object)(Integer.valueOf(31)));
		const__27 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))));
		// now and uuid both record an empty argument vector, so they take no arguments.
		const__28 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__26, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))})));
		const__29 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "read-instant-date")));
		const__30 = ((Object)(Integer.valueOf(33)));
		const__31 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}))));
		const__32 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__30, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "value")})}))})));
		const__33 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "uuid")));
		const__34 = ((Object)(Integer.valueOf(36)));
		const__35 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))));
		const__36 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__34, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}))})));
		const__37 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "change-keys")));
		const__38 = ((Object)(Integer.valueOf(38)));
		const__39 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "f"), Symbol.intern(null, "x")})}))));
		// change-keys' arglist [f x] puts the function first, which is what lets partial fill it
		// in during load.
		const__40 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__38, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "f"), Symbol.intern(null, "x")})}))})));
		const__41 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "camelcase-keys")));
		const__42 = ((Object)(Integer.valueOf(46)));
		// camelcase-keys and dashify-keys get only file, column and line, with no arglists, since
		// their roots come from partial.
		const__43 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__42})));
		const__44 = ((Var)(RT.var("clojure.core", "partial")));
		// Resolved in the namespace camel-snake-kebab; that var must hold a function by the time
		// load reads its root.
		const__45 = ((Var)(RT.var("camel-snake-kebab", "->camelCase")));
		const__46 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.helpers", "dashify-keys")));
		const__47 = ((Object)(Integer.valueOf(47)));
		const__48 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/helpers.clj", const__5, const__6, const__7, const__47})));
		// ->kebab-case from the same namespace, paired with change-keys to build dashify-keys.
		const__49 = ((Var)(RT.var("camel-snake-kebab", "->kebab-case")));
	}

	static {
		try {
			__init0();
			// Bindings are pushed only after __init0 and are popped in the finally block below
			// even when load throws, so none of them outlives initialization.
			clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.helpers__init").getClassLoader());
			try {
				load();
			}
			finally {
				Var.popThreadBindings();
			}
		} 
		catch(Throwable throwable) {
			// Any failure, checked or not, leaves the static initializer through rethrow$, which
			// makes class initialization fail.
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

	/**
	 * Metadata map for present?, assigned in __init0 and read by load; like the other const__
	 * fields it is public and static.
	 */
	public static AFn const__11;

	public static Var const__12;

	public static Object const__13;

	public static Object const__14;

	public static Keyword const__15;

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

	/**
	 * change-keys var; load reads its root for camelcase-keys and dashify-keys after binding it.
	 */
	public static Var const__37;

	public static Object const__38;

	public static Object const__39;

	public static AFn const__40;

	public static Var const__41;

	public static Object const__42;

	public static AFn const__43;

	/**
	 * Holds clojure.core/partial, used twice in load to build the two key-conversion vars.
	 */
	public static Var const__44;

	public static Var const__45;

	public static Var const__46;

	public static Object const__47;

	public static AFn const__48;

	public static Var const__49;
}
