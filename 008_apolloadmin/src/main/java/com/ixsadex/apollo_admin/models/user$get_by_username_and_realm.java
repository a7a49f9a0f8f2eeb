/*
 * Looks a user up through find-by-username-and-realm, which queries "users" for the username and
 * realm-name together.
 */
package com.ixsadex.apollo_admin.models;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/** (deffetcher username-and-realm [db username realm_name] ...): the getter; throws ex-info {:type :db/record-not-found} when find-by-username-and-realm gives nil. */
public final class user$get_by_username_and_realm extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-username-and-realm");

    public Object invoke(Object db, Object username, Object realm_name) {
        Object record = ((IFn) const__0.getRawRoot()).invoke(db, username, realm_name);
        if (record == null) {
            // :fetcher "username-and-realm" tells a handler which lookup failed, while :type
            // matches the one get-by-id throws, so both can be caught by the same check.
            throw new ExceptionInfo("Record not found", (IPersistentMap) RT.map(RT.keyword(null, "type"), RT.keyword("db", "record-not-found"), RT.keyword(null, "fetcher"), "username-and-realm"));
        }
        return record;
    }
}
