/*
 * Implements the Db protocol over a Curator client. Each method turns a type, and optionally an
 * id, into a node path through path, then calls the zk helpers with the client field. Records go
 * through serialize on write and deserialize on read. read maps a missing node to nil, which
 * get_by_id, update and query rely on. Other ZooKeeper exceptions are rethrown unchecked through
 * Util.sneakyThrow.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.IFn;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.IPersistentSet;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.proto.db.Db;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.api.BackgroundCallback;
import org.apache.curator.framework.api.CuratorEvent;
import org.apache.zookeeper.KeeperException;

/**
 * (defrecord ZkDb [client type-node-names] Db ...): records are JSON in ZooKeeper nodes /<type>/<id>, under the
 * client's namespace; a type is one of type-node-names.
 */
public final class ZkDb extends ServiceRecord implements Db {
    public static final Keyword CLIENT = RT.keyword(null, "client");
    public static final Keyword TYPE_NODE_NAMES = RT.keyword(null, "type-node-names");
    public static final Keyword ID = RT.keyword(null, "id");
    public static final Var mkpath = RT.var("com.ixsadex.apollo-admin.services.zk-db", "mkpath");
    public static final Var serialize = RT.var("com.ixsadex.apollo-admin.services.zk-db", "serialize");
    public static final Var deserialize = RT.var("com.ixsadex.apollo-admin.services.zk-db", "deserialize");
    public static final Var connected_QMARK_ = RT.var("com.ixsadex.apollo-admin.lib.zk", "connected?");
    public static final Var node_exists_QMARK_ = RT.var("com.ixsadex.apollo-admin.lib.zk", "node-exists?");
    public static final Var create_node = RT.var("com.ixsadex.apollo-admin.lib.zk", "create-node");
    public static final Var get_data = RT.var("com.ixsadex.apollo-admin.lib.zk", "get-data");
    public static final Var set_data = RT.var("com.ixsadex.apollo-admin.lib.zk", "set-data");
    public static final Var get_children = RT.var("com.ixsadex.apollo-admin.lib.zk", "get-children");
    public static final Var delete_node = RT.var("com.ixsadex.apollo-admin.lib.zk", "delete-node");
    public static final Var merge = RT.var("clojure.core", "merge");

    public ZkDb(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new ZkDb(fields);
    }

    private Object client() {
        return valAt(CLIENT);
    }

    private Object path(Object type) {
        // The set check comes before mkpath, so an unknown type fails with
        // IllegalArgumentException before any ZooKeeper call. A missing type-node-names field
        // fails here with NullPointerException instead.
        if (!((IPersistentSet) valAt(TYPE_NODE_NAMES)).contains(type)) {
            throw new IllegalArgumentException("Unknown type: " + type);
        }
        return ((IFn) mkpath.getRawRoot()).invoke(type);
    }

    private Object path(Object type, Object id) {
        // Called only for its type check; its result is discarded, and mkpath builds the full path
        // from both parts.
        path(type);
        return ((IFn) mkpath.getRawRoot()).invoke(type, id);
    }

    private Object read(Object path) {
        try {
            return ((IFn) deserialize.getRawRoot()).invoke(((IFn) get_data.getRawRoot()).invoke(client(), path));
        } catch (Exception e) {
            // A node that has vanished is the normal not-found case and becomes nil, so query
            // simply skips a record deleted between listing the children and reading them.
            if (e instanceof KeeperException.NoNodeException) {
                return null;
            }
            throw Util.sneakyThrow(e);
        }
    }

    public Object connected_QMARK_() {
        return ((IFn) connected_QMARK_.getRawRoot()).invoke(client());
    }

    public Object collection_exists_QMARK_(Object type) {
        // Yields TRUE for any non-nil result of node-exists? and FALSE for nil.
        return ((IFn) node_exists_QMARK_.getRawRoot()).invoke(client(), path(type)) != null ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Creates the node of every type that has none yet; returns the types. */
    public Object create_collections_BANG_() {
        for (ISeq s = RT.seq(valAt(TYPE_NODE_NAMES)); s != null; s = s.next()) {
            // Checking first avoids a create call for types already present. The catch below
            // covers a node created by another client between the check and the create.
            if (!RT.booleanCast(collection_exists_QMARK_(s.first()))) {
                try {
                    ((IFn) create_node.getRawRoot()).invoke(client(), path(s.first()));
                } catch (Exception e) {
                    if (!(e instanceof KeeperException.NodeExistsException)) {
                        throw Util.sneakyThrow(e);
                    }
                }
            }
        }
        return valAt(TYPE_NODE_NAMES);
    }

    /** Stores data (which carries its :id) as a new record; returns it. */
    public Object insert_BANG_(Object type, Object data) {
        Object id = RT.get(data, ID);
        // The id becomes the last path segment, so a record without one has no node to live in.
        if (id == null) {
            throw new IllegalArgumentException("A record needs an :id");
        }
        ((IFn) create_node.getRawRoot()).invoke(client(), path(type, id), ((IFn) serialize.getRawRoot()).invoke(data));
        return data;
    }

    public Object get_by_id(Object type, Object id) {
        return read(path(type, id));
    }

    /** Merges data into the stored record; returns the result, or nil when there is no such record. */
    public Object update_by_id_BANG_(Object type, Object id, Object data) {
        Object p = path(type, id);
        Object existing = read(p);
        if (existing == null) {
            return null;
        }
        // merge lets keys of data override stored ones, then :id is set back to the stored value.
        // For example, stored {:id 7 :name a} with data {:id 9 :name b} gives {:id 7 :name b}.
        Object updated = RT.assoc(((IFn) merge.getRawRoot()).invoke(existing, data), ID, RT.get(existing, ID));
        ((IFn) set_data.getRawRoot()).invoke(client(), p, ((IFn) serialize.getRawRoot()).invoke(updated));
        return updated;
    }

    /**
     * The records of type matching criteria: for each key, the record's value equals the criterion, or is in it
     * when the criterion is a set. opts are not used by this store.
     */
    public Object query(Object type, Object criteria, Object opts) {
        Object out = PersistentVector.EMPTY;
        // Lists every child of the type node and reads each one, so a query costs one ZooKeeper
        // read per record whatever the criteria.
        for (ISeq s = RT.seq(((IFn) get_children.getRawRoot()).invoke(client(), path(type))); s != null; s = s.next()) {
            Object record = read(path(type, s.first()));
            if (record != null && matches(record, criteria)) {
                out = RT.conj((IPersistentCollection) out, record);
            }
        }
        return out;
    }

    private static boolean matches(Object record, Object criteria) {
        for (ISeq s = RT.seq(criteria); s != null; s = s.next()) {
            Map.Entry e = (Map.Entry) s.first();
            Object v = RT.get(record, e.getKey());
            // A set criterion tests membership; anything else uses Clojure equality. For example,
            // {:role #{"a" "b"}} matches a record whose :role is "b", and a key the record lacks
            // compares as nil.
            boolean ok = e.getValue() instanceof IPersistentSet ? ((IPersistentSet) e.getValue()).contains(v) : Util.equiv(e.getValue(), v);
            if (!ok) {
                return false;
            }
        }
        // Empty or nil criteria match every record.
        return true;
    }

    public Object query_one(Object type, Object criteria) {
        // Builds the full result and takes its first element, which is nil when nothing matches.
        return RT.first(query(type, criteria, null));
    }

    /** Deletes the record; true when there was one. */
    public Object delete_by_id_BANG_(Object type, Object id) {
        try {
            ((IFn) delete_node.getRawRoot()).invoke(client(), path(type, id));
            return Boolean.TRUE;
        } catch (Exception e) {
            // Deleting an absent record is not an error; it reports FALSE.
            if (e instanceof KeeperException.NoNodeException) {
                return Boolean.FALSE;
            }
            throw Util.sneakyThrow(e);
        }
    }

    /** Syncs this client with the ZooKeeper leader on every type node, so later reads see all committed writes. */
    public Object refresh_BANG_() {
        CuratorFramework client = (CuratorFramework) client();
        try {
            for (ISeq s = RT.seq(valAt(TYPE_NODE_NAMES)); s != null; s = s.next()) {
                final CountDownLatch done = new CountDownLatch(1);
                client.sync().inBackground(new BackgroundCallback() {
                    public void processResult(CuratorFramework c, CuratorEvent event) {
                        // The callback counts down on any outcome, because the event's result code
                        // is not inspected.
                        done.countDown();
                    }
                }).forPath((String) path(s.first()));
                // Waits at most the client's connection timeout per type. A timeout returns FALSE
                // at once and skips the remaining types.
                if (!done.await(client.getZookeeperClient().getConnectionTimeoutMs(), TimeUnit.MILLISECONDS)) {
                    return Boolean.FALSE;
                }
            }
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        return Boolean.TRUE;
    }
}
