package com.ixsadex.apollo.startup;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.reflect.TypeToken;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.ixsadex.apollo.startup.events.DependencyEvent;
import com.ixsadex.apollo.startup.events.DependencyResolutionCompleteEvent;
import com.ixsadex.apollo.startup.events.InitializationFailedEvent;
import com.ixsadex.apollo.startup.events.ReadyEvent;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Nullable;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Implementation of @see DependencyManager that uses a guava.EventBus to handle notifications about
 * received events about dependencies launchingLatch up successfully. The general execution flow of this class can be
 * summarized as follows, once started.  As various objects encounter the EventBus, those
 * objects can notify their "partial" dependencies, or dependencies that they need, or they can
 * register as being "complete", meaning either that they have no dependencies, or that they have
 * already been initialized.
 *
 */
public class EventBusDependencyManager implements DependencyManager, Closeable
{

    private static final Logger log = LoggerFactory.getLogger(EventBusDependencyManager.class);

    // The lock should be held when checking if an object is ready, and adding to the dependencies map
    // This way, we are guaranteed no race conditions.
    final Lock dependencyLock = new ReentrantLock();
    /**
     * Keyed by the concrete class of the waiting object; one class can hold several entries, one
     * per callback that is still waiting.
     */
    final SetMultimap<Class<?>, DependencyEntry> dependencies = HashMultimap.create();
    // reverse of dependencies
    final SetMultimap<Class<?>, Class<?>> dependents = HashMultimap.create();
    // references to completed objects
    final ConcurrentMap<Class<?>, Object> readyObjects = Maps.newConcurrentMap();
    final ScheduledFuture watcherThread;
    /**
     * Weak keys let cached classes be unloaded. The set includes the class itself, its
     * superclasses and its interfaces.
     */
    private static final LoadingCache<Class<?>, Set<Class<?>>> flattenHierarchyCache = CacheBuilder.newBuilder().weakKeys().build(
        new CacheLoader<Class<?>, Set<Class<?>>>() {
            @Override
            @SuppressWarnings("unchecked")
            public Set<Class<?>> load(Class<?> concreteClass) {
                return (Set) TypeToken.of(concreteClass).getTypes().rawTypes();
            }
        });
    final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
    private final EventBus eventBus;

    public EventBusDependencyManager(EventBus eventBus) {
        this.eventBus = eventBus;

        DependencyWatcher watcher = new DependencyWatcher();
        // The first status report runs after 30 seconds, then every 120 seconds until nothing is
        // waiting.
        watcherThread = executorService.
            scheduleAtFixedRate(watcher, 30, 60 * 2, TimeUnit.SECONDS);

        // we'll pass ourself in so the class objects for this and subclasses will be in flattenHierarchyCache
        isReady(this);
    }

    @Subscribe
    public void handleDependencyEvent(DependencyEvent event)
    {
        registerDependencies(event.getDependentObject(), event.getDependencies());
    }

    @Subscribe
    public void handleIsReadyEvent(ReadyEvent event)
    {
        isReady(event.getReadyObject());
    }

    /**
     * Adds dependencies to the appropriate objects for satisfaction
     *
     * @param dependentObject - The object that is having dependencies added.
     * @param depEntries      - The callback object to initialize if the dependentObject
     */
    @Override
    public void registerDependencies(Object dependentObject, Collection<DependencyManager.DependencyCallback> depEntries)
    {
        dependencyLock.lock();
        try {
            boolean allSatisfied = true;

            for (DependencyManager.DependencyCallback d : depEntries) {
                if (dependenciesSatisfied(d.dependencies)) {
                    // A failed callback leaves the object not ready, so its dependents do not start.
                    allSatisfied &= notifyObject(dependentObject, d.dependencies, d.callback);
                } else {
                    allSatisfied = false;
                    Class<?> dependent = dependentObject.getClass();
                    dependencies.put(dependent, new DependencyEntry(dependent, dependentObject, d.dependencies, d.callback));
                    for (Class dep : d.dependencies) {
                        dependents.put(dep, dependent);
                    }
                }
            }

            // if all the dependencies were already satisfied, then lets go ahead and mark this object as ready
            // this will notify and dependent-based objects.
            if (allSatisfied)
                isReady(dependentObject);
        } finally {
            dependencyLock.unlock();
        }
    }


    /**
     * Counts the waiting callbacks filed under any type in the hierarchy of the class. Entries are
     * keyed by concrete class, so this is usually just the class's own entries.
     */
    private int unsatisfiedCallbacks(Class<?> dependent)
    {
        int count = 0;
        Set<Class<?>> classes = flattenHierarchy(dependent);
        for (Class<?> c : classes)
            count += dependencies.get(c).size();
        return count;
    }

    /**
     * Marks this object as ready.  And notifies any objects that have depended on readyObject as a dependency.
     *
     * @param readyObject The object to mark as complete.
     */
    @Override
    public void isReady(Object readyObject)
    {
        // The ready object is published before the lock is taken, so dependenciesSatisfied calls
        // made under the lock already see it.
        Set<Class<?>> classes = flattenHierarchy(readyObject.getClass());
        log.debug("Object of types " + classes + " is ready");
        for (Class<?> c : classes)
            readyObjects.put(c, readyObject);

        Set<Class<?>> alldependants = new HashSet<Class<?>>();

        dependencyLock.lock();
        try {
            for (Class<?> aClass : classes)
                alldependants.addAll(dependents.get(aClass));

            // A satisfied callback can call isReady recursively on this same thread. The lock is
            // reentrant, so the nested call proceeds and may change the dependency maps while this
            // loop is running.
            for (Class d : alldependants) {
                Set<DependencyEntry> deps = dependencies.get(d);
                Set<DependencyEntry> toRemove = new HashSet<DependencyEntry>();
                for (DependencyEntry dep : deps) {
                    if (dependenciesSatisfied(dep.dependencies)) {
                        log.debug("Class " + d + " now has its dependencies met. Notifying.");
                        // A failed callback keeps its entry, so the object is not marked ready
                        // and the watcher lists it.
                        if (notifyObject(dep.object, dep.dependencies, dep.callback))
                            toRemove.add(dep);
                        for (Class<?> aClass : dep.dependencies)
                            dependents.remove(aClass, d);
                        // TODO What if subclass has double dependency for a superclass, but it's a CONCRETE superclass?
                        if (unsatisfiedCallbacks(dep.clazz) == toRemove.size()) // all remaining entries are satisfied in this pass
                        {
                            log.trace("All dependencies for " + dep.clazz + " are met. ");
                            isReady(dep.object);
                        }
                    } else
                        log.trace("Object " + readyObject.getClass() + " is ready, but " + d + " still isn't ready (it needs " + deps + ")");
                }
                // Removal is deferred to avoid changing the set while iterating over it.
                for (DependencyEntry dep : toRemove)
                    dependencies.remove(d, dep);
            }
        } finally {
            dependencyLock.unlock();
        }
    }

    /**
     * @return true, iff no objects have dependencies registered.  False otherwise.
     */
    @Override
    public boolean dependenciesSatisfied()
    {
        // True only when no callback is still waiting; ready objects do not affect this.
        return getDependencyMap().isEmpty();
    }

    /**
     * Returns a map of the currently registered dependencies.  This is a map of each class and the values
     * are the classes that it's waiting for to become ready.
     *
     * Note:  This method allows the external caller to interact with the dependency map without seeing all of the
     * details of DependencyEntry.
     *
     * @return  A map for the currently registered dependencies.
     */
    @Override
    public Map<Class<?>, Collection<Class<?>>> getDependencyMap()
    {
        dependencyLock.lock();
        try {
            // An ArrayListMultimap keeps duplicates, so two callbacks waiting on the same class
            // list that class twice. The result is built from a snapshot under the lock and is not
            // a live view.
            Multimap<Class<?>, Class<?>> map = ArrayListMultimap.create();
            for (Map.Entry<Class<?>, DependencyEntry> entry : dependencies.entries())
                map.putAll(entry.getKey(), entry.getValue().dependencies);
            return map.asMap();
        } finally {
            dependencyLock.unlock();
        }
    }

    /**
     * Notifies an object of changes in its state.  At the moment, the only change is completing dependency satisfaction.  But this could
     * be used in the future for other notifications as well.
     *
     * @param obj      The object to notify
     * @param deps     The list of dependencies that we are basing our notifications on.
     * @param callback The callback that will be called with a list of objects for initialization.
     * @return false, if the callback failed.
     */
    private boolean notifyObject(Object obj, List<Class<?>> deps, ReadyCallback callback)
    {
        // The arguments follow the order of deps. A missing type gives null, which does not happen
        // once dependenciesSatisfied has passed.
        List<Object> args = new ArrayList<Object>(deps.size());
        for (Class dep : deps)
            args.add(readyObjects.get(dep));
        try {
            callback.onReady(args);
            return true;
        } catch (Throwable t) {
            log.error(
                String.format("Error while executing %s. If there are dependent services, they will not start!  ", callback.toString()),
                t
            );
            eventBus.post(new InitializationFailedEvent(obj, deps, callback));
            return false;
        }
    }

    /**
     * A helper method for determining if a list of dependencies is satisfied or not.
     *
     * @param deps
     * @return true, if and only if all the specified dependencies have been met.
     */
    private boolean dependenciesSatisfied(Collection<Class<?>> deps)
    {
        // An empty list counts as satisfied.
        for (Class dep : deps) {
            if (!readyObjects.containsKey(dep))
                return false;
        }
        return true;
    }


    /**
     * Returns the flattened set of types start at the input and including
     * all of it's superclasses and interfaces.
     *
     * @param concreteClass
     * @return A non-modifiable Set<Class<?>> representing concreteClass flattened inheritance hierarchy
     */
    @SuppressWarnings("unchecked")
    @VisibleForTesting
    Set<Class<?>> flattenHierarchy(Class<?> concreteClass)
    {
        try {
            return flattenHierarchyCache.getUnchecked(concreteClass);
        } catch (UncheckedExecutionException e) {
            // Rethrows the loader's real cause instead of the wrapper exception.
            throw Throwables.propagate(e.getCause());
        }
    }

    @Override
    public void close() throws IOException
    {
        watcherThread.cancel(true);
        executorService.shutdownNow();
    }


    private static class DependencyEntry
    {
        Class<?> clazz;
        Object object;
        List<Class<?>> dependencies;
        ReadyCallback callback;

        private DependencyEntry(Class<?> clazz, Object object, List<Class<?>> dependencies, ReadyCallback callback)
        {
            this.clazz = clazz;
            this.object = object;
            this.dependencies = dependencies;
            this.callback = callback;
        }

        @Override
        public String toString()
        {
            return "DependencyEntry{" +
                "clazz=" + clazz +
                ", dependencies=" + dependencies +
                '}';
        }
    }

    @VisibleForTesting
    protected Set<Class<?>> getUltimateDependency(Class<?> clazz, SetMultimap<Class<?>, Class<?>> unmet)
    {
        return getUltimateDependency(clazz, unmet, new HashSet<Class<?>>());
    }

    // dfs
    private Set<Class<?>> getUltimateDependency(Class<?> clazz, SetMultimap<Class<?>, Class<?>> unmet,
                                                Set<Class<?>> traversed)
    {
        if (unmet.containsKey(clazz)) {
            traversed.add(clazz);
            Set<Class<?>> unmetDeps = new HashSet<Class<?>>();
            for (Class<?> dependency : unmet.get(clazz))
                if (!traversed.contains(dependency))
                    unmetDeps.addAll(getUltimateDependency(dependency, unmet, traversed));
            return unmetDeps;
        } else {
            return Collections.singleton(clazz);
        }
    }

    private Set<Class<?>> getUnmetDependencies(Class<?> clz)
    {
        Set<DependencyEntry> deps = dependencies.get(clz);
        Set<Class<?>> unmet = new HashSet<Class<?>>(deps.size());

        for (DependencyEntry dep : deps)
            for (Class<?> dependency : dep.dependencies)
                if (!readyObjects.containsKey(dependency))
                    unmet.add(dependency);
        return unmet;
    }

    /**
     * Reports progress only. It posts the completion event once when no callbacks are waiting,
     * then cancels itself.
     */
    private class DependencyWatcher implements Runnable
    {
        @Override
        public void run()
        {
            dependencyLock.lock();
            try {
                // Reads the multimap while holding dependencyLock.
                if (dependencies.isEmpty()) {
                    log.info("All dependencies satisfied. Server startup complete.");
                    eventBus.post(new DependencyResolutionCompleteEvent());
                    watcherThread.cancel(false);
                } else {
                    SetMultimap<Class<?>, Class<?>> ultimateDependencies = HashMultimap.create();
                    SetMultimap<Class<?>, Class<?>> unmet = HashMultimap.create();
                    // Collects classes whose entries remain even though every dependency is ready:
                    // their callback is running, or it failed and its entry was never cleared.
                    Set<Class<?>> deadOrExecuting = new HashSet<Class<?>>();
                    buildUnmetDependencyMaps(unmet, deadOrExecuting);

                    for (Class<?> d : unmet.keySet())
                        ultimateDependencies.putAll(d, getUltimateDependency(d, unmet));

                    SetMultimap<Class<?>, Class<?>> ultimateDependents = HashMultimap.create();

                    // Inverted so each blocking class is listed with the classes waiting on it.
                    Multimaps.invertFrom(ultimateDependencies, ultimateDependents);
                    log.info("We are waiting for the following classes to become ready: ");
                    for (Class<?> key : ultimateDependents.keySet()) {
                        Set<Class<?>> values = ultimateDependents.get(key);
                        log.info("  - " + key.getSimpleName() + " (" + values.size() + ((values.size() == 1) ? " class" : " classes") + " waiting: " + truncatedValues(values) + ")");
                    }
                    if (!deadOrExecuting.isEmpty()) {
                        log.info("The following classes are either currently initializing, have failed initialization: ");
                        for (Class<?> c : deadOrExecuting)
                            log.info(" - " + c.getSimpleName());
                    }
                }
            } catch (Exception e) {
                log.error("Error while checking for unmet dependencies", e);
            } finally {
                dependencyLock.unlock();
            }
        }

        private String truncatedValues(Set<Class<?>> values)
        {
            // At most three names are shown. With five values the output is "A, B, C and 2 more".
            int limitSize = 3;

            String joined = Joiner.on(", ").join(Iterables.transform(Iterables.limit(values, limitSize),
                new Function<Class<?>, String>()
                {
                    @Nullable
                    @Override
                    public String apply(@Nullable Class<?> input)
                    {
                        if (input == null)
                            return "null";

                        return input.getSimpleName();
                    }
                }));
            if (values.size() > limitSize)
                return joined + " and " + (values.size() - limitSize) + " more";
            return joined;
        }
    }

    @VisibleForTesting
    protected void buildUnmetDependencyMaps(SetMultimap<Class<?>, Class<?>> unmet, Set<Class<?>> deadOrExecuting)
    {
        for (Class<?> d : dependencies.keySet()) {
            Set<Class<?>> unmetDependencies = getUnmetDependencies(d);
            if (unmetDependencies.isEmpty())
                deadOrExecuting.add(d);
            else
                unmet.putAll(d, unmetDependencies);
        }
    }
}
