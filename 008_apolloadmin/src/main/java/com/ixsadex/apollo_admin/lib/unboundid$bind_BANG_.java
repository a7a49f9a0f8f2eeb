package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFn;
import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.unboundid.ldap.sdk.LDAPConnection;

/**
 * (defn bind! [conn username password] {:pre [(not (str/blank? username)) (not (str/blank? password))]}):
 * binds as username (a DN) and returns the BindResult; a wrong password throws LDAPException.
 */
public final class unboundid$bind_BANG_ extends AFunction {
    public static final Var const__0 = RT.var("clojure.string", "blank?");
    public static final Object const__1 = RT.readString("(not (str/blank? username))");
    public static final Object const__2 = RT.readString("(not (str/blank? password))");

    public Object invoke(Object conn, Object username, Object password) {
        if (RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(username))) {
            throw new AssertionError("Assert failed: " + RT.printString(const__1));
        }
        if (RT.booleanCast(((IFn) const__0.getRawRoot()).invoke(password))) {
            throw new AssertionError("Assert failed: " + RT.printString(const__2));
        }
        try {
            return ((LDAPConnection) conn).bind((String) username, (String) password);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
    }
}
