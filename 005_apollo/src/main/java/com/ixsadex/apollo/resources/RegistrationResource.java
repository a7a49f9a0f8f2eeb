/*
 * Stores a single RegistrationData object as JSON in one ZooKeeper node and reads it back through
 * the Curator client from CuratorComponent. update serializes with the injected ObjectMapper
 * first, then writes with setData when the node exists or create when it does not. get parses the
 * node's bytes back into RegistrationData, or returns an empty RegistrationData when the node is
 * absent. Failures in these steps are rethrown as 500 RESTErrors.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.RegistrationClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.startup.WhenReady;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.ws.rs.Path;

import shaded.org.codehaus.jackson.map.ObjectMapper;

@Singleton
@Path("/registration")
@ServiceName("registration")
public class RegistrationResource extends CuratorRegisteredResource implements
    RegistrationClientResource {
  /**
   * This is the fixed ZooKeeper path that holds the JSON document, and both update and get use it.
   */
  private String REGISTRATION_ZK_PATH = "/registration";
  private final CuratorComponent curatorComponent;
  private final ObjectMapper mapper;

  @Inject
  public RegistrationResource(
      CuratorServiceRegistryComponent serviceRegistry,
      HistoryStore historyStore,
      ConfigurationComponent config,
      CuratorComponent curatorComponent,
      ObjectMapper mapper,
      ServletContext context
  ) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.curatorComponent = curatorComponent;
    this.mapper = mapper;
  }

  @WhenReady
  public void init(CuratorComponent curatorComponent) {
  }

  @Override
  public void update(RegistrationData data) throws RESTError {
    byte[] bytes;
    try {
      // Serializing happens before ZooKeeper is touched, so a serialization failure leaves the
      // stored node unchanged.
      bytes = mapper.writeValueAsBytes(data);
    } catch (Exception e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.JsonGenerate, e);
    }

    try {
      // ZooKeeper's setData fails on a missing node and create fails on an existing one, so the
      // existence check picks the operation that fits.
      if (curatorComponent.get().checkExists().forPath(REGISTRATION_ZK_PATH) != null) {
        curatorComponent.get().setData().forPath(REGISTRATION_ZK_PATH, bytes);
      } else {
        curatorComponent.get().create().forPath(REGISTRATION_ZK_PATH, bytes);
      }
    } catch (Exception e) {
      // Any Curator exception from the check or the write is reported as ZKPersistence with a
      // fixed message.
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence,
          "Could not update registration info", e);
    }
  }

  @Override
  public RegistrationData get() throws RESTError {
    byte[] bytes;
    try {
      // When the node is missing, this branch is skipped and control falls through to the empty
      // default below.
      if (curatorComponent.get().checkExists().forPath(REGISTRATION_ZK_PATH) != null) {
        bytes = curatorComponent.get().getData().forPath(REGISTRATION_ZK_PATH);
        try {
          return mapper.readValue(bytes, RegistrationData.class);
        } catch (IOException e) {
          throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.JsonParse, e);
        }
      }
    } catch (Exception e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence,
          "Could not read registration info", e);
    }
    // This line is reached only when the registration node does not exist, so callers get an empty
    // object rather than a 404.
    return new RegistrationData();
  }
}
