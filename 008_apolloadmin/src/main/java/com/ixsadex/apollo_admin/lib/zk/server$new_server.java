/*
 * Creates an embedded ZooKeeperServer from an options map without starting it; start-zk-server can
 * then bring it up behind a connection factory.
 */
package com.ixsadex.apollo_admin.lib.zk;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;
import clojure.lang.Util;

import java.io.File;
import java.nio.file.Files;

import org.apache.zookeeper.server.ZooKeeperServer;

/**
 * (defn new-server [opts]): a ZooKeeperServer keeping snapshots and logs in :data-dir (a new
 * temp directory when absent), with :tick-time ms ticks.
 */
public final class server$new_server extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "data-dir");
    public static final Keyword const__1 = RT.keyword(null, "tick-time");

    public Object invoke(Object opts) {
        Object map__7853 = opts;
        // A key-value seq is made into a map; nil leaves both options unset.
        Object map__7854 = (map__7853 instanceof ISeq) ? PersistentHashMap.create(RT.seq(map__7853)) : map__7853;
        Object data_dir = RT.get(map__7854, const__0);
        Object tick_time = RT.get(map__7854, const__1);
        try {
            // Snapshots and the transaction log share one directory; without :data-dir, a new
            // directory prefixed zk-server is made under the system temp directory.
            File dir = (data_dir != null) ? new File((String) data_dir) : Files.createTempDirectory("zk-server").toFile();
            int tick = (tick_time != null) ? RT.intCast(tick_time) : ZooKeeperServer.DEFAULT_TICK_TIME;
            return new ZooKeeperServer(dir, dir, tick);
        } catch (Exception e) {
            // The IOException from creating the temp directory is rethrown unchecked.
            throw Util.sneakyThrow(e);
        }
    }
}
