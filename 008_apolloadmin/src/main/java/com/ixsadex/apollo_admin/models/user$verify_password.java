/*
 * Checks a password against a bcrypt hash, answering false without calling bcrypt-verify when
 * either argument is nil.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn verify-password [password password-hash]): true when the password matches the bcrypt hash. */
public final class user$verify_password extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.crypt", "bcrypt-verify");

    public Object invoke(Object password, Object password_hash) {
        if (password == null || password_hash == null) {
            return Boolean.FALSE;
        }
        // booleanCast maps any truthy result of bcrypt-verify to Boolean.TRUE, and nil or false to
        // Boolean.FALSE.
        return RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(password, password_hash)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
