/*
 * Holds a cluster-wide identifier shared through ZooKeeper. Once the Curator client is ready, init
 * reads the identifier from a fixed node. If that node is absent, it generates a random UUID and
 * writes it there, so servers that start later pick up the same value.
 */
package com.ixsadex.apollo.usage;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.nio.charset.Charset;
import java.util.UUID;

import org.apache.curator.framework.CuratorFramework;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class ServerInfo {

    private static final Logger LOG = LoggerFactory.getLogger(ServerInfo.class);

    private String CLUSTER_ID_ZK_PATH = "/cluster-id";

    private String clusterId;

    @Inject
    public ServerInfo(CuratorComponent curatorComponent) {
    }

    @WhenReady
    public void init(CuratorComponent curatorComponent) {
        initClusterId(curatorComponent.get());
    }

    private void initClusterId(CuratorFramework curator) {
        try {
            if (curator.checkExists().forPath(CLUSTER_ID_ZK_PATH) != null) {
                byte[] bytes = curator.getData().forPath(CLUSTER_ID_ZK_PATH);
                clusterId = new String(bytes, Charset.forName("UTF-8"));
            } else {
                // If the create below throws, this unstored value remains the id.
                clusterId = UUID.randomUUID().toString();
                curator.create().forPath(CLUSTER_ID_ZK_PATH, clusterId.getBytes(Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            // Failures are only logged; if the read fails, the id stays null.
            LOG.warn("Could not read/write cluster id from/to Zk", e);
        }
    }

    public String getClusterId() {
        return clusterId;
    }
}
