/*
 * Logs a user in and stores the outcome in the session. Credentials in the request body are
 * checked by the security component's authenticate against a realm taken from the body or the
 * setup metadata; a body with neither username nor password falls back to the request's existing
 * :auth. On success the request, with :auth set, goes to controllers.session show, and :auth is
 * added to the session in its response; on failure a fixed 401 map is returned.
 */
package com.ixsadex.apollo_admin.controllers;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.PersistentArrayMap;

/**
 * (defn create [{:keys [security db] :as context} {:keys [session body request-method] :as request}]):
 * logs in: the body's username and password are checked by the body's realm (realmName /
 * realm-name), the primary realm of the setup by default; a body without credentials keeps the
 * auth data the request already has (SPNEGO, basic). 200 with the session's auth data, or 401.
 */
public final class session$create extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "security");
    public static final Keyword const__1 = RT.keyword(null, "db");
    public static final Keyword const__2 = RT.keyword(null, "session");
    public static final Keyword const__3 = RT.keyword(null, "body");
    public static final Keyword const__4 = RT.keyword(null, "auth");
    public static final Var const__5 = RT.var("com.ixsadex.apollo-admin.lib.helpers", "dashify-keys");
    public static final Keyword const__6 = RT.keyword(null, "realm-name");
    public static final Var const__7 = RT.var("com.ixsadex.apollo-admin.models.sys", "get-init-meta");
    public static final Keyword const__8 = RT.keyword(null, "primary-realm-name");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.proto.security", "authenticate");
    public static final Keyword const__10 = RT.keyword(null, "username");
    public static final Keyword const__11 = RT.keyword(null, "password");
    public static final Var const__12 = RT.var("com.ixsadex.apollo-admin.controllers.session", "show");
    public static final Object const__13 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "body"),
            RT.map(RT.keyword(null, "error"), "unauthorized", RT.keyword(null, "message"), "Invalid credentials"));

    public Object invoke(Object context, Object request) {
        Object security = RT.get(context, const__0);
        Object db = RT.get(context, const__1);
        Object session = RT.get(request, const__2);
        // The lookups below use the dashed keys :username, :password and :realm-name on what
        // dashify-keys returns.
        Object body = ((IFn) const__5.getRawRoot()).invoke(RT.get(request, const__3));
        Object username = RT.get(body, const__10);
        Object password = RT.get(body, const__11);
        Object auth;
        // Either credential being present takes the login path; only a body with both absent falls
        // back to the :auth already on the request.
        if (username != null || password != null) {
            Object realm = RT.get(body, const__6);
            if (realm == null) {
                Object meta = ((IFn) const__7.getRawRoot()).invoke(db);
                // RT.get returns "native" only when the metadata is null or has no
                // :primary-realm-name key; a key present with a null value gives a null realm.
                realm = RT.get(meta, const__8, "native");
            }
            // With only one credential, auth is null and authenticate is skipped, so a body with
            // just a username ends in the 401 map after the realm lookup has already run.
            auth = (username == null || password == null) ? null
                    : ((IFn) const__9.getRawRoot()).invoke(security, realm, RT.map(const__10, username, const__11, password));
        } else {
            auth = RT.get(request, const__4);
        }
        if (auth == null) {
            // Every null auth, whether from authenticate, a missing credential or a request
            // without :auth, returns this same map.
            return const__13;
        }
        Object response = ((IFn) const__12.getRawRoot()).invoke(context, RT.assoc(request, const__4, auth));
        // This assoc replaces any :session that show put in its response; a request without a
        // session starts from an empty map, so no session and auth A give a session of just :auth
        // A.
        return RT.assoc(response, const__2, RT.assoc(session == null ? PersistentArrayMap.EMPTY : session, const__4, auth));
    }
}
