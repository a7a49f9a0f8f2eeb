package com.ixsadex.apollo.startup;

import com.google.common.eventbus.EventBus;
import com.ixsadex.apollo.startup.events.DependencyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Finds the {@link WhenReady} methods of an object (its class and superclasses) and posts them as a
 * {@link DependencyEvent}: each method waits for its parameter types. Objects without such
 * methods are left alone; they become ready only when code marks them so.
 */
public class AnnotatedDependencyFinder {
  private static final Logger log = LoggerFactory.getLogger(AnnotatedDependencyFinder.class);

  private final EventBus eventBus;

  public AnnotatedDependencyFinder(EventBus eventBus) {
    this.eventBus = eventBus;
  }

  public void register(Object object) {
    List<DependencyManager.DependencyCallback> callbacks = findCallbacks(object);
    if (!callbacks.isEmpty()) {
      log.debug("{} waits for {}", object.getClass().getName(), callbacks);
      eventBus.post(new DependencyEvent(object, callbacks));
    }
  }

  List<DependencyManager.DependencyCallback> findCallbacks(final Object object) {
    List<DependencyManager.DependencyCallback> callbacks = new ArrayList<>();
    // a method overridden in a subclass is called once, through the object
    Set<String> seen = new HashSet<>();
    for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (final Method method : c.getDeclaredMethods()) {
        if (method.isSynthetic() || method.isBridge()) {
          continue;
        }
        String signature = method.getName() + Arrays.toString(method.getParameterTypes());
        if (!method.isAnnotationPresent(WhenReady.class) || !seen.add(signature)) {
          continue;
        }
        method.setAccessible(true);
        callbacks.add(new DependencyManager.DependencyCallback(Arrays.<Class<?>>asList(method.getParameterTypes()),
          new ReadyCallback() {
            @Override
            public void onReady(List<Object> readyObjects) throws Exception {
              // Runs with the class loader of the object's class (in a web app: the web app's), as do
              // the threads it starts; the event bus's ForkJoinPool workers carry the system class
              // loader (JDK 9+), which does not see the web app's libraries.
              Thread thread = Thread.currentThread();
              ClassLoader previous = thread.getContextClassLoader();
              thread.setContextClassLoader(object.getClass().getClassLoader());
              try {
                method.invoke(object, readyObjects.toArray());
              } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                  throw (Exception) cause;
                }
                throw new RuntimeException(cause);
              } finally {
                thread.setContextClassLoader(previous);
              }
            }

            @Override
            public String toString() {
              return object.getClass().getName() + "." + method.getName();
            }
          }));
      }
    }
    return callbacks;
  }
}
