/*
 * Imports LdapRealm into the current namespace and binds the root of ->LdapRealm to a no-argument
 * constructor, returning the class; ldap create calls through that Var.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.Namespace;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord LdapRealm [] Security ...): imports the record class and defines ->LdapRealm. */
public final class ldap$fn__3163 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "->LdapRealm");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(LdapRealm.class);
        const__0.bindRoot(new fn__3165());
        return LdapRealm.class;
    }

    public static final class fn__3165 extends AFunction {
        public Object invoke() {
            // Starts with an empty field map, so :db and :config stay nil until they are set.
            return new LdapRealm(PersistentArrayMap.EMPTY);
        }
    }
}
