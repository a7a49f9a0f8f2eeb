package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;



import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.curator.x.discovery.UriSpec;

/**
 * (defn- zip-variable-part-params [uri-spec input]): accepts a UriSpec and a string/value
 * hash-map; returns a map of the variable parts' names to their values. Url-encodes the values of
 * variables which are not in the form of #"^.+: ?.+$" (variables with their own regex are kept as they are).
 */
public final class uri$zip_variable_part_params extends AFunction {
    public static final Pattern const__0 = Pattern.compile("^.+: ?.+$");
    public static final Var const__1 = RT.var("com.ixsadex.apollo-admin.apollo.uri", "get-param-part-value");

    public Object invoke(Object uri_spec, Object input) {
        Map<String, Object> out = new HashMap<String, Object>();
        for (UriSpec.Part part : ((UriSpec) uri_spec).getParts()) {
            if (!part.isVariable()) {
                continue;
            }
            String var = part.getValue();
            boolean regex = const__0.matcher(var).matches();
            String name = regex ? var.substring(0, var.indexOf(':')).trim() : var;
            Object value = ((IFn) const__1.getRawRoot()).invoke(input, name);
            if (value == null) {
                continue;
            }
            try {
                out.put(var, regex ? String.valueOf(value) : URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20"));
            } catch (Exception e) {
                throw Util.sneakyThrow(e);
            }
        }
        return out;
    }
}
