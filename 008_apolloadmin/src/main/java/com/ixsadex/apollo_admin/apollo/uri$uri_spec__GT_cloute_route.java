package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.IPersistentVector;
import clojure.lang.PersistentArrayMap;


import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * (defn uri-spec->cloute-route [uri-spec]): takes a path like /api/v1/collections/{id} (or
 * .../:id) and turns it into ["/collections/:id" {}], the form clout, the routing library used in
 * this app, matches; a variable's regex goes into the map.
 */
public final class uri$uri_spec__GT_cloute_route extends AFunction {
    public static final Pattern const__0 = Pattern.compile("^/api/v[0-9]+");
    public static final Pattern const__1 = Pattern.compile("\\{([^{}]+)\\}");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "parse-variable-for-clout");

    public Object invoke(Object uri_spec) {
        String path = const__0.matcher(String.valueOf(uri_spec)).replaceFirst("");
        Matcher m = const__1.matcher(path);
        StringBuffer out = new StringBuffer();
        Object regexes = PersistentArrayMap.EMPTY;
        while (m.find()) {
            IPersistentVector parsed = (IPersistentVector) ((IFn) const__2.getRawRoot()).invoke(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement((String) parsed.nth(0)));
            for (ISeq s = RT.seq(parsed.nth(1)); s != null; s = s.next()) {
                Map.Entry e = (Map.Entry) s.first();
                regexes = RT.assoc(regexes, e.getKey(), e.getValue());
            }
        }
        m.appendTail(out);
        return RT.vector(out.length() == 0 ? "/" : out.toString(), regexes);
    }
}
