/*
 * Turns a permission map into an apollo GlobPermission. Each method name is upper-cased and looked
 * up in http-methods, each param value is turned into text and added to a Guava multimap, and the
 * path is taken unchanged. Param names may be keywords or strings, so maps returned by
 * deseriaize-permissions, which uses string names, are accepted as they are.
 */
package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;


import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.ixsadex.apollo.security.GlobPermission;
import com.ixsadex.apollo.security.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * (defn new-permission [{:keys [methods path params] :as data}]): a GlobPermission of permission
 * data: methods ["GET" ...], a glob path and params {name [value ...]}.
 */
public final class security$new_permission extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "methods");
    public static final Keyword const__1 = RT.keyword(null, "path");
    public static final Keyword const__2 = RT.keyword(null, "params");
    public static final Var const__3 = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "http-methods");

    public Object invoke(Object data) {
        List<HttpMethod> methods = new ArrayList<HttpMethod>();
        for (ISeq s = RT.seq(RT.get(data, const__0)); s != null; s = s.next()) {
            // The name is upper-cased before the lookup, so "get" and "GET" find the same
            // HttpMethod.
            Object m = RT.get(const__3.getRawRoot(), String.valueOf(s.first()).toUpperCase());
            // A single unknown name fails the whole conversion instead of being dropped.
            if (m == null) {
                throw new IllegalArgumentException("Unknown HTTP method: " + s.first());
            }
            methods.add((HttpMethod) m);
        }
        ListMultimap<String, String> params = ArrayListMultimap.create();
        // A nil :params gives an empty multimap.
        for (ISeq s = RT.seq(RT.get(data, const__2)); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            Object key = e.getKey() instanceof Keyword ? ((Keyword) e.getKey()).getName() : e.getKey();
            // Each value of the sequence is added under the same name, so {:env ["a" "b"]} gives
            // the two entries env=a and env=b.
            for (ISeq v = RT.seq(e.getValue()); v != null; v = v.next()) {
                params.put(String.valueOf(key), String.valueOf(v.first()));
            }
        }
        // A non-string :path throws ClassCastException, while a missing path is passed on as null.
        return new GlobPermission(methods, (String) RT.get(data, const__1), params);
    }
}
