package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create []): the Kerberos realm, with no handler set up yet. */
public final class kerberos$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.kerberos", "->KerberosRealm");

    public Object invoke() {
        return ((IFn) const__0.getRawRoot()).invoke(new Atom(PersistentArrayMap.EMPTY));
    }
}
