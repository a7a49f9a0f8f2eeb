/*
 * Reads the text with the apollo GlobPermissionSerializer and turns each GlobPermission into a
 * Clojure map, keeping the order of the list. Methods are mapped back to their names through the
 * http-methods-inv lookup. The parameter multimap becomes a map from string names to vectors of
 * values.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;

import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.GlobPermissionSerializer;
import com.ixsadex.apollo.security.HttpMethod;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/** (defn deseriaize-permissions [pstr]): permission maps {:methods ["GET" ..] :path p :params {name [v ..]}} of a serialized permission list. */
public final class security$deseriaize_permissions extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods-inv");

    public Object invoke(Object pstr) {
        List<GlobPermission> permissions;
        try {
            permissions = GlobPermissionSerializer.readFromString((String) pstr);
        } catch (Exception e) {
            // A parse error reaches the caller as its original exception type instead of being
            // wrapped.
            throw Util.sneakyThrow(e);
        }
        Object out = PersistentVector.EMPTY;
        for (GlobPermission p : permissions) {
            Object methods = PersistentVector.EMPTY;
            for (HttpMethod m : p.getMethods()) {
                // A method missing from http-methods-inv is added to the vector as nil rather than
                // rejected.
                methods = RT.conj((clojure.lang.IPersistentCollection) methods, RT.get(const__0.getRawRoot(), m));
            }
            Object params = PersistentArrayMap.EMPTY;
            // Names stay strings, not keywords. new-permission accepts both, so the output can be
            // fed back to it. For example, a param env with values a and b becomes {"env" ["a"
            // "b"]}.
            for (Map.Entry<String, Collection<String>> e : p.getParams().asMap().entrySet()) {
                params = RT.assoc(params, e.getKey(), PersistentVector.create(e.getValue()));
            }
            out = RT.conj((clojure.lang.IPersistentCollection) out,
                    RT.map(RT.keyword(null, "methods"), methods, RT.keyword(null, "path"), p.getPath(), RT.keyword(null, "params"), params));
        }
        return out;
    }
}
