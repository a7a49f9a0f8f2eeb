/*
 * Declares four security operations, namely role lookup, permission check, authentication and
 * realm lookup, all with Object arguments and results.
 */
package com.ixsadex.apollo_admin.proto.security;

/** The interface behind protocol com.ixsadex.apollo-admin.proto.security/Security. */
public interface Security {
    Object get_user_role_names(Object realm_config_name, Object fusion_user_id);
    Object authorized_QMARK_(Object user, Object string_permission);
    Object authenticate(Object realm_id, Object credentials);
    Object get_realm(Object realm_id);
}
