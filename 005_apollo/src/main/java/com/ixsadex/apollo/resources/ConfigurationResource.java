/*
 * Serves the service configuration over REST. Single keys and the whole property set are read from
 * the aggregated configuration held by the inherited config component, while writes go to the
 * ZooKeeper configuration component. find flattens the configuration into a map and narrows it by
 * a regex and then by a literal prefix; with verbose, it swaps each value for the locations that
 * define that key. Each write also records a history event in the HistoryStore, under this
 * service's name and the key.
 */
package com.ixsadex.apollo.resources;

import com.codahale.metrics.annotation.Timed;
import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.ConfigurationClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.HistoryEvent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ZooKeeperConfigurationComponent;
import com.ixsadex.apollo.config.ConfigurationUtil;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.netflix.config.AggregatedConfiguration;
import com.sun.jersey.spi.resource.Singleton;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.MapConfiguration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@ServiceName("configurations")
@Path("/configurations")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ConfigurationResource
	extends CuratorRegisteredResource
	implements ConfigurationClientResource
{

	private final static Logger log = LoggerFactory.getLogger(ConfigurationResource.class);

	protected final ZooKeeperConfigurationComponent zkComponent;

	@Inject
	public ConfigurationResource(final ZooKeeperConfigurationComponent zkComponent,
	                             final CuratorServiceRegistryComponent serviceRegistry,
	                             final HistoryStore historyStore,
	                             final ConfigurationComponent config,
	                             final ServletContext context) throws Exception
	{

		super(serviceRegistry, historyStore, config, context);
		this.zkComponent = zkComponent;
	}

	/**
	 * Gets a property.
	 */
	@Override
	@GET
	@Path("{key}")
	@Timed
	public String getProperty(@PathParam("key") String key) throws RESTError
	{
		// Returns null for a key that is not set, rather than raising an error.
		return this.config.getString(key, null);
	}

	/**
	 * Gets the configuration as a map, optionally filtered by pattern or prefix.
	 */
	@Override
	@GET
	@Timed
	public Map<String, Object> find(@QueryParam("pattern") String pattern,
	                                @QueryParam("prefix") String prefix,
	                                @QueryParam("verbose") boolean verbose)
		throws RESTError
	{
		AggregatedConfiguration aggregatedConfiguration = this.config.getConfiguration();
		Map<String, Object> conf = asMap(aggregatedConfiguration);

		// The pattern and prefix filters stack, so a key must satisfy both; the pattern may be
		// found anywhere in the key and need not match the whole key.
		if (pattern != null && !pattern.isEmpty()) {
			conf = filterByPattern(conf, pattern);
		}
		if (prefix != null && !prefix.isEmpty()) {
			// The prefix is quoted so regex characters in it are literal, and anchored with ^;
			// e.g. prefix "a.b" keeps "a.bc" but not "aXbc" or "x.a.b".
			conf = filterByPattern(conf, "^" + Pattern.quote(prefix) + ".*");
		}

		// Verbose output replaces values rather than adding to them: each remaining key maps to
		// its locations instead of its value.
		if (verbose) {
			conf = addLocations(conf, aggregatedConfiguration);
		}


		return conf;
	}

	private Map<String, Object> addLocations(final Map<String, Object> conf,
	                                         final AggregatedConfiguration aggregatedConfiguration)
	{

		// Only keys that survived filtering get their locations looked up.
		Map<String, Object> newConf = new HashMap<String, Object>(conf.size());

		for (String key : conf.keySet()) {
			newConf.put(key, ConfigurationUtil.getPropertyLocations(key, aggregatedConfiguration));
		}

		return newConf;
	}

	private Map<String, Object> asMap(final Configuration conf)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		// getProperty gives the raw stored object rather than a string conversion, so values keep
		// their configured types.
		Iterator<String> keys = conf.getKeys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, conf.getProperty(key));
		}

		return map;
	}

	private Map<String, Object> filterByPattern(final Map<String, Object> conf, String pattern)
	{
		// The pattern is compiled on each call, so an invalid regex throws PatternSyntaxException
		// out of find; Maps.filterKeys returns a filtered view of conf rather than a copy.
		Pattern p = Pattern.compile(pattern);
		return Maps.filterKeys(conf, Predicates.contains(p));
	}

	/**
	 * Sets a property.
	 */
	@Override
	@PUT
	@Path("{key}")
	@Timed
	public void setProperty(@PathParam("key") String key,
	                               String value)
		throws RESTError
	{
		// The event is stamped with its start time here; its end time is set only after the
		// ZooKeeper write returns, so a write that throws records no history.
		HistoryEvent he = new HistoryEvent(new Date(), null, this.getServiceName(),
		                                   "setProperty", null, null, null);
		he.addDetail(key, value);
		// Passing the raw string through a throwaway MapConfiguration means the stored value is
		// whatever that configuration's own property handling turns it into, not the request body
		// unchanged.
		MapConfiguration mapConfiguration = new MapConfiguration(new HashMap<Object, Object>());
		mapConfiguration.setProperty(key, value);
		Object newValue = mapConfiguration.getProperty(key);
		this.zkComponent.setProperty(key, newValue);
		he.end = new Date();
		this.historyStore.addItemHistory(this.getServiceName(), key, he);
	}

	@Override
	@POST
	@Path("{key}")
	@Consumes({MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN})
	@Timed
	public void createProperty(@PathParam("key") String key,
	                                  String value)
		throws RESTError
	{
		// POST behaves exactly like PUT, and it also accepts plain text bodies.
		setProperty(key, value);
	}

}
