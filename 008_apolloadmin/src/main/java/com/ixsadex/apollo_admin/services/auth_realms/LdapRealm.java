/*
 * Logs a user in against LDAP and returns a subject shaped like the native realm's. authenticate
 * opens one connection per call, resolves the login DN and binds with the given password. Only
 * after that bind succeeds does it gather role names from the realm config, from matching groups
 * and from the stored user, which it finds or creates. The connection is closed on every path. :db
 * and :config are read with valAt at call time, so they must already be on the record.
 */
package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.security.Security;
import com.ixsadex.apollo_admin.services.ServiceRecord;

/**
 * (defrecord LdapRealm [] Security ...): logs users in against the LDAP server of the realm config (:config this):
 * binds as the login DN with the password, maps the user's groups to role names through [:groups :role-mapping],
 * and keeps a user record in the db (made on first login). Permission checks are the native realm's.
 */
public final class LdapRealm extends ServiceRecord implements Security {
    public static final Keyword DB = RT.keyword(null, "db");
    public static final Keyword CONFIG = RT.keyword(null, "config");
    public static final Keyword HOST = RT.keyword(null, "host");
    public static final Keyword PORT = RT.keyword(null, "port");
    public static final Keyword SSL = RT.keyword(null, "ssl");
    public static final Keyword GROUPS = RT.keyword(null, "groups");
    public static final Keyword ROLE_MAPPING = RT.keyword(null, "role-mapping");
    public static final Keyword USERNAME = RT.keyword(null, "username");
    public static final Keyword PASSWORD = RT.keyword(null, "password");
    public static final Var create_connection = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "create-connection");
    public static final Var connect_BANG_ = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "connect!");
    public static final Var close_BANG_ = RT.var("com.ixsadex.apollo-admin.lib.unboundid", "close!");
    public static final Var get_login_dn = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "get-login-dn");
    public static final Var bind_BANG_ = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "bind!");
    public static final Var get_user_groups = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "get-user-groups");
    public static final Var find_or_create = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "find-or-create-user-by-username-and-realm");
    public static final Var find_by_id = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-id");
    public static final Var native_create = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "create");
    public static final Var authorized_QMARK_ = RT.var("com.ixsadex.apollo-admin.proto.security", "authorized?");

    public LdapRealm(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new LdapRealm(fields);
    }

    public Object get_realm(Object realm_id) {
        return this;
    }

    /** credentials {:username :password}: the subject {:user :roles :realm-name} when the LDAP bind succeeds, else nil. */
    public Object authenticate(Object realm_id, Object credentials) {
        Object realm_config = valAt(CONFIG);
        // realm_config is the realm's record, kept for its :role-names; its nested :config holds
        // the LDAP settings (:host, :port, :ssl, :login, :groups).
        Object config = RT.get(realm_config, CONFIG);
        Object username = RT.get(credentials, USERNAME);
        // Clojure truthiness applies here: an absent or nil :ssl gives false, which opens a plain
        // connection.
        Object conn = ((IFn) create_connection.getRawRoot()).invoke(RT.booleanCast(RT.get(config, SSL)) ? Boolean.TRUE : Boolean.FALSE);
        // close! in finally runs after any throw from connect!, the DN lookup or the db, and also
        // after the early nil return.
        try {
            ((IFn) connect_BANG_.getRawRoot()).invoke(conn, RT.get(config, HOST), RT.get(config, PORT));
            Object dn = ((IFn) get_login_dn.getRawRoot()).invoke(conn, config, username);
            // bind! gives false for a nil DN (no entry matched), for a nil or empty password, or
            // for an LDAPException; the login then fails with nil before groups or the db are
            // touched.
            if (!RT.booleanCast(((IFn) bind_BANG_.getRawRoot()).invoke(conn, dn, RT.get(credentials, PASSWORD)))) {
                return null;
            }
            Object groups = ((IFn) get_user_groups.getRawRoot()).invoke(conn, config, username);
            Object role_names = NativeRealm.roleNames(RT.map(), realm_config);
            // Each [group role] pair adds its role when any of the user's groups equals the group.
            // role_names is a set, so repeats collapse; e.g. mapping {"admins" "admin"} with
            // groups ["admins" "dev"] adds "admin" once.
            for (ISeq s = RT.seq(RT.get(RT.get(config, GROUPS), ROLE_MAPPING)); s != null; s = s.next()) {
                Object pair = s.first();
                for (ISeq g = RT.seq(groups); g != null; g = g.next()) {
                    if (Util.equiv(g.first(), RT.nth(pair, 0))) {
                        role_names = RT.conj((IPersistentCollection) role_names, RT.nth(pair, 1));
                    }
                }
            }
            Object db = valAt(DB);
            // The user is found or created only after a successful bind, so failed logins never
            // write a user.
            Object user = ((IFn) find_or_create.getRawRoot()).invoke(db, username, realm_id);
            // Adds the user's own :role-names; the null config skips the realm roles, which were
            // already added above.
            for (ISeq s = RT.seq(NativeRealm.roleNames(user, null)); s != null; s = s.next()) {
                role_names = RT.conj((IPersistentCollection) role_names, s.first());
            }
            return NativeRealm.subject(db, user, role_names, realm_id);
        } finally {
            ((IFn) close_BANG_.getRawRoot()).invoke(conn);
        }
    }

    /** The role names stored with the user and given by the realm config (group roles come with each login). */
    public Object get_user_role_names(Object realm_config_name, Object user_id) {
        Object user = ((IFn) find_by_id.getRawRoot()).invoke(valAt(DB), user_id);
        return user == null ? null : NativeRealm.roleNames(user, valAt(CONFIG));
    }

    public Object authorized_QMARK_(Object user, Object string_permission) {
        // Each check builds a new native realm, with a new security manager, and dispatches
        // authorized? to it. That realm holds only :security-manager, the one field its
        // authorized? reads.
        return ((IFn) authorized_QMARK_.getRawRoot()).invoke(((IFn) native_create.getRawRoot()).invoke(), user, string_permission);
    }
}
