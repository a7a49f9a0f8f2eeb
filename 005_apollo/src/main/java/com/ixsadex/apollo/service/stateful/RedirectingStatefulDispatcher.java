/*
 * Routes a request for a stateful job to the node that owns the job, or runs it here.
 * dispatchMaybe reads the job id from the URL and looks up the owning resource URI in the job
 * store for this job type. When the owner is another known service instance, it forwards the
 * request there and writes the remote response onto the context. dispatch runs the request locally
 * whenever dispatchMaybe returns false or throws.
 */
package com.ixsadex.apollo.service.stateful;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Optional;
import com.ixsadex.apollo.client.ServiceCache;
import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.util.concurrent.Future;

import javax.ws.rs.core.Response;

import org.apache.curator.x.discovery.ServiceInstance;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class RedirectingStatefulDispatcher extends AbstractStatefulDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(RedirectingStatefulDispatcher.class);

    private final RequestDispatcher localDispatcher;
    private final StatefulJobStoreFactory jobStoreFactory;

    public RedirectingStatefulDispatcher(RequestDispatcher localDispatcher,
                                         AbstractResourceMethod abstractResourceMethod,
                                         ServiceCache serviceCache,  ClientComponent clientComponent,
                                         MetricRegistry metricRegistry,
                                         StatefulJobStoreFactory jobStoreFactory) {
        super(abstractResourceMethod, serviceCache, clientComponent, metricRegistry);

        this.localDispatcher = localDispatcher;
        this.jobStoreFactory = jobStoreFactory;
    }

    @Override
    public void dispatch(Object resource, HttpContext context) {
        boolean dispatched;
        try {
            // Any exception, including one raised while waiting for the remote response, leads to
            // a local dispatch, so the request is always answered.
            dispatched = dispatchMaybe(resource, context);
        } catch (Exception e) {
            LOG.warn("Encountered an error when trying to perform remote dispatch, falling back to local", e);
            dispatched = false;
        }

        if (!dispatched) {
            localDispatcher.dispatch(resource, context);
        }
    }

    protected boolean dispatchMaybe(Object resource, HttpContext context) throws Exception {

        final String serviceName = getServiceName();
        final String jobType = getJobType();
        final String jobId = getJobIdFromURL(context.getUriInfo());
        // The store holds, per job id, the URI of the resource that owns the job.
        final ItemReadStore<String> jobStore = jobStoreFactory.createJobReadStore(jobType);

        LOG.debug("*** Finding a URL for jobId " + jobId + " with jobType " + jobType);

        // see what our URI is
        String localResourceURI = ((CuratorRegisteredResource)resource).getUri();

        ItemReadStore.ItemAndVersion<String> jobResourceUri = jobStore.getItem(jobId);
        if (jobResourceUri.isPresent()) {
            LOG.debug("    ...and that URI is " + jobResourceUri.get());
            // A matching URI means this node owns the job, so the request is handled by the local
            // dispatcher.
            if (localResourceURI.equals(jobResourceUri.get())) {
                LOG.trace("Do local dispatch for {} ", jobResourceUri.get());
                return false;
            } else {
                Optional<ServiceInstance<ResourceDescriptor>> theServiceInstance = getServiceInstanceForJob(getServiceName(), jobResourceUri.get());
                // The job has a registered owner URI, but no cached service instance matches it.
                if(!theServiceInstance.isPresent()) {
                    LOG.info("Could not find any ServiceInstance matching the registered job URI, dispatching to local");
                    return false;
                }

                // forward the request to the service instance that owns the job
                Future<ClientResponse> future = dispatchRemotely(context, getServiceName(), theServiceInstance);
                // Waits for the remote response with no time limit and makes it the response to
                // this request.
                context.getResponse().setResponse(toResponseFuture(future).get());

                return true;
            }
        } else{
            LOG.debug("    ...but I can't find one");
        }

        // No owner is recorded for this job id, so any node may handle it and this one does.
        LOG.trace("Do local dispatch for jobId {}:{} ", serviceName, jobId);
        return false;
    }
}
