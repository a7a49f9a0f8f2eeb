/*
 * Imports KerberosRealm into the current namespace and binds the root of ->KerberosRealm to the
 * constructor below, returning the class. kerberos create needs this done first, because it calls
 * through that Var.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord KerberosRealm [handlers] Security ...): imports the record class and defines ->KerberosRealm. */
public final class kerberos$fn__3312 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.kerberos", "->KerberosRealm");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(KerberosRealm.class);
        const__0.bindRoot(new fn__3314());
        return KerberosRealm.class;
    }

    public static final class fn__3314 extends AFunction {
        public Object invoke(Object handlers) {
            // The one argument becomes the :handlers field.
            return new KerberosRealm((IPersistentMap) RT.map(KerberosRealm.HANDLERS, handlers));
        }
    }
}
