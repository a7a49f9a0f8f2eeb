/*
 * Holds the reported state of a service. status and uri are fixed at construction, while messages
 * and extra properties can grow. Jackson builds it through the annotated constructor, routes every
 * unknown JSON property into additionalProperties and writes them back out as top-level
 * properties.
 */
package com.ixsadex.apollo.resources;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonAnyGetter;
import shaded.org.codehaus.jackson.annotate.JsonAnySetter;
import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * The state of one service instance: ok, starting or error, its URI, messages and any further
 * properties (e.g. "reason").
 */
public class ServiceStatus {

  public enum Status {
    ok, starting, error
  }

  private final Status status;
  private final String uri;
  private final List<StatusMessage> messages;
  /**
   * Insertion-ordered, so extra properties are written out in the order they arrived.
   */
  private final Map<String, Object> additionalProperties = new LinkedHashMap<>();

  @JsonCreator
  public ServiceStatus(@JsonProperty("status") Status status,
                       @JsonProperty("uri") String uri,
                       @JsonProperty("messages") List<StatusMessage> messages) {
    this.status = status;
    this.uri = uri;
    // A missing list becomes empty and a given one is copied, so addMessage does not change the
    // caller's list.
    this.messages = messages == null ? new ArrayList<StatusMessage>() : new ArrayList<>(messages);
  }

  public Status getStatus() {
    return status;
  }

  public String getUri() {
    return uri;
  }

  public List<StatusMessage> getMessages() {
    return messages;
  }

  public void addMessage(String message) {
    messages.add(new StatusMessage(message));
  }

  @JsonAnySetter
  public void addAdditionalProperty(String key, Object value) {
    additionalProperties.put(key, value);
  }

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return additionalProperties;
  }
}
