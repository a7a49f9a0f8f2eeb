/*
 * Registers both kerberos cases of validate in one loop. For each entry of a two-entry map from
 * action to schema, it adds a method under [action "kerberos"] whose closure holds that schema.
 * The validate var must already hold its MultiFn when this runs, because the loop casts its root
 * to MultiFn.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.MultiFn;
import clojure.lang.RT;
import clojure.lang.Var;

import java.util.Map;

/**
 * (doseq [[action schema] {:create KerberosConfig :update KerberosUpdateConfig}]
 *   (defmethod validate [action "kerberos"] [_ data] (models/validate schema ...))): the kerberos cases of validate.
 */
public final class realm_config$fn__4056 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "validate");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosConfig");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "KerberosUpdateConfig");

    public Object invoke() {
        // Both schemas are read from their vars here and captured by value. Rebinding
        // KerberosConfig or KerberosUpdateConfig afterwards does not change the methods already
        // added.
        Object cases = RT.map(RT.keyword(null, "create"), const__1.getRawRoot(), RT.keyword(null, "update"), const__2.getRawRoot());
        for (ISeq s = RT.seq(cases); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            ((MultiFn) const__0.getRawRoot()).addMethod(RT.vector(e.getKey(), "kerberos"), new fn__4060(e.getValue()));
        }
        return null;
    }

    public static final class fn__4060 extends AFunction {
        public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models", "validate");
        /**
         * The schema chosen for this method's action when the loop built it.
         */
        final Object schema;

        public fn__4060(Object schema) {
            this.schema = schema;
        }

        public Object invoke(Object action, Object data) {
            // Only :update removes :realm-type, matching the native and ldap update cases. For
            // example, :create with {:realm-type "kerberos" ...} is checked as given.
            Object input = RT.keyword(null, "update").equals(action) ? RT.dissoc(data, RT.keyword(null, "realm-type")) : data;
            return ((IFn) const__0.getRawRoot()).invoke(schema, input);
        }
    }
}
