/*
 * Extends the Archaius ZooKeeper configuration source with a close that does not throw. It calls
 * the parent close, and if that method is missing at runtime (NoSuchMethodError), it closes the
 * parent's path children cache, fetched by reflection. Any failure is logged as an error.
 */
package com.ixsadex.apollo.component;

import com.google.common.io.Closeables;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.commons.lang.reflect.FieldUtils;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.PathChildrenCache;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ZooKeeperConfigurationSource extends com.netflix.config.source.ZooKeeperConfigurationSource {

    private static final Logger log = LoggerFactory.getLogger(ZooKeeperConfigurationSource.class);

    public ZooKeeperConfigurationSource(CuratorFramework client, String configRootPath) {
        super(client, configRootPath);
    }

    @Override
    public void close() {
        try {
            try {
                super.close();
            } catch (NoSuchMethodError e) {
                // the parent close() may be missing at runtime; fall back to closing the cache via reflection
                try {
                    Closeable pcc = getPathChildrenCache();
                    // Passing true makes Closeables swallow and log an IOException from close
                    // instead of rethrowing it.
                    Closeables.close(pcc, true);
                } catch (IOException | IllegalAccessException | NoSuchFieldException e1) {
                    log.error("Could not close " + this.getClass().getName() + "." +
                              " This is non-terminal, but some resources might not be shut down. Error was: ", e1);
                }
            }
        } catch (Exception e) {
            log.error("Could not close " + this.getClass().getName() + "." +
                      " This is non-terminal, but some resources might not be shut down. Error was: ", e);
        }
    }

    protected PathChildrenCache getPathChildrenCache() throws NoSuchFieldException, IllegalAccessException {
        // super.getClass() is the runtime class, the same as getClass(); FieldUtils.getField
        // searches up the superclasses and, with forceAccess true, can read a non-public
        // pathChildrenCache field.
        Field f = FieldUtils.getField(super.getClass(), "pathChildrenCache", true);
        return (PathChildrenCache) f.get(this);
    }
}
