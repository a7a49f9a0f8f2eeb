package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IPersistentCollection;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentVector;
import clojure.lang.RT;

import java.util.Map;

/**
 * (defn update-user-permission-params [user perm]): perm with each :params value of the form "{key}" replaced by
 * the user's value for :key, e.g. {:path "/users/{id}" :params {:id ["{id}"]}} lets a user reach only its own record.
 */
public final class native$update_user_permission_params extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "params");

    public Object invoke(Object user, Object perm) {
        Object params = RT.get(perm, const__0);
        if (params == null) {
            return perm;
        }
        Object out = PersistentArrayMap.EMPTY;
        for (ISeq s = RT.seq(params); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            Object values = PersistentVector.EMPTY;
            for (ISeq v = RT.seq(e.getValue()); v != null; v = v.next()) {
                Object value = v.first();
                if (value instanceof String && ((String) value).startsWith("{") && ((String) value).endsWith("}")) {
                    Object field = RT.get(user, RT.keyword(null, ((String) value).substring(1, ((String) value).length() - 1)));
                    value = field == null ? value : String.valueOf(field);
                }
                values = RT.conj((IPersistentCollection) values, value);
            }
            out = RT.assoc(out, e.getKey(), values);
        }
        return RT.assoc(perm, const__0, out);
    }
}
