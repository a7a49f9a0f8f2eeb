package com.ixsadex.apollo.common.models;

import java.util.Date;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A call (callParams) that the scheduler service runs from startTime on, every interval
 * repeatUnits (e.g. 1 "HOUR"), until endTime if one is set, while active. creatorType and
 * creatorId say who owns the schedule (e.g. "system" and a class name).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Schedule {
  public String id;
  public String creatorType;
  public String creatorId;
  public Date createTime;
  public Date startTime;
  public Date endTime;
  public String repeatUnit;
  public int interval;
  public boolean active;
  public CallParams callParams;

  public Schedule() {
  }

  public Schedule(String id, String creatorType, String creatorId, Date createTime, Date startTime, Date endTime,
                  String repeatUnit, int interval, boolean active, CallParams callParams) {
    this.id = id;
    this.creatorType = creatorType;
    this.creatorId = creatorId;
    this.createTime = createTime;
    this.startTime = startTime;
    this.endTime = endTime;
    this.repeatUnit = repeatUnit;
    this.interval = interval;
    this.active = active;
    this.callParams = callParams;
  }

  @Override
  public String toString() {
    return "Schedule{id='" + id + "', creator=" + creatorType + "/" + creatorId + ", every " + interval + " " +
        repeatUnit + ", active=" + active + ", call=" + callParams + '}';
  }
}
