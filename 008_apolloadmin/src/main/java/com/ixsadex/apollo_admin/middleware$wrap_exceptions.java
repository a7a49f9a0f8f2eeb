/*
 * Wraps a handler so that no exception escapes it. An ExceptionInfo gets a status chosen from the
 * :type in its data, and a body of :error and :message, plus :errors when present. Any other
 * Throwable gets a 500 server-error. Only the 500 cases are logged, through clojure.tools.logging
 * under this namespace's logger.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import clojure.lang.ExceptionInfo;
import clojure.lang.Symbol;

/**
 * (defn wrap-exceptions [h]): turns errors into responses: record not found 404, validation
 * errors 400 (with the errors), :unauthorized 401, :forbidden 403, a setup already done 409,
 * anything else 500.
 */
public final class middleware$wrap_exceptions extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "type");
    public static final Keyword const__1 = RT.keyword("db", "record-not-found");
    public static final Keyword const__2 = RT.keyword(null, "validation-error");
    public static final Keyword const__3 = RT.keyword(null, "unauthorized");
    public static final Keyword const__4 = RT.keyword(null, "forbidden");
    public static final Keyword const__14 = RT.keyword("setup", "already-initialized");
    public static final Keyword const__5 = RT.keyword(null, "status");
    public static final Keyword const__6 = RT.keyword(null, "body");
    public static final Keyword const__7 = RT.keyword(null, "error");
    public static final Keyword const__8 = RT.keyword(null, "message");
    public static final Keyword const__9 = RT.keyword(null, "errors");
    public static final Var const__10 = RT.var("clojure.tools.logging.impl", "get-logger");
    public static final Var const__11 = RT.var("clojure.tools.logging", "*logger-factory*");
    public static final Object const__12 = Symbol.intern(null, "com.ixsadex.apollo-admin.middleware");
    public static final Var const__13 = RT.var("clojure.tools.logging", "log*");

    public Object invoke(final Object h) {
        return new AFunction() {
            public Object invoke(Object request) {
                try {
                    return ((IFn) h).invoke(request);
                } catch (ExceptionInfo e) {
                    Object data = e.getData();
                    Object type = RT.get(data, const__0);
                    // Keywords are interned, so == suffices; :forbidden gives 403, and a :type not
                    // listed here, or no :type at all, gives 500.
                    int status = type == const__1 ? 404 : type == const__2 ? 400 : type == const__3 ? 401 : type == const__4 ? 403 : type == const__14 ? 409 : 500;
                    if (status == 500) {
                        log(e);
                    }
                    // :error is the keyword's name without its namespace, so :db/record-not-found
                    // gives "record-not-found"; with no :type it is "error".
                    Object body = RT.map(const__7, type == null ? "error" : ((Keyword) type).getName(), const__8, e.getMessage());
                    // :errors, such as validation details, is copied from the data only when
                    // non-nil.
                    if (RT.get(data, const__9) != null) {
                        body = RT.assoc(body, const__9, RT.get(data, const__9));
                    }
                    return RT.map(const__5, status, const__6, body);
                } catch (Throwable t) {
                    log(t);
                    // String.valueOf turns a null message into the string "null" rather than a nil
                    // :message.
                    return RT.map(const__5, 500, const__6, RT.map(const__7, "server-error", const__8, String.valueOf(t.getMessage())));
                }
            }
        };
    }

    static void log(Throwable t) {
        // The logger is looked up from the current value of *logger-factory* on each call, so a
        // rebound factory takes effect.
        Object logger = ((IFn) const__10.getRawRoot()).invoke(const__11.deref(), const__12);
        ((IFn) const__13.getRawRoot()).invoke(logger, RT.keyword(null, "error"), t, "Request failed");
    }
}
