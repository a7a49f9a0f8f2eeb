/*
 * Builds basic-auth middleware in two steps: the context gives a fn of the handler, and that fn
 * gives the request fn, so the context and handler are captured once. Each failed check returns
 * the same 401 with a WWW-Authenticate challenge.
 */
package com.ixsadex.apollo_admin.middleware.authc;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * (defn handler [{:keys [security] :as context}]): a middleware: given a handler, returns a fn of
 * the request map that, when the request carries an "authorization: Basic ..." header, checks the
 * credentials ("realm-name/username" or "username" for the native realm) and calls the handler
 * with :auth holding the authentication info; bad credentials get a 401.
 */
public final class basic$handler extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "headers");
    public static final Keyword const__1 = RT.keyword(null, "auth");
    public static final Var const__2 = RT.var("com.ixsadex.apollo-admin.middleware.authc.basic", "authenticate-user");
    public static final Object const__3 = RT.map(RT.keyword(null, "status"), 401, RT.keyword(null, "headers"), RT.map("WWW-Authenticate", "Basic realm=\"apollo-admin\""),
            RT.keyword(null, "body"), RT.map(RT.keyword(null, "error"), "unauthorized", RT.keyword(null, "message"), "Bad credentials"));

    public Object invoke(final Object context) {
        return new AFunction() {
            public Object invoke(final Object handler) {
                return new AFunction() {
                    public Object invoke(Object request) {
                        // Header names are read as lowercase string keys, the form in which ring
                        // supplies them.
                        Object header = RT.get(RT.get(request, const__0), "authorization");
                        // A request already authenticated, or one without a Basic header, goes on
                        // untouched, so a missing header never gives a 401 here.
                        if (RT.get(request, const__1) != null || !(header instanceof String) || !((String) header).startsWith("Basic ")) {
                            return ((IFn) handler).invoke(request);
                        }
                        String decoded;
                        try {
                            // substring(6) drops "Basic "; malformed base64 throws
                            // IllegalArgumentException, which is answered with the 401.
                            decoded = new String(Base64.getDecoder().decode(((String) header).substring(6).trim()), StandardCharsets.UTF_8);
                        } catch (IllegalArgumentException e) {
                            return const__3;
                        }
                        // Splitting at the first colon lets the password contain colons.
                        int colon = decoded.indexOf(':');
                        if (colon < 0) {
                            return const__3;
                        }
                        String user = decoded.substring(0, colon);
                        int slash = user.indexOf('/');
                        // For "ops/alice:pw" the realm is "ops", the name "alice" and the password
                        // "pw"; for "alice:pw" the slash index is -1, so the realm is "native" and
                        // substring(0) keeps "alice".
                        String realm = slash < 0 ? "native" : user.substring(0, slash);
                        Object auth = ((IFn) const__2.getRawRoot()).invoke(context, realm, user.substring(slash + 1), decoded.substring(colon + 1));
                        if (auth == null) {
                            return const__3;
                        }
                        // The handler receives the auth data under :auth, which later layers read.
                        return ((IFn) handler).invoke(RT.assoc(request, const__1, auth));
                    }
                };
            }
        };
    }
}
