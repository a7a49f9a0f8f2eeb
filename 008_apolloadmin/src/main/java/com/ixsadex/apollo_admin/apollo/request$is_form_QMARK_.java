package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.RT;



/** (defn- is-form? [content-type form-params]): a form post: form params, with no content type or a form one. */
public final class request$is_form_QMARK_ extends AFunction {
    public Object invoke(Object content_type, Object form_params) {
        return (RT.seq(form_params) != null && (content_type == null || String.valueOf(content_type).contains("x-www-form-urlencoded"))) ? Boolean.TRUE : Boolean.FALSE;
    }
}
