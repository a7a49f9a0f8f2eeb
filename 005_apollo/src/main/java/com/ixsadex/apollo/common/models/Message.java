/*
 * Holds one outgoing message as an immutable value. Jackson builds it through the annotated
 * constructor and writes it back through the annotated getters, which use the same property names,
 * so a message survives a round trip through JSON unchanged. Null fields are left out of the
 * written JSON because of the NON_NULL setting.
 */
package com.ixsadex.apollo.common.models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A message for the messaging service. The type names the service that delivers it (e.g. log,
 * smtp, slack); messageServiceParams carry settings for that service (e.g. smtp.username).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Message {
  private final String id;
  private final String type;
  private final String to;
  private final String from;
  private final String subject;
  private final String body;
  private final Date timestamp;
  /**
   * After construction this field is never null. A map passed in is stored as the same object, so
   * the caller's later changes to it are visible here.
   */
  private final Map<String, Object> messageServiceParams;

  /**
   * Jackson reads JSON through this constructor, matching each parameter by its property name; any
   * property missing from the JSON arrives as null.
   */
  @JsonCreator
  public Message(@JsonProperty("id") String id,
                 @JsonProperty("type") String type,
                 @JsonProperty("to") String to,
                 @JsonProperty("from") String from,
                 @JsonProperty("subject") String subject,
                 @JsonProperty("body") String body,
                 @JsonProperty("timestamp") Date timestamp,
                 @JsonProperty("messageServiceParams") Map<String, Object> messageServiceParams) {
    this.id = id;
    this.type = type;
    this.to = to;
    this.from = from;
    this.subject = subject;
    this.body = body;
    // a message without a time is stamped when it is made
    this.timestamp = timestamp == null ? new Date() : timestamp;
    // A null map is replaced by an empty HashMap, so getMessageServiceParams never returns null
    // and callers can look up keys such as smtp.username without a null check.
    this.messageServiceParams = messageServiceParams == null ? new HashMap<String, Object>() : messageServiceParams;
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("type")
  public String getType() {
    return type;
  }

  @JsonProperty("to")
  public String getTo() {
    return to;
  }

  @JsonProperty("from")
  public String getFrom() {
    return from;
  }

  @JsonProperty("subject")
  public String getSubject() {
    return subject;
  }

  @JsonProperty("body")
  public String getBody() {
    return body;
  }

  /**
   * Because a missing time is filled in by the constructor, a message read without "timestamp" and
   * then written again carries that construction time, so it is fixed at the first read and does
   * not change on later hops.
   */
  @JsonProperty("timestamp")
  public Date getTimestamp() {
    return timestamp;
  }

  @JsonProperty("messageServiceParams")
  public Map<String, Object> getMessageServiceParams() {
    return messageServiceParams;
  }
}
