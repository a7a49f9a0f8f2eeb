package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;
import clojure.lang.RT;





/** (defn- get-param-part-value [input param-key]): the value for a path variable in input, by its name as keyword or string. */
public final class uri$get_param_part_value extends AFunction {
    public Object invoke(Object input, Object param_key) {
        String k = String.valueOf(param_key);
        Object v = RT.get(input, RT.keyword(null, k));
        return v != null ? v : RT.get(input, k);
    }
}
