/*
 * Imports NativeRealm into the current namespace and binds the root of ->NativeRealm to the
 * one-argument constructor below, returning the class; native create calls through that Var.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord NativeRealm [security-manager] Security ...): imports the record class and defines ->NativeRealm. */
public final class native$fn__3243 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "->NativeRealm");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(NativeRealm.class);
        const__0.bindRoot(new fn__3245());
        return NativeRealm.class;
    }

    public static final class fn__3245 extends AFunction {
        public Object invoke(Object security_manager) {
            // Only :security-manager is set; :db and :config stay nil until they are added to the
            // record.
            return new NativeRealm((IPersistentMap) RT.map(NativeRealm.SECURITY_MANAGER, security_manager));
        }
    }
}
