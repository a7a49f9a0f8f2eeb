/*
 * Exposes the HistoryStore over REST at two levels: events recorded per service, and events
 * recorded per item within a service. Each endpoint forwards its path parameters and body straight
 * to the matching store call and returns that call's result unchanged. Lookup, empty-result and
 * error behaviour therefore all belong to the store. The same store instance is also handed to the
 * base resource as its history store.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.HistoryClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.History;
import com.ixsadex.apollo.common.models.HistoryEvent;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.sun.jersey.spi.resource.Singleton;

import java.util.List;

import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Singleton
@ServiceName("history")
@Path("/history")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class HistoryResource
	extends CuratorRegisteredResource
	implements HistoryClientResource
{
	/**
	 * Kept alongside the base class's reference; both point to the same injected instance.
	 */
	private final HistoryStore store;

	@Inject
	public HistoryResource(final CuratorServiceRegistryComponent serviceRegistry,
	                       final HistoryStore store,
	                       final ConfigurationComponent config,
	                       final ServletContext context) throws Exception
	{

		super(serviceRegistry, store, config, context);
		this.store = store;
	}

	/**
	 * GET and DELETE on /history act on all services at once; the routes below narrow first to one
	 * service and then to one item.
	 */
	@Override
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public List<String> listAllServiceHistory()
		throws RESTError
	{
		return this.store.listAllServiceHistory();
	}

	@Override
	@DELETE
	public void clearAllServiceHistory()
		throws RESTError
	{
		this.store.clearAllServiceHistory();
	}

	@Override
	@GET
	@Path("{service}")
	@Produces(MediaType.APPLICATION_JSON)
	public History getServiceHistory(@PathParam("service") String service)
		throws RESTError
	{
		// No existence check happens here; for an unknown service, the result is whatever the
		// store returns.
		return this.store.getServiceHistory(service);
	}

	@Override
	@PUT
	@Path("{service}")
	@Consumes(MediaType.APPLICATION_JSON)
	public void addServiceHistory(@PathParam("service") String service,
	                                     HistoryEvent event)
		throws RESTError
	{
		// PUT forwards to the store's add call, not a replace call.
		this.store.addServiceHistory(service, event);
	}

	@Override
	@DELETE
	@Path("{service}")
	public void clearServiceHistory(@PathParam("service") String service)
		throws RESTError
	{
		this.store.clearServiceHistory(service);
	}

	@Override
	@GET
	@Path("{service}/items")
	@Produces(MediaType.APPLICATION_JSON)
	public List<String> listAllItemsHistory(@PathParam("service") String service)
		throws RESTError
	{
		// Item-level routes mirror the service-level ones one path segment deeper, under
		// {service}/items.
		return this.store.listAllItemHistory(service);
	}

	@Override
	@DELETE
	@Path("{service}/items")
	public void clearAllItemsHistory(@PathParam("service") String service)
		throws RESTError
	{
		this.store.clearAllItemHistory(service);
	}

	@Override
	@GET
	@Path("{service}/items/{item}")
	@Produces(MediaType.APPLICATION_JSON)
	public History getItemHistory(@PathParam("service") String service,
	                              @PathParam("item") String item)
		throws RESTError
	{
		return this.store.getItemHistory(service, item);
	}

	@Override
	@PUT
	@Path("{service}/items/{item}")
	@Consumes(MediaType.APPLICATION_JSON)
	public void addItemHistory(@PathParam("service") String service,
	                           @PathParam("item") String item,
	                           HistoryEvent event)
		throws RESTError
	{
		// This is the same store call ConfigurationResource makes when a property is set, here
		// driven by the request body.
		this.store.addItemHistory(service, item, event);
	}

	@Override
	@DELETE
	@Path("{service}/items/{item}")
	public void clearItemHistory(@PathParam("service") String service,
	                             @PathParam("item") String item)
		throws RESTError
	{
		this.store.clearItemHistory(service, item);
	}
}
