/*
 * Forwards each servlet call to whatever function the service-method var holds, looking it up
 * again on every call.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn -service [servlet request response] (service-method servlet request response)) */
public final class servlet$_service extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.servlet", "service-method");

    public Object invoke(Object servlet, Object request, Object response) {
        // getRawRoot ignores thread bindings and reads the var's root value.
        return ((IFn) const__0.getRawRoot()).invoke(servlet, request, response);
    }
}
