/*
 * Builds Kerberos ring middleware in three calls: the config map gives db and security, the next
 * call takes the handler, and the innermost function handles each request. Requests that already
 * carry :auth, or lack a Negotiate authorization header, go straight to the handler. Others try
 * each enabled Kerberos realm, in the order realm-config's all returns them, until one yields
 * auth. The realm list is fetched from db on every such request, not when the middleware is built.
 */
package com.ixsadex.apollo_admin.middleware.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn wrap-spnego [{:keys [db security]}]): a middleware: a request with an
 * "authorization: Negotiate ..." header is authenticated by the enabled Kerberos realm (the
 * credentials are the ring request itself); the handler then gets :auth. A ticket that does not
 * pass (or that the realm cannot read) gets a 401 with the Negotiate challenge.
 */
public final class spnego$wrap_spnego extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "db");
    public static final Keyword const__1 = RT.keyword(null, "security");
    public static final Keyword const__2 = RT.keyword(null, "headers");
    public static final Keyword const__3 = RT.keyword(null, "auth");
    public static final Var const__4 = RT.var("com.ixsadex.apollo-admin.models.realm-config", "all");
    public static final Keyword const__5 = RT.keyword(null, "realm-type");
    public static final Keyword const__6 = RT.keyword(null, "enabled");
    public static final Keyword const__7 = RT.keyword(null, "name");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.proto.security", "authenticate");
    public static final Object const__10 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "headers"), RT.map("WWW-Authenticate", "Negotiate"),
            RT.keyword(null, "body"), RT.map(RT.keyword(null, "error"), "unauthorized", RT.keyword(null, "message"), "Kerberos authentication failed"));

    public Object invoke(Object p__6915) {
        final Object db = RT.get(p__6915, const__0);
        final Object security = RT.get(p__6915, const__1);
        return new AFunction() {
            public Object invoke(final Object handler) {
                return new AFunction() {
                    public Object invoke(Object request) {
                        Object header = RT.get(RT.get(request, const__2), "authorization");
                        // Testing :auth first lets an earlier authenticator win, and because of
                        // the trailing space a header of just "Negotiate" is passed on without a
                        // 401.
                        if (RT.get(request, const__3) != null || !(header instanceof String) || !((String) header).startsWith("Negotiate ")) {
                            return ((IFn) handler).invoke(request);
                        }
                        for (ISeq s = RT.seq(((IFn) const__4.getRawRoot()).invoke(db)); s != null; s = s.next()) {
                            Object realm = s.first();
                            // The type must equal the string "kerberos"; a keyword :kerberos would
                            // not match.
                            if ("kerberos".equals(RT.get(realm, const__5)) && RT.booleanCast(RT.get(realm, const__6))) {
                                Object auth;
                                try {
                                    auth = ((IFn) const__8.getRawRoot()).invoke(security, RT.get(realm, const__7), request);
                                } catch (Exception e) {
                                    auth = null;
                                }
                                if (auth != null) {
                                    return ((IFn) handler).invoke(RT.assoc(request, const__3, auth));
                                }
                            }
                        }
                        // Reached when no enabled Kerberos realm exists or each one returned nil
                        // or threw.
                        return const__10;
                    }
                };
            }
        };
    }
}
