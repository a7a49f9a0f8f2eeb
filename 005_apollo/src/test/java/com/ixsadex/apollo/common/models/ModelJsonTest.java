/*
 * Round-trips three models and compares each result with the value that went in. A
 * ResourceDescriptor goes through Curator's JsonInstanceSerializer as the payload of a
 * ServiceInstance. RegistrationData and a list of MetricValue go through the shaded ObjectMapper.
 */
package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.client.resources.RegistrationClientResource;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.curator.x.discovery.ServiceInstance;
import org.apache.curator.x.discovery.details.JsonInstanceSerializer;
import org.junit.Test;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.codehaus.jackson.type.TypeReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Models that travel between nodes: in service discovery (written by Curator's own serializer)
 * and over HTTP (the shaded mapper).
 */
public class ModelJsonTest {
  /**
   * A plain ObjectMapper with no extra configuration, shared by the two HTTP tests.
   */
  private final ObjectMapper mapper = new ObjectMapper();

  @Test
  public void resourceDescriptorSurvivesServiceDiscovery() throws Exception {
    // One GET method on a path with a single "service" parameter, so the nested list of method
    // descriptors is exercised too.
    ResourceDescriptor descriptor = new ResourceDescriptor("history", "http://127.0.0.1:8765/api/v1/history",
        "/api/v1", Collections.singletonList(new ResourceMethodDescriptor("/api/v1/history/{service}",
        "getServiceHistory", "GET", Collections.singletonList("service"), Collections.<String>emptyList(), false)));
    ServiceInstance<ResourceDescriptor> instance = ServiceInstance.<ResourceDescriptor>builder()
        .name("history").address("127.0.0.1").port(8765).payload(descriptor).build();

    JsonInstanceSerializer<ResourceDescriptor> serializer = new JsonInstanceSerializer<>(ResourceDescriptor.class);
    // Serializing and then deserializing the whole instance covers the payload exactly as service
    // discovery stores it.
    ServiceInstance<ResourceDescriptor> read = serializer.deserialize(serializer.serialize(instance));

    // The comparison relies on ResourceDescriptor.equals.
    assertEquals(descriptor, read.getPayload());
  }

  @Test
  public void registrationDataKeepsItsProperties() throws Exception {
    RegistrationClientResource.RegistrationData data = new RegistrationClientResource.RegistrationData();
    // Properties set by name must appear as top-level JSON keys. The exact string below also fixes
    // their order: "company" before "seats".
    data.setProperty("company", "ACME");
    data.setProperty("seats", 12);
    String json = mapper.writeValueAsString(data);
    assertEquals("{\"company\":\"ACME\",\"seats\":12}", json);
    assertEquals(data.getProperties(), mapper.readValue(json, RegistrationClientResource.RegistrationData.class).getProperties());
  }

  @Test
  public void metricValuesKeepTheirType() throws Exception {
    List<MetricValue> values = Arrays.asList(MetricValue.gauge("nodes", 2), MetricValue.rate("solr.search.requests", 7L));
    // The TypeReference keeps the element type, so the entries come back as MetricValue and not as
    // maps.
    List<MetricValue> read = mapper.readValue(mapper.writeValueAsBytes(values), new TypeReference<List<MetricValue>>() {});
    assertSame(MetricValue.Type.GAUGE, read.get(0).getType());
    assertSame(MetricValue.Type.RATE, read.get(1).getType());
    // Read through Number because the numeric type after reading may differ from the Long that was
    // written.
    assertEquals(7, ((Number) read.get(1).getValue()).intValue());
  }
}
