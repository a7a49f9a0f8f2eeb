/*
 * Makes the SecurityService record usable from its namespace: it imports the class into the
 * current namespace, gives ->SecurityService a root of fn__5803, which builds a record from its
 * realms argument, and returns the class.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord SecurityService [realms] Security ...): imports the record class and defines ->SecurityService. */
public final class security$fn__5801 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.security", "->SecurityService");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(SecurityService.class);
        const__0.bindRoot(new fn__5803());
        return SecurityService.class;
    }

    public static final class fn__5803 extends AFunction {
        public Object invoke(Object realms) {
            // The realms value is stored under the record's REALMS key.
            return new SecurityService((IPersistentMap) RT.map(SecurityService.REALMS, realms));
        }
    }
}
