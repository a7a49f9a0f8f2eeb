/*
 * Reads and writes feature specs as JSON in ZooKeeper nodes through the Curator client held by
 * CuratorComponent, using the injected ObjectMapper to convert between bytes and FeatureSpec. A
 * read checks that the node exists before fetching it, and listing reads each child node through
 * that same read path. A write creates the node if it is absent; otherwise it merges the new
 * defaults into the stored spec and writes it back with a version check.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.FeatureSpec;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.net.URI;
import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriBuilder;

import org.apache.zookeeper.data.Stat;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 *    This class manages the storage and retrieval of features.  These are stored at /features/{feature ID}.
 * There are methods to get, list and put features.
 *    Each item stored will be of type FeatureSpec and is stored as a JSON string.
 */
@AutoBindSingleton
@Singleton
public class FeatureStore {
  private static final Logger LOG = LoggerFactory.getLogger(FeatureStore.class);
  private final CuratorComponent curator;
  private final ObjectMapper mapper;
  
  @Inject
  public FeatureStore(CuratorComponent curator, ObjectMapper mapper) {
    LOG.debug("Initializing {}", FeatureStore.class);
    this.curator = curator;
    this.mapper = mapper;
  }
  
  @WhenReady
  public void init(CuratorComponent curator) {
  }

  public FeatureSpec getDefaultFeature(String featureId) throws RESTError {
    URI uri = UriBuilder.fromPath("/features/{feature}").build(featureId);
    String path = uri.getPath();
    try {
      // A null Stat means the node is absent, which is reported as 404 here instead of letting
      // getData fail and become a 500.
      if(curator.get().checkExists().forPath(path) == null) {
        throw new RESTError(Response.Status.NOT_FOUND, Errors.General, "No such feature: "+featureId);
      }
      byte data[] = curator.get().getData().forPath(path);
      return mapper.readValue(data, FeatureSpec.class);
    } catch (RESTError e) {
      throw e;
    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
  }  

  public List<FeatureSpec> listDefaultFeatures() throws RESTError {
    URI uri = UriBuilder.fromPath("/features").build();
    String path = uri.toString();
    List<String> children;
    try {
      // be sure the parent /features exists
      curator.get().newNamespaceAwareEnsurePath(path).ensure(curator.get().getZookeeperClient());
      children = curator.get().getChildren().forPath("/features");
    } catch (Exception e) {
      throw new RESTError(Response.Status.INTERNAL_SERVER_ERROR, Errors.General, e);
    }
    List<FeatureSpec> features = new LinkedList<FeatureSpec>();
    // Each child is read on its own; if one is removed after listing, getDefaultFeature throws
    // NOT_FOUND and the whole list call fails.
    for(String id : children) {
      features.add(getDefaultFeature(id));
    }
    return features;
  }

  public void putDefaultFeature(FeatureSpec spec) throws Exception {
      String path = UriBuilder.fromPath("/features/{feature}").build(spec.name).getPath();
      byte[] data;
      Stat stat = curator.get().checkExists().forPath(path);
      // creating a new feature
      if(stat == null) {
        data = mapper.writeValueAsBytes(spec);
        // creatingParentsIfNeeded also creates "/features" when this is the first feature stored.
        curator.get().create().creatingParentsIfNeeded().forPath(path, data);
        
      } else {
        // updating an existing feature
        data = curator.get().getData().forPath(path);
        FeatureSpec existing = mapper.readValue(data, FeatureSpec.class);
        // update the old one
        existing.defaults.putAll(spec.defaults);
        data = mapper.writeValueAsBytes(existing);
        // The version comes from the existence check above; if the node changed in between,
        // ZooKeeper rejects the write and the exception goes to the caller.
        curator.get().setData().withVersion(stat.getVersion()).forPath(path, data);
      }
  }
}
