/*
 * Converts each permission map to a GlobPermission through new-permission, and the request map to
 * an HttpAccessRequest through new-request. It then leaves the decision to the RegexpAuthorizer
 * passed in as security-manager.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;


import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.HttpAccessRequest;
import com.ixsadex.apollo.security.RegexpAuthorizer;

import java.util.ArrayList;
import java.util.List;

/** (defn is-authorized? [security-manager permissions request]): whether one of the permission maps allows the request map. */
public final class security$is_authorized_QMARK_ extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "new-permission");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "new-request");

    public Object invoke(Object security_manager, Object permissions, Object request) {
        // A Java list is built because isAuthorized takes Java types. A nil or empty permissions
        // sequence gives an empty list.
        List<GlobPermission> globs = new ArrayList<GlobPermission>();
        for (ISeq s = RT.seq(permissions); s != null; s = s.next()) {
            globs.add((GlobPermission) ((IFn) const__0.getRawRoot()).invoke(s.first()));
        }
        // The primitive result is boxed as Boolean.TRUE or Boolean.FALSE, so Clojure truth tests
        // see a real boolean.
        return ((RegexpAuthorizer) security_manager).isAuthorized(globs, (HttpAccessRequest) ((IFn) const__1.getRawRoot()).invoke(request))
                ? Boolean.TRUE : Boolean.FALSE;
    }
}
