/*
 * Drives small chains of @WhenReady objects through a Guava EventBus and checks when and in what
 * order their methods run. Zk leads to Store, which leads to UsesStore. TwoMethods needs two
 * methods run before it counts as ready. Broken always throws, which shows how a failure stops its
 * dependents. Each test builds a new bus, manager and finder, so no graph state carries from one
 * test to the next.
 */
package com.ixsadex.apollo.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.ixsadex.apollo.startup.events.InitializationFailedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The @WhenReady graph as the listener wires it: the finder announces an object's methods, the
 * dependency manager runs them once their parameter types are ready.
 */
public class WhenReadyGraphTest {
  static class Zk {
  }

  static class Store {
    Zk zk;

    @WhenReady
    public void init(Zk zk) {
      this.zk = zk;
    }
  }

  static class UsesStore {
    Store store;

    @WhenReady
    public void init(Store store) {
      this.store = store;
    }
  }

  static class TwoMethods {
    Zk first;
    Zk second;

    @WhenReady
    public void first(Zk zk) {
      this.first = zk;
    }

    @WhenReady
    public void second(Zk zk) {
      this.second = zk;
    }
  }

  static class UsesTwoMethods {
    TwoMethods two;

    @WhenReady
    public void init(TwoMethods two) {
      this.two = two;
    }
  }

  static class Broken {
    @WhenReady
    public void init(Zk zk) {
      throw new IllegalStateException("no");
    }
  }

  static class UsesBroken {
    Broken broken;

    @WhenReady
    public void init(Broken broken) {
      this.broken = broken;
    }
  }

  private EventBus bus;
  private EventBusDependencyManager manager;
  private AnnotatedDependencyFinder finder;
  private InitializationFailedEvent failed;

  @Before
  public void setUp() {
    bus = new EventBus();
    manager = new EventBusDependencyManager(bus);
    // The manager gets the bus and is also subscribed to it, and the test subscribes itself so
    // that failed() records any InitializationFailedEvent.
    bus.register(manager);
    bus.register(this);
    finder = new AnnotatedDependencyFinder(bus);
  }

  @After
  public void tearDown() throws Exception {
    manager.close();
  }

  @Subscribe
  public void failed(InitializationFailedEvent event) {
    failed = event;
  }

  @Test
  public void methodsRunInDependencyOrderOnceTheirTypesAreReady() {
    Store store = new Store();
    UsesStore user = new UsesStore();
    // The dependent is registered before the object it needs, so the order of registration does
    // not decide the order of runs.
    finder.register(user);
    finder.register(store);
    assertNull(store.zk);
    // Nothing can run until some Zk is ready, so the graph is unsatisfied even though both objects
    // are registered.
    assertFalse(manager.dependenciesSatisfied());

    Zk zk = new Zk();
    // Marking one Zk ready runs Store.init, which makes the store ready and in turn runs
    // UsesStore.init, all before this call returns.
    manager.isReady(zk);

    assertSame(zk, store.zk);
    assertSame(store, user.store);
    assertTrue(manager.dependenciesSatisfied());
  }

  @Test
  public void anObjectWithTwoMethodsIsReadyOnceBothRan() {
    TwoMethods two = new TwoMethods();
    UsesTwoMethods user = new UsesTwoMethods();
    finder.register(user);
    finder.register(two);

    manager.isReady(new Zk());

    // Both methods must have run before TwoMethods counts as ready, as user.two being set
    // afterwards shows.
    assertNotNull(two.second);
    assertSame(two, user.two);
    assertTrue(manager.dependenciesSatisfied());
  }

  @Test
  public void aFailingMethodIsReportedAndItsDependentsWait() {
    Broken broken = new Broken();
    UsesBroken user = new UsesBroken();
    finder.register(user);
    finder.register(broken);
    // The throwing method posts an InitializationFailedEvent naming its object, UsesBroken.init
    // never runs, and the graph stays unsatisfied.
    manager.isReady(new Zk());
    assertNotNull(failed);
    assertSame(broken, failed.getObject());
    assertNull(user.broken);
    assertFalse(manager.dependenciesSatisfied());

    // registered once Zk is ready, its method runs at once and fails the same way
    finder.register(new Broken());
    assertNull(user.broken);
  }
}
