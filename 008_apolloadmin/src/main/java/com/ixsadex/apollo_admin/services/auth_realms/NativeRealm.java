package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashSet;
import clojure.lang.RT;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.security.Security;
import com.ixsadex.apollo_admin.services.ServiceRecord;

/**
 * (defrecord NativeRealm [security-manager] Security ...): users with bcrypt password hashes in the db. The
 * security service assoc's :db and :config (the realm config) before each call. An authenticated user is the
 * subject {:user user :roles [role ...] :realm-name realm-id}.
 */
public final class NativeRealm extends ServiceRecord implements Security {
    public static final Keyword SECURITY_MANAGER = RT.keyword(null, "security-manager");
    public static final Keyword DB = RT.keyword(null, "db");
    public static final Keyword CONFIG = RT.keyword(null, "config");
    public static final Keyword USERNAME = RT.keyword(null, "username");
    public static final Keyword PASSWORD = RT.keyword(null, "password");
    public static final Keyword PASSWORD_HASH = RT.keyword(null, "password-hash");
    public static final Keyword ROLE_NAMES = RT.keyword(null, "role-names");
    public static final Keyword METHODS = RT.keyword(null, "methods");
    public static final Keyword PATH = RT.keyword(null, "path");
    public static final Var find_by_username_and_realm = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-username-and-realm");
    public static final Var find_by_id = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-id");
    public static final Var verify_password = RT.var("com.ixsadex.apollo-admin.models.user", "verify-password");
    public static final Var find_all_by_names = RT.var("com.ixsadex.apollo-admin.models.role", "find-all-by-names");
    public static final Var authorized_native_QMARK_ = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "authorized-native?");
    public static final Var deseriaize_permission = RT.var("com.ixsadex.apollo-admin.lib.apollo.security", "deseriaize-permission");

    public NativeRealm(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new NativeRealm(fields);
    }

    /** The role names of a user: its own and those its realm config gives every user of the realm. */
    static Object roleNames(Object user, Object realm_config) {
        Object names = PersistentHashSet.EMPTY;
        for (ISeq s = RT.seq(RT.get(user, ROLE_NAMES)); s != null; s = s.next()) {
            names = RT.conj((IPersistentCollection) names, s.first());
        }
        for (ISeq s = RT.seq(RT.get(realm_config, ROLE_NAMES)); s != null; s = s.next()) {
            names = RT.conj((IPersistentCollection) names, s.first());
        }
        return names;
    }

    /** The subject of an authenticated user, with the role records of role-names. */
    static Object subject(Object db, Object user, Object role_names, Object realm_id) {
        return RT.map(RT.keyword(null, "user"), user, RT.keyword(null, "roles"), ((IFn) find_all_by_names.getRawRoot()).invoke(db, role_names),
                RT.keyword(null, "realm-name"), realm_id);
    }

    public Object get_realm(Object realm_id) {
        return this;
    }

    /** credentials {:username :password}: the subject when the password matches the user's hash, else nil. */
    public Object authenticate(Object realm_id, Object credentials) {
        Object db = valAt(DB);
        Object user = ((IFn) find_by_username_and_realm.getRawRoot()).invoke(db, RT.get(credentials, USERNAME), realm_id);
        if (user == null || !RT.booleanCast(((IFn) verify_password.getRawRoot()).invoke(RT.get(credentials, PASSWORD), RT.get(user, PASSWORD_HASH)))) {
            return null;
        }
        return subject(db, user, roleNames(user, valAt(CONFIG)), realm_id);
    }

    public Object get_user_role_names(Object realm_config_name, Object user_id) {
        Object user = ((IFn) find_by_id.getRawRoot()).invoke(valAt(DB), user_id);
        return user == null ? null : roleNames(user, valAt(CONFIG));
    }

    /** Whether the subject may use every method of string-permission (as lib.apollo.security serializes it) on its path. */
    public Object authorized_QMARK_(Object user, Object string_permission) {
        Object wanted = ((IFn) deseriaize_permission.getRawRoot()).invoke(string_permission);
        ISeq methods = RT.seq(RT.get(wanted, METHODS));
        if (methods == null) {
            return Boolean.FALSE;
        }
        for (ISeq s = methods; s != null; s = s.next()) {
            Object resource = RT.map(RT.keyword(null, "method"), s.first(), PATH, RT.get(wanted, PATH));
            if (!RT.booleanCast(((IFn) authorized_native_QMARK_.getRawRoot()).invoke(valAt(SECURITY_MANAGER), user, resource))) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }
}
