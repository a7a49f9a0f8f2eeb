/*
 * Labels each event with a session id based on the gap since the previous event: gaps up to the
 * timeout keep the current id, larger gaps start a new session. A new session gets either a fresh
 * random UUID or, in sequential mode, the same UUID with an incremented "_n" suffix. The state
 * sits in instance fields and is reset by initializeResult, so one instance handles one
 * ascending-timestamp stream at a time.
 */
package com.ixsadex.apollo.service.aggregation.functions;

import com.ixsadex.apollo.aggregation.Aggregatable;
import com.ixsadex.apollo.aggregation.AggregationContext;
import com.ixsadex.apollo.aggregation.Function;
import com.ixsadex.apollo.aggregation.FunctionSpec;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

public class SessionizeFunction extends Function {

  public static final String F_SESSIONIZE = "sessionize";
  
  public static final String SP_TIMEOUT = "timeout";
  public static final String DEFAULT_TIMESTAMP_FIELD = "timestamp_tdt";

  private boolean sequentialSessions = false;
  private int sessionCounter = 0;
  private String sessionId;
  /**
   * Default timeout in milliseconds (five minutes), the unit of the timestamp differences it is
   * compared with.
   */
  private long sessionTimeout = 300000;
  private long lastEventTimestamp = -1;

  public static final String SP_SEQUENTIAL = "sequential";
  
  public SessionizeFunction(FunctionSpec spec, AggregationContext context) {
    super(spec, context);
    sessionTimeout = getNumericParam(SP_TIMEOUT, 300000).longValue();
    sequentialSessions = getBooleanParam(SP_SEQUENTIAL, false);
  }

  @Override
  public void initializeResult(String key, Map<String, Object> currentTuple) {
    super.initializeResult(key, currentTuple);
    lastEventTimestamp = -1;
    sessionCounter = 0;
    sessionId = null;
  }
  
  @Override
  public boolean processEvent(String key, Aggregatable event) {
    // stateful: events are expected in ascending timestamp order
    Aggregatable result = context.getResult(key);
    
    // The first source field is the timestamp: a Long is taken as epoch milliseconds, a Date is
    // converted, and any other type, such as a String, falls back to the current time.
    Object tstamp = getFirstFieldValue(event, result, sourceFields.get(0), fromEvent);
    if (tstamp == null) {
      LOG.warn("Missing timestamp, using NOW");
      tstamp = new Date();
    }
    
    long time;
    if (tstamp instanceof Long) {
      time = (Long)tstamp;
    } else if (tstamp instanceof Date) {
      time = ((Date)tstamp).getTime();
    } else {
      LOG.warn("Unrecognized timestamp type " + tstamp.getClass().getName() + ", value " + tstamp);
      time = System.currentTimeMillis();
    }
    
    // The first event sets the reference time, so its gap is zero and it stays in the initial
    // session.
    if (lastEventTimestamp == -1) {
      lastEventTimestamp = time;
    }
    if (sessionId == null) {
      sessionId = UUID.randomUUID().toString();
      sessionCounter = 0;
    }
    
    // Out-of-order events are skipped without a label, and lastEventTimestamp is left unchanged.
    if (time < lastEventTimestamp) {
      LOG.error("Invalid timestamp ordering - timestamp values MUST be in ascending order! Skipping this event.");
      return true;
    }
    
    // check if a session has ended
    String currentSession = sessionCounter > 0 ? sessionId + "_" + sessionCounter : sessionId;
    if ((time - lastEventTimestamp) > sessionTimeout) {
      if (sequentialSessions) {
        currentSession = sessionId + "_" + (++sessionCounter);
      } else {
        // new session
        sessionId = UUID.randomUUID().toString();
        currentSession = sessionId;
      }
    }
    setField(event, result, targetField, currentSession);
    lastEventTimestamp = time;
    return true;
  }

  
  @Override
  public void finishResult(String key, Aggregatable result) {
    // no-op
  }
}
