/*
 * Lists the ten storage operations a type can implement to satisfy the protocol directly. The db
 * dispatch functions cast their first argument to this interface when it is an instance.
 */
package com.ixsadex.apollo_admin.proto.db;

/** The interface behind protocol com.ixsadex.apollo-admin.proto.db/Db. */
public interface Db {
    Object connected_QMARK_();
    Object collection_exists_QMARK_(Object type);
    Object insert_BANG_(Object type, Object data);
    Object query_one(Object type, Object criteria);
    Object create_collections_BANG_();
    Object get_by_id(Object type, Object id);
    Object update_by_id_BANG_(Object type, Object id, Object data);
    Object query(Object type, Object criteria, Object opts);
    Object delete_by_id_BANG_(Object type, Object id);
    Object refresh_BANG_();
}
