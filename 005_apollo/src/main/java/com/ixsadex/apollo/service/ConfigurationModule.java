/*
 * After each object is injected, copies the values of its fields annotated with Governator's
 * @Configuration into the "hard-coded default" layer of the installed aggregated Archaius
 * configuration. Those values then appear as configuration properties. The global configuration
 * must already be installed as an AggregatedConfiguration before configure runs, which the
 * listener does before building the injector.
 */
package com.ixsadex.apollo.service;

import com.google.common.base.Supplier;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.netflix.config.AggregatedConfiguration;
import com.netflix.config.ConfigurationManager;

import java.lang.reflect.Field;

import org.apache.commons.configuration.Configuration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

class ConfigurationModule implements Module {
  private static final Logger log = LoggerFactory.getLogger(ConfigurationModule.class);

  @Override
  public void configure(Binder binder) {
    // The cast throws ClassCastException if the installed configuration is not an
    // AggregatedConfiguration.
    final Configuration config = ((AggregatedConfiguration) ConfigurationManager.getConfigInstance()).getConfiguration("hard-coded default");

    // merge in any configuration options that might be supplied as Guice injected fields
    binder.bindListener(Matchers.any(), new TypeListener() {
      @Override
      public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
        encounter.register(new InjectionListener<I>() {
          @Override
          public void afterInjection(I injectee) {
            // Only fields declared on the runtime class itself are examined; inherited fields are
            // not.
            for (Field field : injectee.getClass().getDeclaredFields()) {
              if (field.isAnnotationPresent(com.netflix.governator.annotations.Configuration.class)) {
                handleConfigurationField(field, injectee);
              }
            }
          }

          private void handleConfigurationField(Field field, I injectee) {
            final com.netflix.governator.annotations.Configuration annotation = field.getAnnotation(com.netflix.governator.annotations.Configuration.class);
            String key = annotation.value();

            try {
              // The previous accessibility is remembered so it can be restored after the read.
              boolean acc = field.isAccessible();
              field.setAccessible(true);
              Object value = field.get(injectee);

              if (!acc) {
                // reset if not accessible to not alter behavior
                field.setAccessible(false);
              }

              // A Supplier is stored by its current value; a null result leaves the key untouched,
              // as is a plain null field value (the map layer takes no nulls).
              if (value instanceof Supplier) {
                if (((Supplier) value).get() != null) {
                  config.setProperty(key, ((Supplier) value).get());
                }
              } else if (value != null) {
                // A later object with the same key overwrites the earlier value, so the last
                // injected object wins.
                config.setProperty(key, value);
              }

            } catch (IllegalAccessException e) {
              // Access failures are logged and not rethrown, so injection of the object continues.
              log.warn(
                "Cannot access " + key + ". This is not fatal, but this configuration option won't show up in the Configuration REST endpoint. Error was: ", e);
            }
          }
        });
      }
    });

  }
}
