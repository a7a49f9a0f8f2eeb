package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.common.error.RESTError;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One thing that happened: when it started and ended, who did it (a service name or process id),
 * what kind of action it was, its status, details and the error, if any.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class HistoryEvent {
  public Date start;
  public Date end;
  public String source;
  public String type;
  public String status;
  public Map<String, Object> details;
  public RESTError error;

  @JsonCreator
  public HistoryEvent(@JsonProperty("start") Date start,
                      @JsonProperty("end") Date end,
                      @JsonProperty("source") String source,
                      @JsonProperty("type") String type,
                      @JsonProperty("status") String status,
                      @JsonProperty("details") Map<String, Object> details,
                      @JsonProperty("error") RESTError error) {
    this.start = start;
    this.end = end;
    this.source = source;
    this.type = type;
    this.status = status;
    this.details = details;
    this.error = error;
  }

  public void addDetail(String key, String value) {
    if (details == null) {
      details = new HashMap<>();
    }
    details.put(key, value);
  }
}
