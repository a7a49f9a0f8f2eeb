/*
 * Creates and starts a PathChildrenCache over one path, reading trailing keyword arguments as
 * options; if start fails, the cache is closed before the error is rethrown.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.RestFn;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.Util;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;

/**
 * (defn create-and-start-path-children-cache [zk path & {:keys [build-initial?]}]): a started
 * cache of the children of path (with their data); build-initial? fills it before returning.
 */
public final class zk$create_and_start_path_children_cache extends RestFn {
    public static final Keyword const__0 = RT.keyword(null, "build-initial?");

    public Object doInvoke(Object zk, Object path, Object p__3530) {
        // Keyword args arrive as a seq like (:build-initial? true) and become a map; with none,
        // the value is nil and the lookup gives nil.
        Object map__3531 = (p__3530 instanceof ISeq) ? PersistentHashMap.create(RT.seq(p__3530)) : p__3530;
        Object build_initial_QMARK_ = RT.get(map__3531, const__0);
        PathChildrenCache cache = new PathChildrenCache((CuratorFramework) zk, (String) path, true);
        try {
            // BUILD_INITIAL_CACHE fills the cache before start returns; NORMAL returns at once.
            cache.start(RT.booleanCast(build_initial_QMARK_) ? PathChildrenCache.StartMode.BUILD_INITIAL_CACHE : PathChildrenCache.StartMode.NORMAL);
        } catch (Exception e) {
            try {
                cache.close();
            } catch (Exception closeError) {
                // A failure in close is kept as suppressed, so the start error is the one that
                // propagates.
                e.addSuppressed(closeError);
            }
            throw Util.sneakyThrow(e);
        }
        return cache;
    }

    public int getRequiredArity() {
        return 2;
    }
}
