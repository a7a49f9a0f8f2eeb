/*
 * Resolves a realm per call. get_realm reads the enabled realm config by name from the db field,
 * takes its :realm-type, and picks that realm from the realms atom; realm then assoc's the db and
 * config onto it. authenticate and get_user_role_names forward to the protocol functions on the
 * resolved realm. authorized_QMARK_ uses the native realm with a nil config.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.security.Security;

/**
 * (defrecord SecurityService [realms] Security ...): finds the enabled realm config named realm-id in (:db this)
 * and hands the call to the realm of its type (native, ldap or kerberos), with :db and :config assoc'ed. Permission
 * checks use the native realm: permissions live with users and roles in the db.
 */
public final class SecurityService extends ServiceRecord implements Security {
    public static final Keyword DB = RT.keyword(null, "db");
    public static final Keyword CONFIG = RT.keyword(null, "config");
    public static final Keyword REALMS = RT.keyword(null, "realms");
    public static final Keyword REALM_TYPE = RT.keyword(null, "realm-type");
    public static final Var get_by_enabled_and_name = RT.var("com.ixsadex.apollo-admin.models.realm-config", "get-by-enabled-and-name");
    public static final Var authenticate = RT.var("com.ixsadex.apollo-admin.proto.security", "authenticate");
    public static final Var get_user_role_names = RT.var("com.ixsadex.apollo-admin.proto.security", "get-user-role-names");
    public static final Var authorized_QMARK_ = RT.var("com.ixsadex.apollo-admin.proto.security", "authorized?");

    public SecurityService(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new SecurityService(fields);
    }

    private Object realm(Object realm_type, Object config) {
        // The realms atom is read on each call, so realms swapped into it later are used without
        // rebuilding this record.
        Object realm = RT.get(((Atom) valAt(REALMS)).deref(), realm_type);
        if (realm == null) {
            // Also reached when no enabled config has that name: the config is then nil, so its
            // type is nil, and no realm is found for that type unless the realms map holds a nil
            // key.
            throw new IllegalArgumentException("No realm of type " + realm_type);
        }
        return RT.assoc(RT.assoc(realm, DB, valAt(DB)), CONFIG, config);
    }

    public Object get_realm(Object realm_id) {
        Object config = ((IFn) get_by_enabled_and_name.getRawRoot()).invoke(valAt(DB), realm_id);
        return realm(RT.get(config, REALM_TYPE), config);
    }

    public Object authenticate(Object realm_id, Object credentials) {
        // The realm id is passed on as well, so the realm receives both its assoc'ed config and
        // the name it was looked up by.
        return ((IFn) authenticate.getRawRoot()).invoke(get_realm(realm_id), realm_id, credentials);
    }

    public Object get_user_role_names(Object realm_config_name, Object user_id) {
        return ((IFn) get_user_role_names.getRawRoot()).invoke(get_realm(realm_config_name), realm_config_name, user_id);
    }

    public Object authorized_QMARK_(Object user, Object string_permission) {
        return ((IFn) authorized_QMARK_.getRawRoot()).invoke(realm("native", null), user, string_permission);
    }
}
