package com.ixsadex.apollo_admin.services;

import clojure.lang.APersistentMap;
import clojure.lang.IMapEntry;
import clojure.lang.IPersistentCollection;
import clojure.lang.IPersistentMap;
import clojure.lang.ISeq;
import clojure.lang.PersistentArrayMap;

import java.util.Iterator;

/**
 * The map side of the services' records (defrecord): fields are read with keywords, and assoc/dissoc give a new
 * record of the same type, so a context can (assoc record :db db).
 */
public abstract class ServiceRecord extends APersistentMap {
    protected final IPersistentMap fields;

    protected ServiceRecord(IPersistentMap fields) {
        this.fields = fields == null ? PersistentArrayMap.EMPTY : fields;
    }

    /** A record of the same type holding these fields. */
    protected abstract ServiceRecord withFields(IPersistentMap fields);

    public IPersistentMap assoc(Object key, Object val) {
        return withFields(fields.assoc(key, val));
    }

    public IPersistentMap assocEx(Object key, Object val) {
        return withFields(fields.assocEx(key, val));
    }

    public IPersistentMap without(Object key) {
        return withFields(fields.without(key));
    }

    public Iterator iterator() {
        return ((Iterable) fields).iterator();
    }

    public boolean containsKey(Object key) {
        return fields.containsKey(key);
    }

    public IMapEntry entryAt(Object key) {
        return fields.entryAt(key);
    }

    public int count() {
        return fields.count();
    }

    public IPersistentCollection empty() {
        return withFields(PersistentArrayMap.EMPTY);
    }

    public ISeq seq() {
        return fields.seq();
    }

    public Object valAt(Object key) {
        return fields.valAt(key);
    }

    public Object valAt(Object key, Object notFound) {
        return fields.valAt(key, notFound);
    }
}
