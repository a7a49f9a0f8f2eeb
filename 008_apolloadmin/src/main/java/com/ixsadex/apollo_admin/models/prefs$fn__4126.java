package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (let [...] (def SearchAppPref (merge {:id s/Str :collection-id s/Str s/Keyword s/Any} models/timestamps))): the
 * preferences a search app keeps for one collection; besides the id, the collection id and the timestamps, the
 * app's own settings are free-form.
 */
public final class prefs$fn__4126 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.prefs", "SearchAppPref");
    public static final Var const__1 = RT.var("clojure.core", "merge");
    public static final Var const__2 = RT.var("schema.core", "Str");
    public static final Var const__3 = RT.var("schema.core", "Keyword");
    public static final Var const__4 = RT.var("schema.core", "Any");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.models", "timestamps");

    public Object invoke() {
        Object fields = RT.map(RT.keyword(null, "id"), const__2.getRawRoot(), RT.keyword(null, "collection-id"), const__2.getRawRoot(),
                const__3.getRawRoot(), const__4.getRawRoot());
        const__0.setMeta((IPersistentMap) RT.map(RT.keyword(null, "file"), "com/ixsadex/apollo_admin/models/prefs.clj", RT.keyword(null, "line"), 27));
        const__0.bindRoot(((IFn) const__1.getRawRoot()).invoke(fields, const__5.getRawRoot()));
        return const__0;
    }
}
