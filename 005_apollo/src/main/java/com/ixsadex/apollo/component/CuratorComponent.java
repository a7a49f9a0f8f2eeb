/*
 * Creates one ZooKeeper client at construction from dynamic properties, with exponential-backoff
 * retries, and starts it at once. When the connection first reaches CONNECTED, it tells the
 * dependency manager this component is ready. Callers reach the client through namespaced views
 * from get(), and the client is closed when the component is destroyed.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.ApolloCuratorFrameworkFactory;
import com.ixsadex.apollo.startup.DependencyManager;
import com.netflix.config.DynamicPropertyFactory;
import com.netflix.governator.annotations.AutoBindSingleton;

import javax.annotation.PreDestroy;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;
import org.apache.curator.retry.ExponentialBackoffRetry;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class CuratorComponent {

	private static final Logger LOG = LoggerFactory.getLogger(CuratorComponent.class);

	private static final String CURATOR_ZK_BASE_SLEEP_MS = "curator.base.sleep.ms";
	private static final String CURATOR_ZK_MAX_RETRIES = "curator.max.retries";

	private final CuratorFramework curator;
	private final String zkConnect;


	@Inject
	public CuratorComponent(final DependencyManager dependencyManager) {
		// A missing connect string stops construction, so no client is ever created without one.
		String zkConnect = DynamicPropertyFactory.getInstance().getStringProperty("curator.zk.connect", null).get();
		if (zkConnect == null) {
			throw new RuntimeException("Could not get ZooKeeper connection string. Please set curator.zk.connect");
		}
		this.zkConnect = zkConnect;
		LOG.info("Initializing Curator using connect string " + zkConnect);
		// The retry settings default to a 1000 ms base sleep and 3 retries. They are read only
		// here, so later changes do not affect this client.
		int baseSleepTimeMs = DynamicPropertyFactory.getInstance().getIntProperty(CURATOR_ZK_BASE_SLEEP_MS, 1000).get();
		int maxRetries = DynamicPropertyFactory.getInstance().getIntProperty(CURATOR_ZK_MAX_RETRIES,3).get();
		curator = ApolloCuratorFrameworkFactory.newClient(zkConnect, new ExponentialBackoffRetry(baseSleepTimeMs, maxRetries));
		final CuratorComponent curatorComponent = this;
		// The listener is added before start(), so the first CONNECTED event cannot be missed.
		curator.getConnectionStateListenable().addListener(new ConnectionStateListener() {

			@Override
			public void stateChanged(CuratorFramework client, ConnectionState newState) {
				// Curator sends CONNECTED for the first successful connection. RECONNECTED events
				// are not matched here.
				if (newState.equals(ConnectionState.CONNECTED)) {
					dependencyManager.isReady(curatorComponent);
				}
			}
		});
		LOG.debug("Starting " + curator);
		curator.start();
	}

	/**
     * Whenever you need to use Zookeeper, retrieve it from
     * this call.
     * @return a CuratorFramework object ready to be used
     */
	public CuratorFramework get() {
		// The namespace is read again on each call, with "lucid" as the default, so a runtime
		// change sends later views to the new namespace. Every view shares the one underlying
		// client.
		String namespace = getNamespace();
		LOG.debug("Using Curator with namespace: {}", namespace);
		return curator.usingNamespace(namespace);
	}

	public String getZkConnect() {
		return zkConnect;
	}

	private String getNamespace() {
		return DynamicPropertyFactory.getInstance().getStringProperty("curator.namespace","lucid").get();
	}

	@PreDestroy
	public void shutdown() {
		LOG.debug("Shutting down " + curator);
		if (curator != null) {
			curator.close();
		}
	}

	public void addConnectionStateListener(ConnectionStateListener listener) {
		get().getConnectionStateListenable().addListener(listener);
	}
}
