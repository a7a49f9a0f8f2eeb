package com.ixsadex.apollo.startup.events;

/**
 * Posted to mark an object as ready.
 */
public class ReadyEvent {
  private final Object readyObject;

  public ReadyEvent(Object readyObject) {
    this.readyObject = readyObject;
  }

  public Object getReadyObject() {
    return readyObject;
  }
}
