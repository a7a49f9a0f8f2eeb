package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.ExceptionInfo;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.RT;
import clojure.lang.Util;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.locks.InterProcessMutex;

/**
 * (defn with-global-lock* [client lock-path timeout timeout-unit f]): calls f holding the ZooKeeper lock at
 * lock-path, which all app instances share; throws ex-info {:type :setup/lock-timeout} when the lock is not
 * had within timeout.
 */
public final class setup$with_global_lock_STAR_ extends AFunction {
    public Object invoke(Object client, Object lock_path, Object timeout, Object timeout_unit, Object f) {
        InterProcessMutex lock = new InterProcessMutex((CuratorFramework) client, (String) lock_path);
        boolean acquired;
        try {
            acquired = lock.acquire(RT.longCast(timeout), (TimeUnit) timeout_unit);
        } catch (Exception e) {
            throw Util.sneakyThrow(e);
        }
        if (!acquired) {
            throw new ExceptionInfo("Could not acquire the lock " + lock_path, (IPersistentMap) RT.map(RT.keyword(null, "type"),
                    RT.keyword("setup", "lock-timeout"), RT.keyword(null, "lock-path"), lock_path));
        }
        try {
            return ((IFn) f).invoke();
        } finally {
            try {
                lock.release();
            } catch (Exception e) {
                throw Util.sneakyThrow(e);
            }
        }
    }
}
