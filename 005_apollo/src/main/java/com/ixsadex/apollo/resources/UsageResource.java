/*
 * Serves the /usage REST endpoints: aggregated usage metrics gathered from injected metric
 * sources, the cluster id, and named counters held in the usage metric registry. getUsageMetrics
 * picks either the local or the cluster source set, optionally adds the server-info source, and
 * concatenates each source's metrics into one list. The counter endpoints read and increment
 * counters directly on the registry wrapped by UsageMetricRegistry, so increments are visible to
 * later reads of the same key.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.Counter;
import com.google.inject.Inject;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.client.resources.UsageClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.MetricValue;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.usage.ServerInfo;
import com.ixsadex.apollo.usage.source.ClusterMetricsSource;
import com.ixsadex.apollo.usage.source.LocalMetricsSource;
import com.ixsadex.apollo.usage.source.MetricsSource;
import com.ixsadex.apollo.usage.source.ServerInfoMetricsSource;
import com.ixsadex.apollo.usage.source.codahale.UsageMetricRegistry;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Singleton
@Path("/usage")
@ServiceName("usage")
@Produces("application/json")
@Consumes("application/json")
public class UsageResource extends CuratorRegisteredResource implements UsageClientResource {
   /**
    * The injected sets are only read; getUsageMetrics copies from them into its own set.
    */
   private final Set<LocalMetricsSource> localSources;
   private final Set<ClusterMetricsSource> clusterSources;
   private final ServerInfo serverInfo;
   private final ServerInfoMetricsSource serverInfoMetricsSource;
   private final UsageMetricRegistry usageMetricRegistry;

   @Inject
   public UsageResource(Set<LocalMetricsSource> localSources, Set<ClusterMetricsSource> clusterSources, CuratorServiceRegistryComponent serviceRegistry, HistoryStore historyStore,
                        ConfigurationComponent config, ServletContext context, UsageMetricRegistry usageMetricRegistry, ServerInfoMetricsSource serverInfoMetricsSource, ServerInfo serverInfo) throws Exception {
      super(serviceRegistry, historyStore, config, context);
      this.serverInfo = serverInfo;
      this.serverInfoMetricsSource = serverInfoMetricsSource;
      this.localSources = localSources;
      this.clusterSources = clusterSources;
      this.usageMetricRegistry = usageMetricRegistry;
   }

   @Override
   @GET
   public List<MetricValue> getUsageMetrics(@QueryParam("local") @DefaultValue("false") Boolean local, @QueryParam("includeServerInfo") @DefaultValue("true") Boolean includeServerInfo) throws RESTError {
      if (local == null) {
         local = false;
      }
      if (includeServerInfo == null) {
         includeServerInfo = true;
      }
      // Local and cluster sources are exclusive. A HashSet collapses a source present twice into
      // one entry, and its iteration order decides the order of the returned metrics.
      Set<MetricsSource> sources = new HashSet<>();
      if (local) {
         sources.addAll(localSources);
      } else {
         sources.addAll(clusterSources);
      }

      // The server-info source joins either set: local=true with the default includeServerInfo
      // reads every local source plus server info.
      if (includeServerInfo) sources.add(serverInfoMetricsSource);

      List<MetricValue> res = new ArrayList<>();
      for (MetricsSource source : sources) {
         List<MetricValue> metrics = source.getMetrics();
         for (MetricValue metric : metrics) {
            res.add(metric);
         }
      }
      return res;
   }

   @Override
   @GET
   @Path("/id")
   public String getUUID() throws RESTError {
      return serverInfo.getClusterId();
   }

   @GET
   @Audit(enabled = false)
   @Produces(MediaType.APPLICATION_JSON)
   @Path("/counters")
   @Override
   public List<String> getCounters() throws RESTError {
      // Copies the counter names into a new list, so the response does not change as counters are
      // added.
      return new ArrayList<String>(usageMetricRegistry.getMetricRegistry().getCounters().keySet());
   }

   @GET
   @Audit(enabled = false)
   @Produces(MediaType.APPLICATION_JSON)
   @Path("/counters/{key}")
   @Override
   public Long getCounter(@PathParam("key") String key) throws RESTError {
      Counter counter = usageMetricRegistry.getMetricRegistry().getCounters().get(key);
      // An unknown key reads as 0 rather than an error, so callers cannot tell a missing counter
      // from one at zero.
      return counter == null ? 0L : counter.getCount();
   }

   @PUT
   @Audit(enabled = false)
   @Consumes(MediaType.APPLICATION_JSON)
   @Path("/counters/{key}")
   @Override
   public void incrementCounter(@PathParam("key") String key, Object value) throws RESTError {
      try {
         // Any body whose toString is a whole number is added: 5 raises the count by 5 and -2
         // lowers it by 2. counter(key) creates the counter on first use.
         long val = Long.parseLong(value.toString());
         Counter counter = usageMetricRegistry.getMetricRegistry().counter(key);
         counter.inc(val);
      } catch (NumberFormatException e) {
         // Non-numeric or fractional input such as "1.5" is a client error (400) whose message
         // quotes the bad value.
         throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General, "Payload should be a number, but it's '" + value + "'", e);
      }
   }
}
