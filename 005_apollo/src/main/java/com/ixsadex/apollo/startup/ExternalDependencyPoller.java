package com.ixsadex.apollo.startup;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.ixsadex.apollo.component.ScheduledRunnableComponent;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * A helper class that watchers for external dependencies that might be or become available to the system when
 * systems or dependencies go down and then come back up.
 *
 */
public class ExternalDependencyPoller
{
    private static final Logger log = LoggerFactory.getLogger(ExternalDependencyPoller.class);

    protected final ScheduledRunnableComponent schedulerComponent;
    protected final DependencyManager dependencyManager;

    @Inject
    public ExternalDependencyPoller(ScheduledRunnableComponent schedulerComponent, DependencyManager dependencyManager)
    {
        this.schedulerComponent = schedulerComponent;
        this.dependencyManager = dependencyManager;
    }

    /**
     * Adds the specified watchers to the associated timers component to start watching for the successful continuation
     * of the ready() function.  This means that if a method gets scheduled through this, it will be continually
     * invoked until it does not throw an exception or re-ready on the next one.
     *
     * @param watcher     The command that gets 'continuously' run until it succeeds or returns OK.
     * @param retryPeriod the approximate time between attempts in seconds.
     */
    public void watch(final Callable<Optional<?>> watcher, int retryPeriod)
    {
        // A random suffix keeps task names unique, even when the same watcher class is scheduled
        // more than once.
        final String taskName = watcher.getClass() + ".watcher." + UUID.randomUUID().toString();
        schedulerComponent.scheduleUntilSuccessful(taskName, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Runs immediately, then every retryPeriod seconds while it returns false. The
                // first present value is marked ready and ends the retries. An absent result or an
                // exception leads to another try.
                try {
                    log.debug("Running " + taskName);
                    Optional<?> optional = watcher.call();
                    if (optional.isPresent()) {
                        dependencyManager.isReady(optional.get());
                        return true;
                    }

                } catch (Exception e) {
                    log.error("Error in " + watcher.toString() + " while watching for dependencies to become available; we will retry: ", e);
                }
                return false;
            }
        }, 0, retryPeriod, TimeUnit.SECONDS);
    }

}
