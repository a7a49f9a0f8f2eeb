/*
 * Builds a new list of gauges about this server on every call. The values come from ServerInfo,
 * the configuration and the running JVM. Nothing is cached, so a caller always sees current
 * values.
 */
package com.ixsadex.apollo.usage.source;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.usage.ServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes this server: cluster id, Apollo version, Java and operating system, processors and
 * maximum heap.
 */
@Singleton
public class ServerInfoMetricsSource implements MetricsSource {
  private final ServerInfo serverInfo;
  private final ConfigurationComponent config;

  @Inject
  public ServerInfoMetricsSource(ServerInfo serverInfo, ConfigurationComponent config) {
    this.serverInfo = serverInfo;
    this.config = config;
  }

  @Override
  public List<MetricValue> getMetrics() {
    List<MetricValue> res = new ArrayList<>();
    res.add(MetricValue.gauge("server.uuid", serverInfo.getClusterId()));
    res.add(MetricValue.gauge("server.version", config.getAppVersion()));
    // Each listed system property becomes a gauge named "server." plus the key, e.g.
    // "server.os.name". A property that is not set yields a null value rather than a missing
    // metric.
    for (String p : new String[]{"java.version", "java.vendor", "os.name", "os.arch", "os.version"}) {
      res.add(MetricValue.gauge("server." + p, System.getProperty(p)));
    }
    res.add(MetricValue.gauge("server.cpus", Runtime.getRuntime().availableProcessors()));
    // Runtime.maxMemory is reported in bytes.
    res.add(MetricValue.gauge("server.memory.max", Runtime.getRuntime().maxMemory()));
    return res;
  }
}
