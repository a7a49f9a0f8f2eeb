/*
 * Boots a servlet web application through Guice and Governator. When the context starts, it
 * installs an Archaius composite configuration once and starts a watcher thread. It then lets the
 * Guice servlet listener build the injector through getInjector and starts the lifecycle manager.
 * The injector combines a classpath scanner over the base packages, the configuration, metrics and
 * Jersey modules, and a bootstrap module that binds the configuration provider plus an async event
 * bus and a dependency manager, which each injected object is registered with. The watcher polls
 * the shared volatile injector and lifecycleManager fields, and if startup has not finished by the
 * timeout it closes everything and interrupts the starting thread.
 */
package com.ixsadex.apollo.service;

import com.google.common.base.Throwables;
import com.google.common.collect.Sets;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.google.common.io.Closeables;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.servlet.GuiceServletContextListener;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.ixsadex.apollo.common.CloseableRegistry;
import com.ixsadex.apollo.config.ApolloConfigurationFactory;
import com.ixsadex.apollo.service.metrics.CodaHaleMetricsModule;
import com.ixsadex.apollo.startup.AnnotatedDependencyFinder;
import com.ixsadex.apollo.startup.DependencyManager;
import com.ixsadex.apollo.startup.EventBusDependencyManager;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;
import com.netflix.governator.configuration.ArchaiusConfigurationProvider;
import com.netflix.governator.guice.BootstrapBinder;
import com.netflix.governator.guice.BootstrapModule;
import com.netflix.governator.guice.LifecycleInjector;
import com.netflix.governator.lifecycle.ClasspathScanner;
import com.netflix.governator.lifecycle.LifecycleManager;

import java.io.Closeable;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.apache.commons.configuration.AbstractConfiguration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class ApolloGuiceContextListener extends GuiceServletContextListener {
  /**
   * Configuration key for the watcher timeout, read as whole seconds, with 180 used when the key
   * is absent.
   */
  public static final String STARTUP_TIMEOUT_KEY = "com.apollo.startup.timeout";
  private static final Logger log = LoggerFactory.getLogger(ApolloGuiceContextListener.class);

  /**
   * Configuration key whose list value is appended to the default base package when choosing
   * packages to scan.
   */
  public static final String BASE_PACKAGES_KEY = "com.ixsadex.base.packages";

  private Set<String> allBasePackages = Sets.newHashSet("com.ixsadex");

  /**
   * Volatile because the startup thread writes these while the watcher thread reads them.
   */
  protected volatile Injector injector;
  protected volatile LifecycleManager lifecycleManager;

  /**
   * Kept so a failed start can interrupt the watcher instead of leaving it to run until the
   * deadline.
   */
  private Thread startupWatcher;

  /**
   * Built lazily by getConfiguration and installed globally by installConfiguration; the CLI
   * subclass stops its loaders on close.
   */
  protected ConcurrentCompositeConfiguration config;

  /**
   * Installs the configuration first so modules that read the global configuration instance, such
   * as ConfigurationModule, find it; then builds or reuses the injector.
   */
  protected Injector init() {
    installConfiguration();
    return getInjector();
  }

  /**
   * Synchronized and cached, so the first call builds the injector and later calls return the same
   * one; if createInjector throws, injector stays null and the next call builds again.
   */
  protected synchronized Injector getInjector() {
    if (null != injector) {
      return injector;
    }

    LifecycleInjector li = LifecycleInjector.builder()
      .usingClasspathScanner(getClasspathScanner())
      .withModules(getModules())
      .withBootstrapModule(getBootstrapModule())
      .build();
    // Taken before the injector is created; start() and the watcher both rely on this field.
    lifecycleManager = li.getLifecycleManager();

    injector = li.createInjector();

    return injector;
  }

  /**
   * Returns a fresh list: the default set followed by configured extras, e.g. extras [a.b] give
   * the default package then a.b; duplicates are kept.
   */
  protected Collection<String> allBasePackages() {
    Collection<String> packages = new ArrayList<String>(this.allBasePackages);


    final List<String> extraPackages = toListOfStrings(getConfiguration().getList(BASE_PACKAGES_KEY, Collections.emptyList()));
    packages.addAll(extraPackages);

    return packages;
  }

  /**
   * Converts each element with toString; a null list yields an empty immutable list.
   */
  protected static List<String> toListOfStrings(List<Object> list) {
    if (list == null)
      return Collections.emptyList();

    final List<String> s = new ArrayList<>(list.size());
    for (Object o : list) {
      s.add(o.toString());
    }
    return s;
  }

  protected ClasspathScanner getClasspathScanner() {
    List<Class<? extends Annotation>> annotations = annotationsToScanFor();

    // allBasePackages is evaluated twice, once for this log line and once for the scanner, so the
    // configuration is read twice.
    log.info("Creating a new governator classpath scanner with base packages: " + allBasePackages());

    return LifecycleInjector.createStandardClasspathScanner(allBasePackages(), annotations);
  }


  protected Iterable<? extends Module> getModules() {
    // The Jersey module receives the same configuration instance that is installed globally.
    return Arrays.asList(new ConfigurationModule(), new CodaHaleMetricsModule(), new ApolloJerseyModule(getConfiguration()));
  }

  protected BootstrapModule getBootstrapModule() {
    // Built once and captured by the anonymous module, so Governator configuration lookups resolve
    // against this listener's composite configuration.
    final ArchaiusConfigurationProvider provider = ArchaiusConfigurationProvider.builder()
      .withConfigurationManager(getConfiguration())
      .build();

    return new BootstrapModule() {
      @Override
      public void configure(BootstrapBinder binder) {
        binder.bindConfigurationProvider().toInstance(provider);
        applyWhenReadyBinder(binder);
      }
    };
  }

  /**
   * Each call creates its own pool, bus, finder and manager and binds EventBus and
   * DependencyManager on the binder, so a second call on the same binder would duplicate those
   * bindings. Events posted to the bus are delivered on the ForkJoinPool, and both the pool and
   * the manager are registered with CloseableRegistry so that closeAll shuts them down.
   */
  public static void applyWhenReadyBinder(BootstrapBinder binder) {
    // pool used for broadcasting messages to listeners
    final ForkJoinPool pool = new ForkJoinPool();
    log.info("Pool: " + pool + " (" + pool.getFactory().toString() + ")");

    CloseableRegistry.register(new Closeable() {
      @Override
      public void close() throws IOException {
        pool.shutdownNow();
      }
    });

    final EventBus eventBus = new AsyncEventBus(pool);
    final AnnotatedDependencyFinder finder = new AnnotatedDependencyFinder(eventBus);
    final DependencyManager dependencyManager = new EventBusDependencyManager(eventBus);

    // The cast relies on the event-bus dependency manager being Closeable.
    CloseableRegistry.register((Closeable) dependencyManager);
    // Subscribing the manager lets it receive events posted on the same bus that the finder was
    // given.
    eventBus.register(dependencyManager);

    binder.bind(EventBus.class).toInstance(eventBus);
    binder.bind(DependencyManager.class).toInstance(dependencyManager);

    // Matches every type, so after Guice injects members into any object, that object becomes a
    // bus subscriber and is handed to the finder.
    binder.bindListener(Matchers.any(), new TypeListener() {
      @Override
      public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
        encounter.register(new InjectionListener<I>() {
          @Override
          public void afterInjection(I injectee) {
            eventBus.register(injectee);
            finder.register(injectee);
          }
        });
      }
    });
  }

  @Override
  public void contextInitialized(ServletContextEvent servletContextEvent) {
    // Taken from a system property with the default Apollo; it names the watcher thread and
    // appears in failure messages.
    final String appName = System.getProperty("appName", "Apollo");

    // don't register the configuration with JMX
    System.setProperty("archaius.dynamicPropertyFactory.registerConfigWithJMX", "false");

    // Must run before spawnStartupWatcher, which reads the timeout from the configuration.
    installConfiguration();

    // Started from the current thread, which the watcher keeps so it can interrupt it on timeout.
    spawnStartupWatcher(appName);

    try {
      // The super call builds the injector through getInjector; start() then starts the lifecycle
      // manager, which is what the watcher checks with hasStarted.
      super.contextInitialized(servletContextEvent);
      start();
    } catch (Throwable e) {
      log.error("!!! Error while starting " + appName, e);
      if (startupWatcher != null) {
        // Interrupting makes the watcher's sleep throw, so it returns without running its own
        // shutdown.
        startupWatcher.interrupt();
      }
      throw new RuntimeException(appName + " failed to start. Aborting. See previous errors for details", e);
    }
  }

  private void spawnStartupWatcher(String appName) {
    // Seconds become milliseconds, e.g. the default 180 gives 180000 ms.
    Thread t = new Thread(new StartupWatcher(appName, TimeUnit.SECONDS.toMillis(getConfiguration().getInt(STARTUP_TIMEOUT_KEY, 180)), Thread.currentThread()), appName + "-startup-watcher");
    startupWatcher = t;
    t.start();
  }

  protected void start() throws Exception {
    lifecycleManager.start();
  }

  /**
   * Empty by default, so the scanner looks for no annotations unless a subclass overrides this.
   */
  protected List<Class<? extends Annotation>> annotationsToScanFor() {
    return Arrays.asList();
  }


  @Override
  public void contextDestroyed(ServletContextEvent servletContextEvent) {
    // Runs the Guice listener's cleanup first, then closes the lifecycle manager; with false,
    // Closeables.close rethrows IOException, which is logged and rethrown unchecked.
    super.contextDestroyed(servletContextEvent);
    try {
      log.info("Shutting down Apollo.");
      Closeables.close(lifecycleManager, false);
      log.info("Successfully shut down Apollo.");
    } catch (IOException e) {
      log.error("Error while stopping Apollo.", e);
      throw Throwables.propagate(e);
    }
  }

  protected String findWebInfPath(ServletContext servletContext) {
    // Per the servlet API, getRealPath returns null when the container cannot map the path to the
    // file system.
    return servletContext.getRealPath("WEB-INF");
  }

  protected void installConfiguration() {
    // If another configuration is already installed, it stays, and this instance's config is never
    // installed globally.
    if (!ConfigurationManager.isConfigurationInstalled()) {
      getConfiguration();
      ConfigurationManager.install(config);
    } else {
      log.warn("A custom configuration was already installed; are we running within another container?");
    }
  }

  protected AbstractConfiguration getConfiguration() {
    // Lazy and unsynchronized; the first caller fixes the instance that every later call returns.
    if (config == null) {
      config = new ApolloConfigurationFactory().createConfiguration();
    }
    return config;
  }

  private class StartupWatcher implements Runnable {
    final String appName;
    final long start;
    final long timeoutMs;
    final Thread parentThread;

    public StartupWatcher(String appName, long timeoutMs, Thread thread) {
      this.appName = appName;
      // The deadline counts from construction, which happens on the startup thread just before the
      // watcher thread starts.
      this.start = System.currentTimeMillis();
      this.timeoutMs = timeoutMs;
      this.parentThread = thread;
    }

    @Override
    public void run() {
      // Polls about once per second, so a 180000 ms timeout allows roughly 180 checks before
      // giving up.
      while (System.currentTimeMillis() < start + timeoutMs) {
        if (isStarted()) {
          printStartedMessage();
          return;
        }

        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          log.error("Interrupted; exiting startup watcher thread.");
          return;
        }
      }

      // timeout passed. Log and exit.
      if (injector == null) {
        log.error("Injector is null");
      }

      // These checks only log which part of startup is missing when the deadline passes.
      if (lifecycleManager == null) {
        log.error("LifecycleManager is null");
      } else {
        if (!lifecycleManager.hasStarted()) {
          log.error("LifecycleManager has not started");
        }
      }
      dieGracefully();
    }

    /**
     * Closes the lifecycle manager, then every closeable in the registry (including the event pool
     * and dependency manager), then interrupts the starting thread.
     */
    private void dieGracefully() {
      log.error("!!! Apollo failed to start. Please see logs above for cause. ");
      if (lifecycleManager != null) {
        lifecycleManager.close();
      }

      CloseableRegistry.closeAll();

      parentThread.interrupt();
    }

    private void printStartedMessage() {
      log.info("All components loaded successfully. Initialization may continue in the background.");
    }

    private boolean isStarted() {
      // All three must hold: both fields set and the lifecycle manager already started.
      return injector != null && lifecycleManager != null && lifecycleManager.hasStarted();
    }
  }


}
