/*
 * Converts each permission map with new-permission, in order, and writes the resulting list of
 * GlobPermissions as text through GlobPermissionSerializer.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;


import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.GlobPermissionSerializer;

import java.util.ArrayList;
import java.util.List;

/** (defn serialize-permissions [permission-maps] {:pre [(coll? permission-maps)]}): permission maps as text (a JSON array). */
public final class security$serialize_permissions extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "new-permission");

    public Object invoke(Object permission_maps) {
        // The check accepts any persistent collection. An empty one produces an empty Java list
        // for the serializer.
        if (!(permission_maps instanceof clojure.lang.IPersistentCollection)) {
            throw new AssertionError("Assert failed: (coll? permission-maps)");
        }
        List<GlobPermission> globs = new ArrayList<GlobPermission>();
        for (ISeq s = RT.seq(permission_maps); s != null; s = s.next()) {
            // A map with an unknown method throws here, before anything is written.
            globs.add((GlobPermission) ((IFn) const__0.getRawRoot()).invoke(s.first()));
        }
        try {
            return GlobPermissionSerializer.writeToString(globs);
        } catch (Exception e) {
            // The checked exception of the serializer is rethrown unwrapped.
            throw Util.sneakyThrow(e);
        }
    }
}
