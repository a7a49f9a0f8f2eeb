/*
 * Sets up the Clojure namespace com.ixsadex.apollo-admin.lib.crypt when the class is initialized.
 * The static block first fills the const__ fields with vars, symbols, keywords and metadata maps.
 * It then runs load, which switches into the namespace and gives two vars their metadata and root
 * values. hash-bcrypt gets a fresh crypt$hash_bcrypt instance, while bcrypt-verify is pointed at
 * the function that crypto.password.bcrypt/check holds at that moment. __init0 must run before
 * load, because load only reads the fields that __init0 fills.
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

public class crypt__init {

	// Switches into the namespace and binds each var to its metadata and value.
	public static void load() throws Exception {
		((IFn)const__0.getRawRoot()).invoke(const__1);
		new crypt$loading__4958__auto__().invoke();
		// Symbols compare by name, so the transaction step is skipped only when the namespace
		// being loaded is clojure.core itself.
		if(!const__1.equals(const__2))
			LockingTransaction.runInTransaction(new crypt$fn__708());
		Var var = const__3;
		var.setMeta((IPersistentMap)const__12);
		var.bindRoot(new crypt$hash_bcrypt());
		var = const__13;
		var.setMeta((IPersistentMap)const__15);
		// Copies check's root once, at load time, so bcrypt-verify keeps that function even if
		// check's root is rebound later.
		var.bindRoot(const__16.getRawRoot());

	}

	public static void __init0() {
		const__0 = ((Var)(RT.var("clojure.core", "in-ns")));
		const__1 = ((AFn)(Symbol.intern(null, "com.ixsadex.apollo-admin.lib.crypt")));
		const__2 = ((AFn)(Symbol.intern(null, "clojure.core")));
		const__3 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.crypt", "hash-bcrypt")));
		const__4 = ((Keyword)(RT.keyword(null, "file")));
		const__5 = ((Keyword)(RT.keyword(null, "column")));
		const__6 = ((Object)(Integer.valueOf(1)));
		const__7 = ((Keyword)(RT.keyword(null, "line")));
		const__8 = ((Object)(Integer.valueOf(4)));
		const__9 = ((Keyword)(RT.keyword(null, "arglists")));
		const__10 = ((Object)(PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "pw")})}))));
		const__11 = ((Keyword)(RT.keyword(null, "doc")));
		const__12 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/crypt.clj", const__5, const__6, const__7, const__8, const__9, PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[]{Symbol.intern(null, "pw")})})), const__11, "Calls bcrypt with a slightly lower default work factor (8, instead of 11)."})));
		const__13 = ((Var)(RT.var("com.ixsadex.apollo-admin.lib.crypt", "bcrypt-verify")));
		const__14 = ((Object)(Integer.valueOf(9)));
		const__15 = ((AFn)(RT.map(new Object[]{const__4, "com/ixsadex/apollo_admin/lib/crypt.clj", const__5, const__6, const__7, const__14})));
		const__16 = ((Var)(RT.var("crypto.password.bcrypt", "check")));

	}

	static {
		try {
			__init0();
			// Pushes thread bindings for the Compiler's namespace and loader; the finally block
			// pops them whether or not load throws.
			clojure.lang.Compiler.pushNSandLoader(Class.forName("com.ixsadex.apollo_admin.lib.crypt__init").getClassLoader());
			try {
				load();
			}
			finally {
				Var.popThreadBindings();
			}
		} 
		catch(Throwable throwable) {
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

	public static AFn const__15;

	public static Var const__16;
}
