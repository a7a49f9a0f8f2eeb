package com.ixsadex.apollo.startup;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.startup.events.DependencyEvent;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Collection;
import java.util.HashSet;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Helps manage the dependencies between this component and remote objects that are on other resource servers.
 *
 * This class is necessary to handle dependencies on objects that may have client components with a slightly
 * different signature, or may be available in the future.
 *
 * We use this class to ensure that the ClientComponent is always in a mode where it can inform a dependency manager of
 * a client that will be coming at some point.
 *
 * For example:  At start up, this would ensure ClientComponent is actively bound.  The caller calling this method
 * should ensure other caller-specific setup before calling this class.
 */
@AutoBindSingleton
public class ResourceClientDependencyHelper
{

    private static final Logger log = LoggerFactory.getLogger(ResourceClientDependencyHelper.class);

    protected final DependencyManager dependencyManager;
    private final ClientComponent clientComponent;

    ConcurrentMap<Class<?>, Boolean> services = Maps.newConcurrentMap();

    @Inject
    public ResourceClientDependencyHelper(DependencyManager dependencyManager, ClientComponent clientComponent)
    {
        this.dependencyManager = dependencyManager;
        this.clientComponent = clientComponent;
    }

    @PostConstruct
    public void init()
    {
        // Picks up dependencies that were registered before this helper was subscribed to the
        // event bus.
        for (Collection<Class<?>> entry : dependencyManager.getDependencyMap().values()) {
            for (Class<?> c : entry)
                checkAndAdd(c);
        }
    }

    // special handling here, as our dependencies are sort of magic.  We know anything that has the ServiceName annotation
    // must be a service interface that we can get.  So lets add it.
    @Subscribe
    public void newDependency(DependencyEvent dependencyEvent)
    {

        // Collected into a set first so each class is checked once per event.
        HashSet<Class<?>> classes = Sets.newHashSet();
        for (DependencyManager.DependencyCallback dependencyCallback : dependencyEvent.getDependencies())
            for (Class<?> c : dependencyCallback.getDependencies())
                classes.add(c);

        for (Class<?> c : classes) {
            checkAndAdd(c);
        }
    }

    private void checkAndAdd(Class<?> c)
    {
        if (isAServiceInterface(c)) {
            maybeAddListener(c);
        }
    }

    private void maybeAddListener(Class c)
    {
        // putIfAbsent ensures exactly one availability listener per interface, even if threads
        // race or the same class is seen again.
        if (services.putIfAbsent(c, true) == null) {
            clientComponent.onResourceAvailable(c, new ClientResourceFactory.ResourceAvailableCallback()
            {
                @Override
                public void available(Object resource)
                {
                    // Each resource delivered by the client component is marked ready, which
                    // releases any callbacks waiting on the interface.
                    dependencyManager.isReady(resource);
                }
            });
        }
    }

    private boolean isAServiceInterface(Class<?> c)
    {
        return c.isInterface() && c.isAnnotationPresent(ServiceName.class);
    }


}
