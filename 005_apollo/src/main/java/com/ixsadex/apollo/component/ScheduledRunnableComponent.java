package com.ixsadex.apollo.component;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Singleton;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@Singleton
@AutoBindSingleton
public class ScheduledRunnableComponent {
    private static final Logger log = LoggerFactory.getLogger(ScheduledRunnableComponent.class);

    /**
     * Daemon threads do not keep the JVM alive on shutdown. With five threads, at most five tasks
     * run at once, and the others wait their turn.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(
            5, new ThreadFactoryBuilder().setDaemon(true).setNameFormat("scheduled-task-pool-%d").build());

    /**
     * Makes the check, cancel, schedule and put steps for a name one atomic step, with respect to
     * other scheduling calls.
     */
    Lock newTaskLock = new ReentrantLock();
    /**
     * Maps a client task name to the future of the latest task scheduled under it. A name holds at
     * most one entry, and scheduling again under a name replaces it.
     */
    ConcurrentMap<String, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    /**
     * Execute a task with a fixed delay.
     *
     * If the taskName refers to a task that is already scheduled, this will cancel
     * the old task, then schedule a new one.  The old task will be cancelled, but not
     * interrupted.
     *
     * @param taskName     Client defined name for the task
     * @param runnable     The task to run
     * @param initialDelay How long to wait initially before the first execution
     * @param delay        The time from completion of one execution to the start of the next
     * @param timeUnit     Units of delay and initialDelay
     * @return ScheduledFuture of the task
     * @see ScheduledExecutorService#scheduleWithFixedDelay(Runnable, long, long, TimeUnit)
     */
    public ScheduledFuture<?> scheduleWithFixedDelay(String taskName, Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        newTaskLock.lock();
        try {
            replaceTaskIfExists(taskName);

            ScheduledFuture<?> scheduledFuture = executor.scheduleWithFixedDelay(runnable, initialDelay, delay, timeUnit);
            // The entry is put after scheduling, so with a zero initial delay the task can start
            // before its name is in the map.
            scheduledTasks.put(taskName, scheduledFuture);
            return scheduledFuture;
        } finally {
            newTaskLock.unlock();
        }

    }

    /**
     * Execute a task with a fixed delay until it succeeds.
     *
     * If the taskName refers to a task that is already scheduled, this will cancel
     * the old task, then schedule a new one.  The old task will be cancelled, but not
     * interrupted.
     *
     * @param taskName     Client defined name for the task
     * @param callable     The task to run.  Return true for success.  False to continue attempts.  Throw to stop.
     * @param initialDelay How long to wait initially before the first execution
     * @param delay        The time from completion of one execution to the start of the next
     * @param timeUnit     Units of delay and initialDelay
     * @return ScheduledFuture of the task.
     * @see ScheduledExecutorService#scheduleWithFixedDelay(Runnable, long, long, TimeUnit)
     */
    public ScheduledFuture<?> scheduleUntilSuccessful(final String taskName, final Callable<Boolean> callable, long initialDelay, long delay, TimeUnit timeUnit) {
        final AtomicReference<ScheduledFuture<?>> self = new AtomicReference<>();
        final AtomicBoolean succeeded = new AtomicBoolean();
        ScheduledFuture<?> scheduledFuture = scheduleWithFixedDelay(taskName, new Runnable() {
            @Override
            public void run() {
                if (succeeded.get()) {
                    return;
                }
                try {
                    // Returning true cancels this task's own future, so later runs stop. A newer
                    // task scheduled under the same name is left in place.
                    if (callable.call()) {
                        succeeded.set(true);
                        cancelOwnTask(taskName, self.get());
                    }
                } catch (Exception e) {
                    // An exception thrown here ends every later run of this fixed-delay task, and
                    // the executor keeps it inside the returned future rather than logging it.
                    // Checked exceptions are wrapped in RuntimeException, and unchecked ones are
                    // rethrown as they are.
                    throw Throwables.propagate(e);
                }
            }
        }, initialDelay, delay, timeUnit);
        self.set(scheduledFuture);
        if (succeeded.get()) {
            cancelOwnTask(taskName, scheduledFuture);
        }
        return scheduledFuture;
    }

    private void cancelOwnTask(String taskName, ScheduledFuture<?> future) {
        if (future != null) {
            scheduledTasks.remove(taskName, future);
            future.cancel(false);
        }
    }



    /**
     * Schedule a task to be executed once at a given time
     *
     * @param taskName    Client defined name for the task
     * @param runnable    The task to run
     * @param delay       The time from now when the task will be executed
     * @param timeUnit    Units of delay
     * @return The future for the scheduled task
     */
    public ScheduledFuture<?> scheduleOnce(String taskName, Runnable runnable, long delay, TimeUnit timeUnit) {
        // Checked before taking the lock, so a null task never cancels an existing task with the
        // same name.
        if (runnable == null) {
            throw new NullPointerException("runnable cannot be null");
        }

        newTaskLock.lock();
        try {
            replaceTaskIfExists(taskName);
            ScheduledFuture<?> runnableHandle = executor.schedule(runnable, delay, timeUnit);
            scheduledTasks.put(taskName, runnableHandle);
            return runnableHandle;
        } finally {
            newTaskLock.unlock();
        }
    }

    /**
     * Schedule a task to be executed once at a given time
     *
     * @param taskName    Client defined name for the task
     * @param callable    The task to run
     * @param delay       The time from now when the task will be executed
     * @param timeUnit    Units of delay
     * @param <T>         Return type of the callable
     * @return The future for the scheduled task
     */
    public <T> ScheduledFuture<T> scheduleOnce(String taskName, Callable<T> callable, long delay, TimeUnit timeUnit) {
        // Checked before taking the lock, so a null task never cancels an existing task with the
        // same name.
        if (callable == null) {
            throw new NullPointerException("callable cannot be null");
        }

        newTaskLock.lock();

        try {
            replaceTaskIfExists(taskName);
            ScheduledFuture<T> runnableHandle = executor.schedule(callable, delay, timeUnit);
            scheduledTasks.put(taskName, runnableHandle);
            return runnableHandle;
        } finally {
            newTaskLock.unlock();
        }
    }

    /**
     * The caller must hold newTaskLock. Otherwise two callers could each find no task, each
     * schedule one, and the first future would drop out of the map while still running.
     */
    private void replaceTaskIfExists(String taskName) {
        // A one-shot task stays in the map after it completes, since nothing removes it, so a
        // later schedule under the same name also logs this warning.
        if (scheduledTasks.containsKey(taskName)) {
            log.warn("Replacing task " + taskName + " with a new one");
            cancelTask(taskName, false);
        }
    }

    /**
     * Executes a task repeatedly at a constant rate.
     *
     * If the taskName refers to a task that is already scheduled, this will cancel
     * the old task, then schedule a new one.  The old task will be cancelled, but not
     * interrupted.
     *
     * @param taskName     Client defined name for the task
     * @param runnable     The task to execute
     * @param initialDelay How long to wait initially before the first execution
     * @param period       The time from start of one execution to the start of the next
     * @param timeUnit     Units of initialDelay and period
     * @return Future for this task
     * @see ScheduledExecutorService#scheduleAtFixedRate(Runnable, long, long, TimeUnit)
     */
    public ScheduledFuture<?> scheduleAtFixedRate(String taskName, Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        newTaskLock.lock();
        try {
            replaceTaskIfExists(taskName);

            ScheduledFuture<?> scheduledFuture = executor.scheduleAtFixedRate(runnable, initialDelay, period, timeUnit);
            scheduledTasks.put(taskName, scheduledFuture);
            return scheduledFuture;
        } finally {
            newTaskLock.unlock();
        }


    }


    /**
     * Cancels a task and removes it from the map
     *
     * @param taskName              Client defined name for the task
     * @param mayInterruptIfRunning True if the thread executing this task should be interrupted; otherwise, in-progress tasks are allowed to complete.
     * @return True if the task was successfully cancelled.
     * @see java.util.concurrent.ScheduledFuture#cancel(boolean)
     */
    public boolean cancelTask(String taskName, boolean mayInterruptIfRunning) {
        // No lock is taken here, so this can run concurrently with scheduling. It can also be
        // called from inside a running task.
        ScheduledFuture<?> scheduledFuture = scheduledTasks.get(taskName);
        if (scheduledFuture != null) {
            // The two-argument remove only drops the entry if it still maps to this same future.
            // That way a task put under the same name after the get above is left in place.
            scheduledTasks.remove(taskName, scheduledFuture);
            // Cancelling without interrupting lets a run already in progress finish, but no later
            // runs start. The return value is false if the future had already completed or been
            // cancelled.
            return scheduledFuture.cancel(mayInterruptIfRunning);
        }
        return false;
    }

    /**
     * Get a task by name, may be absent
     * @param taskName        Client defined name for the task
     * @return Reference to the task
     */
    public Optional<ScheduledFuture> getTask(String taskName) {
        // Can return a future that has already finished, because one-shot tasks are not removed
        // once they complete.
        ScheduledFuture scheduledFuture = scheduledTasks.get(taskName);
        return Optional.fromNullable(scheduledFuture);
    }
}
