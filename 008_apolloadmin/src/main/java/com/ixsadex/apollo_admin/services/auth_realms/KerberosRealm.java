package com.ixsadex.apollo_admin.services.auth_realms;

import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.security.Security;
import com.ixsadex.apollo_admin.services.ServiceRecord;

import org.apache.hadoop.security.authentication.server.AuthenticationToken;

/**
 * (defrecord KerberosRealm [handlers] Security ...): SPNEGO logins through a KerberosAuthenticationHandler set up
 * from the realm config's principal, keytab and name-rules (one handler per config version, kept in the handlers
 * atom). The user record of the principal's short name is made on first login.
 */
public final class KerberosRealm extends ServiceRecord implements Security {
    public static final Keyword HANDLERS = RT.keyword(null, "handlers");
    public static final Keyword DB = RT.keyword(null, "db");
    public static final Keyword CONFIG = RT.keyword(null, "config");
    public static final Keyword ID = RT.keyword(null, "id");
    public static final Keyword UPDATED_AT = RT.keyword(null, "updated-at");
    public static final Keyword TOKEN = RT.keyword(null, "token");
    public static final Keyword HEADERS = RT.keyword(null, "headers");
    public static final Var new_auth_handler = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "new-auth-handler");
    public static final Var init_BANG_ = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "init!");
    public static final Var destroy_BANG_ = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "destroy!");
    public static final Var spnego_authenticate = RT.var("com.ixsadex.apollo-admin.lib.authc.spnego", "authenticate");
    public static final Var find_or_create = RT.var("com.ixsadex.apollo-admin.services.auth-realms.ldap", "find-or-create-user-by-username-and-realm");
    public static final Var find_by_id = RT.var("com.ixsadex.apollo-admin.models.user", "find-by-id");
    public static final Var native_create = RT.var("com.ixsadex.apollo-admin.services.auth-realms.native", "create");
    public static final Var authorized_QMARK_ = RT.var("com.ixsadex.apollo-admin.proto.security", "authorized?");

    public KerberosRealm(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new KerberosRealm(fields);
    }

    /** The handler of the current realm config, made and logged in from its keytab on first use. */
    private Object handler() {
        Object realm_config = valAt(CONFIG);
        Object key = RT.vector(RT.get(realm_config, ID), RT.get(realm_config, UPDATED_AT));
        Atom handlers = (Atom) valAt(HANDLERS);
        synchronized (handlers) {
            Object handler = RT.get(handlers.deref(), key);
            if (handler == null) {
                handler = ((IFn) init_BANG_.getRawRoot()).invoke(((IFn) new_auth_handler.getRawRoot()).invoke(), RT.get(realm_config, CONFIG));
                Object old = handlers.deref();
                handlers.reset(RT.map(key, handler));
                for (Object h : ((java.util.Map) old).values()) {
                    ((IFn) destroy_BANG_.getRawRoot()).invoke(h);
                }
            }
            return handler;
        }
    }

    public Object get_realm(Object realm_id) {
        return this;
    }

    /**
     * credentials is the ring request carrying the Negotiate header: the subject {:user :roles :realm-name :headers}
     * when the SPNEGO exchange completes (headers hold the handler's reply token), else nil.
     */
    public Object authenticate(Object realm_id, Object credentials) {
        Object result = ((IFn) spnego_authenticate.getRawRoot()).invoke(handler(), credentials);
        AuthenticationToken token = (AuthenticationToken) RT.get(result, TOKEN);
        if (token == null) {
            return null;
        }
        Object db = valAt(DB);
        Object user = ((IFn) find_or_create.getRawRoot()).invoke(db, token.getUserName(), realm_id);
        Object subject = NativeRealm.subject(db, user, NativeRealm.roleNames(user, valAt(CONFIG)), realm_id);
        return RT.assoc(subject, HEADERS, RT.get(result, HEADERS));
    }

    public Object get_user_role_names(Object realm_config_name, Object user_id) {
        Object user = ((IFn) find_by_id.getRawRoot()).invoke(valAt(DB), user_id);
        return user == null ? null : NativeRealm.roleNames(user, valAt(CONFIG));
    }

    public Object authorized_QMARK_(Object user, Object string_permission) {
        return ((IFn) authorized_QMARK_.getRawRoot()).invoke(((IFn) native_create.getRawRoot()).invoke(), user, string_permission);
    }
}
