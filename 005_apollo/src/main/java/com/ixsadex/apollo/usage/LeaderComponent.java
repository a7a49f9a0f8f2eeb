/*
 * Runs the usage monitor on one node of the cluster by joining a Curator leader election under a
 * ZooKeeper path derived from the monitor class name. The latch is built and this object
 * registered as its listener at construction. The election only begins in start, once the Curator
 * client is ready. Winning leadership starts the monitor and losing it shuts the monitor down.
 * Closing the latch at destroy time leaves the election.
 */
package com.ixsadex.apollo.usage;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.IOException;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.framework.recipes.leader.LeaderLatchListener;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class LeaderComponent implements LeaderLatchListener {

    private static final Logger LOG = LoggerFactory.getLogger(UsageMonitor.class);

    private final CuratorFramework curator;

    private final LeaderLatch leaderLatch;

    private final UsageMonitor monitor;

    @Inject
    public LeaderComponent(CuratorComponent curatorComponent, Injector injector) {
        this.curator = curatorComponent.get();
        // Every node builds the same path, /leaders/UsageMonitor, so all of them compete in one
        // election.
        this.leaderLatch = new LeaderLatch(curator, "/leaders/" + UsageMonitor.class.getSimpleName());
        leaderLatch.addListener(this);
        monitor = injector.getInstance(UsageMonitor.class);
    }

    @WhenReady
    public void start(CuratorComponent curatorComponent) throws Exception {
        LOG.debug("Starting leader election process for " + monitor.getClass().getName());
        leaderLatch.start();
    }

    @PreDestroy
    public void shutdown() throws IOException {
        leaderLatch.close();
    }

    @Override
    public void isLeader() {
        LOG.debug("I am the leader, starting " + monitor.getClass().getName());
        monitor.start();
    }

    @Override
    public void notLeader() {
        LOG.debug("I am not the leader anymore, shutting down " + monitor.getClass().getName());
        monitor.shutdown();
    }
}
