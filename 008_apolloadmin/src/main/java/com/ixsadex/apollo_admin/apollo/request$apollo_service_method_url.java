package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;


import java.net.URLEncoder;

/**
 * (defn apollo-service-method-url [service-data service-name method-name request-method {:keys [path-params node-id]}]
 *   {:pre [(keyword? service-name) (keyword? method-name) (keyword? request-method)]}): the URL of
 * a method of the API service on an instance (node-id, address:port, when given); nil when the
 * service, the method or the instance is unknown.
 */
public final class request$apollo_service_method_url extends AFunction {
    /**
     * Matches "{id}" and "{id:[0-9]+}": group 1 is the name, group 2 the optional ":pattern" part,
     * which is dropped. Placeholders can't contain braces.
     */
    public static final java.util.regex.Pattern const__0 = java.util.regex.Pattern.compile("\\{([^{}:]+)(:[^{}]*)?\\}");

    public Object invoke(Object service_data, Object service_name, Object method_name, Object request_method, Object p__3880) {
        // Mirrors the :pre check, throwing AssertionError with the same kind of message Clojure
        // uses.
        if (!(service_name instanceof Keyword) || !(method_name instanceof Keyword) || !(request_method instanceof Keyword)) {
            throw new AssertionError("Assert failed: (keyword? service-name) (keyword? method-name) (keyword? request-method)");
        }
        Object path_params = RT.get(p__3880, RT.keyword(null, "path-params"));
        Object node_id = RT.get(p__3880, RT.keyword(null, "node-id"));
        // Service data is keyed by the string name, not the keyword.
        Object service = RT.get(service_data, ((Keyword) service_name).getName());
        Object method = null;
        // The loop stops at the first match, so the earliest matching method wins.
        for (ISeq s = RT.seq(RT.get(service, RT.keyword(null, "methods"))); s != null && method == null; s = s.next()) {
            if (((Keyword) method_name).getName().equals(RT.get(s.first(), RT.keyword(null, "name")))
                    && ((Keyword) request_method).getName().equalsIgnoreCase(String.valueOf(RT.get(s.first(), RT.keyword(null, "verb"))))) {
                method = s.first();
            }
        }
        Object instance = null;
        for (ISeq s = RT.seq(RT.get(service, RT.keyword(null, "instances"))); s != null && instance == null; s = s.next()) {
            // With no node-id the first instance is taken.
            if (node_id == null || node_id.equals(RT.get(s.first(), RT.keyword(null, "id")))) {
                instance = s.first();
            }
        }
        if (method == null || instance == null) {
            return null;
        }
        java.util.regex.Matcher m = const__0.matcher(String.valueOf(RT.get(method, RT.keyword(null, "uri"))));
        StringBuffer path = new StringBuffer();
        try {
            while (m.find()) {
                String name = m.group(1).trim();
                // The value is looked up under a keyword first, then under the string key, so {:id
                // 5} and {"id" 5} both work.
                Object v = RT.get(path_params, RT.keyword(null, name), RT.get(path_params, name));
                if (v == null) {
                    // A placeholder without a value yields nil rather than a partial URL.
                    return null;
                }
                // URLEncoder encodes a space as +, and a literal + as %2B, so swapping + for %20
                // gives path encoding: "a b" becomes "a%20b". quoteReplacement stops $ and \ in
                // the value from being read as group references.
                m.appendReplacement(path, java.util.regex.Matcher.quoteReplacement(URLEncoder.encode(String.valueOf(v), "UTF-8").replace("+", "%20")));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw Util.sneakyThrow(e);
        }
        // Copies the rest of the uri after the last placeholder.
        m.appendTail(path);
        return "http://" + RT.get(instance, RT.keyword(null, "address")) + ":" + RT.get(instance, RT.keyword(null, "port")) + path;
    }
}
