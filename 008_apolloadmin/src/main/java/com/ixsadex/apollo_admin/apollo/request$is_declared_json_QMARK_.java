package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;



/** (defn- is-declared-json? [content-type body]): a body to send as JSON: a content type naming json and a body that is parsed JSON of any type (not a stream). */
public final class request$is_declared_json_QMARK_ extends AFunction {
    public Object invoke(Object content_type, Object body) {
        return (content_type != null && String.valueOf(content_type).contains("json") && body != null && !(body instanceof java.io.InputStream)) ? Boolean.TRUE : Boolean.FALSE;
    }
}
