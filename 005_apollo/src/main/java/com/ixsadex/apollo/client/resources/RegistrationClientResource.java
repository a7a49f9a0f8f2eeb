package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.RESTError;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * The registration record of the installation: read it, replace it.
 */
@ServiceName("registration")
@Path("/registration")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface RegistrationClientResource {

  // the resource declares no JAX-RS annotations of its own, so these serve it too
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  RegistrationData get() throws RESTError;

  @PUT
  @Consumes(MediaType.APPLICATION_JSON)
  void update(RegistrationData data) throws RESTError;

  /**
   * The record: any JSON properties, kept as given.
   */
  class RegistrationData {
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
      return properties;
    }

    @JsonAnySetter
    public void setProperty(String key, Object value) {
      properties.put(key, value);
    }
  }
}
