/*
 * Reports where a key is defined across the child configurations of an aggregated configuration,
 * recursing into nested aggregates. getPropertyLocations collects the value and source name from
 * each child that holds the key, in child index order. getSourceForProperty takes the first of
 * these, and getConfigIndexWherePropertyIsDefined returns only a top-level index.
 */
package com.ixsadex.apollo.config;

import com.ixsadex.apollo.common.models.PropertyLocation;
import com.netflix.config.AggregatedConfiguration;
import com.netflix.config.DynamicConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;

public class ConfigurationUtil {

  public static List<PropertyLocation> getPropertyLocations(String key, AggregatedConfiguration aggregatedConfiguration) {
    List<PropertyLocation> list = new ArrayList<>(aggregatedConfiguration.getNumberOfConfigurations());
    List<String> nameList = aggregatedConfiguration.getConfigurationNameList();
    for (int i = 0; i < aggregatedConfiguration.getNumberOfConfigurations(); i++) {
      Configuration c = aggregatedConfiguration.getConfiguration(i);
      if (c.containsKey(key)) {
        // A nested aggregate is flattened into the list at its own position, so entries follow
        // index order at every level.
        if (c instanceof AggregatedConfiguration) {
          list.addAll(getPropertyLocations(key, (AggregatedConfiguration)c));
        } else {
          list.add(new PropertyLocation(c.getProperty(key), getName(nameList.get(i), c)));
        }
      }
    }
    return list;
  }

  public static String getSourceForProperty(String key, AggregatedConfiguration configuration) {
    List<PropertyLocation> locations = getPropertyLocations(key, configuration);
    if (locations == null || locations.isEmpty()) {
      return null;
    } else {
      // The first entry comes from the lowest-index child holding the key.
      return locations.get(0).getLocation();
    }
  }

  /**
   * The name the child was registered under wins; otherwise a DynamicConfiguration reports its
   * source, and any other configuration reports its toString.
   */
  private static String getName(String officialName, Configuration configuration) {
    if (officialName != null) {
      return officialName;
    } else if (configuration instanceof DynamicConfiguration) {
      return ((DynamicConfiguration)configuration).getSource().toString();
    }

    return configuration.toString();
  }

  /**
   * Only the top level is searched, and -1 means no child holds the key; a key found only in child
   * 2 returns 2, even if child 2 is an aggregate.
   */
  public static int getConfigIndexWherePropertyIsDefined(String key, AggregatedConfiguration aggregatedConfiguration) {
    for (int i = 0; i < aggregatedConfiguration.getNumberOfConfigurations(); i++) {
      Configuration c = aggregatedConfiguration.getConfiguration(i);
      if (c.containsKey(key)) {
        return i;
      }
    }
    return -1;
  }

}
