/*
 * Builds Jersey's resource model from RegistrationResource by introspection, then checks its path
 * and the full description of each resource method.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.resources.RegistrationResource;
import com.sun.jersey.api.model.AbstractResource;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.server.impl.modelapi.annotation.IntrospectionModeller;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * RegistrationResource carries no JAX-RS method annotations: Jersey has to take GET and PUT on
 * /registration from this interface.
 */
public class RegistrationClientResourceTest {

  @Test
  public void jerseySeesGetAndPutThroughTheInterface() {
    AbstractResource resource = IntrospectionModeller.createResource(RegistrationResource.class);
    assertEquals("/registration", resource.getPath().getValue());
    Set<String> methods = new TreeSet<>();
    for (AbstractResourceMethod m : resource.getResourceMethods()) {
      methods.add(m.getHttpMethod() + " " + m.getMethod().getName() + " " + m.getSupportedOutputTypes() + m.getSupportedInputTypes());
    }
    assertEquals("[GET get [application/json][*/*], PUT update [*/*][application/json]]", methods.toString());
  }
}
