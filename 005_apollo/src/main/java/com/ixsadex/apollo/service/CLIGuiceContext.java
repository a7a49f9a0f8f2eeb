/*
 * Command-line variant of the listener context that scans no classpath and uses modules given by
 * the caller or the defaults. The defaults bind each @Command class in the command package into a
 * set of Action, and bind the ZooKeeper configuration, Curator and configuration components as
 * eager singletons plus an ObjectMapper. close needs getInjector to have run, since it shuts down
 * lifecycleManager before walking the configuration tree to stop dynamic loaders.
 */
package com.ixsadex.apollo.service;

import com.google.common.collect.Sets;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.multibindings.Multibinder;
import com.ixsadex.apollo.common.jackson.ObjectMapperFactory;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.ZooKeeperConfigurationComponent;
import com.netflix.config.AggregatedConfiguration;
import com.netflix.config.DynamicConfiguration;
import com.netflix.governator.lifecycle.ClasspathScanner;

import java.io.Closeable;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.felix.gogo.commands.Action;
import org.apache.felix.gogo.commands.Command;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * CLI specific context for guice.
 */
public class CLIGuiceContext extends ApolloGuiceContextListener implements Closeable {
  /**
   * Held as given and returned from getModules without copying.
   */
  final List<? extends Module> modules;

  public CLIGuiceContext() {
    this(defaultModules());
  }

  public CLIGuiceContext(List<? extends Module> modules) {
    this.modules = modules;
  }

  private static final Logger log = LoggerFactory.getLogger(CLIGuiceContext.class);

  /**
   * An empty set means getClasspathScanner builds a scanner over no packages.
   */
  @Override
  protected Collection<String> allBasePackages() {
    // don't auto-scan any packages
    return Sets.newHashSet();
  }

  @Override
  protected Iterable<? extends Module> getModules() {
    return modules;
  }

  /**
   * Returns two modules in a fixed order: command discovery, then the component bindings.
   */
  public static List<? extends Module> defaultModules() {
    List<Module> list = new ArrayList<>();

    // bind all classes annotated with Command as Actions
    list.add(new Module() {
      @Override
      public void configure(Binder binder) {
        List<Class<? extends Annotation>> annotations = new ArrayList<Class<? extends Annotation>>(1);
        annotations.add(Command.class);
        // Only classes in com.ixsadex.apollo.command carrying @Command are bound.
        ClasspathScanner scanner = new ClasspathScanner(Sets.newHashSet("com.ixsadex.apollo.command"), annotations);
        Set<Class<?>> classes = scanner.getClasses();

        Multibinder<Action> multibinder = Multibinder.newSetBinder(binder, Action.class);
        for (Class<?> aClass : classes) {
          // These bindings have no scope, so each time the Action set is provided, new instances
          // are created.
          multibinder.addBinding().to((Class<? extends Action>) aClass);
        }
      }
    });

    list.add(new Module() {
      @Override
      public void configure(Binder binder) {
        binder.bind(ZooKeeperConfigurationComponent.class).asEagerSingleton();
        binder.bind(CuratorComponent.class).asEagerSingleton();
        binder.bind(ObjectMapper.class).toInstance(ObjectMapperFactory.create());
        binder.bind(ConfigurationComponent.class).asEagerSingleton();
      }
    });

    return list;
  }

  public void stop() {
    close();
  }

  @Override
  public void close() {
    // The lifecycle manager is closed before configuration loaders are stopped.
    lifecycleManager.close();

    // If config was never built it is null, both instanceof checks fail, and nothing is stopped.
    stopConfiguration(config);
  }

  /**
   * Recursion handles nested aggregations, stopping every dynamic configuration found at any
   * depth.
   */
  private void stopConfiguration(Configuration config) {
    if (config instanceof DynamicConfiguration) {
      ((DynamicConfiguration) config).stopLoading();
    }

    if (config instanceof AggregatedConfiguration) {
      for (AbstractConfiguration configuration : ((AggregatedConfiguration) config).getConfigurations()) {
        stopConfiguration(configuration);
      }
    }
  }
}
