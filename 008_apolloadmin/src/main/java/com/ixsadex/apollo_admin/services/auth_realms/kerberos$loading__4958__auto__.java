/*
 * Sets up the kerberos namespace: refers clojure.core, then requires five namespaces under
 * aliases, which loads any that are not yet loaded.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.Compiler;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

/**
 * The ns form of com.ixsadex.apollo-admin.services.auth-realms.kerberos: refers clojure.core, requires and imports what the functions use.
 */
public final class kerberos$loading__4958__auto__ extends AFunction {
    public static final Var const__0 = (Var) RT.var("clojure.core", "refer");
    public static final AFn const__1 = (AFn) Symbol.intern(null, "clojure.core");
    /**
     * Here the alias ldap names auth-realms.ldap, while the ldap namespace itself uses ldap for
     * lib.unboundid; native names auth-realms.native.
     */
    public static final Var const__2 = (Var) RT.var("clojure.core", "require");

    public Object invoke() {
        // Binds Compiler.LOADER to this class's loader while require runs, so required namespaces
        // load through that loader; the finally pop undoes it even if a require throws.
        Var.pushThreadBindings(RT.mapUniqueKeys(new Object[]{Compiler.LOADER, getClass().getClassLoader()}));
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) const__2.getRawRoot()).invoke(RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.proto.security"), RT.keyword(null, "as"), Symbol.intern(null, "security")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.lib.authc.spnego"), RT.keyword(null, "as"), Symbol.intern(null, "spnego")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.models.user"), RT.keyword(null, "as"), Symbol.intern(null, "user")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.services.auth-realms.native"), RT.keyword(null, "as"), Symbol.intern(null, "native")}), RT.vector(new Object[]{Symbol.intern(null, "com.ixsadex.apollo-admin.services.auth-realms.ldap"), RT.keyword(null, "as"), Symbol.intern(null, "ldap")}));
            // Returns nil; no class is imported in this namespace.
            return null;
        } finally {
            Var.popThreadBindings();
        }
    }
}
