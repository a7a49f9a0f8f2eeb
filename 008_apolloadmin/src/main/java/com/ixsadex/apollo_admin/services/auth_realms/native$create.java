/*
 * Builds a native realm around a security manager from new-security-manager, through the
 * ->NativeRealm Var. Each call makes a new manager, and LdapRealm calls this on every permission
 * check.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create []): the native realm with its own security manager. */
public final class native$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "->NativeRealm");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "new-security-manager");

    public Object invoke() {
        return ((IFn) const__0.getRawRoot()).invoke(((IFn) const__1.getRawRoot()).invoke());
    }
}
