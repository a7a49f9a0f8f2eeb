package com.ixsadex.apollo.common.models;

import java.util.ArrayList;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The events recorded for a service or for one item of a service, oldest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class History {
  private List<HistoryEvent> events = new ArrayList<>();

  public History() {
  }

  public void addEvent(HistoryEvent event) {
    events.add(event);
  }

  public List<HistoryEvent> getEvents() {
    return events;
  }

  public void setEvents(List<HistoryEvent> events) {
    this.events = events == null ? new ArrayList<HistoryEvent>() : events;
  }
}
