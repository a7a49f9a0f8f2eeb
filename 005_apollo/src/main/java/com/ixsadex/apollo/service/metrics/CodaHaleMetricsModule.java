/*
 * Guice module binding a single MetricRegistry, either supplied or newly created, as an instance,
 * so every injection of MetricRegistry gets that same object.
 */
package com.ixsadex.apollo.service.metrics;

import com.codahale.metrics.MetricRegistry;
import com.google.inject.AbstractModule;

/**
 * Binds the one Dropwizard {@link MetricRegistry} of the service.
 */
public class CodaHaleMetricsModule extends AbstractModule {

  private final MetricRegistry metricRegistry;

  public CodaHaleMetricsModule() {
    this(new MetricRegistry());
  }

  public CodaHaleMetricsModule(MetricRegistry metricRegistry) {
    this.metricRegistry = metricRegistry;
  }

  @Override
  protected void configure() {
    bind(MetricRegistry.class).toInstance(metricRegistry);
  }
}
