package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn create []): the security service over the native, ldap and kerberos realms. The context gives it the db:
 * (assoc (security/create) :db db).
 */
public final class security$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.security", "->SecurityService");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "create");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "create");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.kerberos", "create");

    public Object invoke() {
        Object realms = RT.map("native", ((IFn) const__1.getRawRoot()).invoke(), "ldap", ((IFn) const__2.getRawRoot()).invoke(),
                "kerberos", ((IFn) const__3.getRawRoot()).invoke());
        return ((IFn) const__0.getRawRoot()).invoke(new Atom(realms));
    }
}
