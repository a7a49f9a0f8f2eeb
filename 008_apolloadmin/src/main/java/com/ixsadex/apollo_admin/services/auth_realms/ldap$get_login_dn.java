package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.AFunction;
import clojure.lang.IFn;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

/**
 * (defn get-login-dn [conn config username]): the DN to bind as. With [:login :bind-dn-template] it is the template
 * filled with the username (e.g. "uid=%s,ou=people,dc=example,dc=com"); with [:login :search-bind] it is the DN of
 * the one entry under base-dn matching filter-template filled with the username (the connection bound as the
 * config's :bind account when there is one). nil when no entry matches.
 */
public final class ldap$get_login_dn extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "login");
    public static final Keyword const__1 = RT.keyword(null, "bind-dn-template");
    public static final Keyword const__2 = RT.keyword(null, "search-bind");
    public static final Keyword const__3 = RT.keyword(null, "base-dn");
    public static final Keyword const__4 = RT.keyword(null, "filter-template");
    public static final Keyword const__5 = RT.keyword(null, "bind");
    public static final Keyword const__6 = RT.keyword(null, "dn");
    public static final Keyword const__7 = RT.keyword(null, "password");
    public static final Var const__8 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "bind!");
    public static final Var const__9 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "encodef");
    public static final Var const__10 = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "find-dn-by-attr-val");

    public Object invoke(Object conn, Object config, Object username) {
        Object login = RT.get(config, const__0);
        Object template = RT.get(login, const__1);
        if (template != null) {
            return String.format((String) template, escapeRdnValue((String) username));
        }
        Object search = RT.get(login, const__2);
        Object bind = RT.get(config, const__5);
        if (bind != null) {
            ((IFn) const__8.getRawRoot()).invoke(conn, RT.get(bind, const__6), RT.get(bind, const__7));
        }
        Object filter = ((IFn) const__9.getRawRoot()).invoke(RT.get(search, const__4), username);
        return ((IFn) const__10.getRawRoot()).invoke(conn, RT.get(search, const__3), filter);
    }

    /** A value made safe inside one RDN of a DN (RFC 4514 escapes). */
    private static String escapeRdnValue(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ("\\,+\"<>;=".indexOf(c) >= 0 || (i == 0 && (c == ' ' || c == '#')) || (i == value.length() - 1 && c == ' ')) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.toString();
    }
}
