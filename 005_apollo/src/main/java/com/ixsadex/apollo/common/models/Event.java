/*
 * Models a timestamped event that carries an id, a type and a free-form parameter map, and stores
 * its time as both an epoch in milliseconds and a zoned, formatted string. Every way of building
 * one ends in the JSON creator constructor: the two shorter constructors and both createEvent
 * factories delegate to it. That constructor resolves time through getDateTimeFromTimestamp, which
 * tries DateUtils.toEpoch first and falls back to a shared DateUtils parser. A timestamp that
 * cannot be parsed is tolerated when an epoch is also supplied, but is rejected with a bad-request
 * RESTError when it is the only source of time.
 */
package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.util.DateUtils;

import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * All events have a unique id, an optional user id and session id and an epoch time indicating when they occurred.
 *
 * Events are allowed to record other values in their params, for example the docId that was clicked on and the
 * query that resulted in that document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
    private static final Logger LOG = LoggerFactory.getLogger(Event.class);

    public static final String DOC_ID = "docId";
    public static final String QUERY = "query";
    /**
     * A query can have 0 or more filter queries
     */
    public static final String FILTER_QUERIES = "filterQueries";
    /**
     * Fields can choose to record a weight, if supported.
     */
    public static final String WEIGHT = "weight";
    /**
     * The count is a way to group similar events.
     */
    public static final String COUNT = "count";
    public static final String USER_ID = "userId";
    public static final String SESSION_ID = "sessionId";
    public static final String PARAMS = "params";
    public static final String PARAMS_PREFIX = PARAMS + ".";
    public static final String CLICK = "click";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String URL = "url";
    public static final String UNKNOWN = "unknown";
    public static final String TYPE = "type";
    public static final String TIMESTAMP = "timestamp";
    public static final String EPOCH = "epoch";
    /**
     * A single static instance shared by every event; getDateTimeFromTimestamp uses it only when
     * toEpoch signals that it cannot handle the string.
     */
    private static final DateUtils dateUtils = new DateUtils(true, null, null);
    /**
     * Never null after construction, because a missing id is replaced by a random UUID.
     */
    public final String id;
    /**
     * The zoned, formatted time when this signal occurred
     */
    public final String timestamp;
    public final long epoch;
    /**
     * The type is used to determine behavior around what to do when receiving the signal.
     */
    public String type;
    /**
     * Additional values
     */
    public final Map<String, Object> params;

    public Event(String id, Long epoch, String type, Map<String,Object> params) throws RESTError {
        this(id, epoch, null, type, params);
    }

    public Event(String id, String timestamp, String type, Map<String,Object> params) throws RESTError {
        this(id, null, timestamp, type, params);
    }

    /**
     * The epoch wins when both values are given: it is stored unchanged, and the timestamp is
     * reformatted from its own parse, so the two fields can describe different instants. For
     * example, epoch 0 with no timestamp stores 0 and the 1970-01-01 UTC instant formatted by
     * zonedFormat.
     */
    @JsonCreator
    public Event(@JsonProperty(ID)String id,
                 @JsonProperty(EPOCH)Long epoch,
                 @JsonProperty(TIMESTAMP)String timestamp,
                 @JsonProperty(TYPE)String type,
                 @JsonProperty(PARAMS)Map<String, Object> params) throws RESTError {
        if (id == null){
            id = UUID.randomUUID().toString();
        }
        this.id = id;
        if (epoch != null) {
            this.epoch = epoch;
            if (timestamp == null){
                this.timestamp = DateUtils.zonedFormat(new DateTime(epoch, DateTimeZone.UTC));
            } else {
                String tmp = null;
                try {
                    // The timestamp string is parsed and reformatted on its own; the stored epoch
                    // is not recomputed from it.
                    tmp = DateUtils.zonedFormat(getDateTimeFromTimestamp(timestamp));
                } catch (ParseException e) {
                    // The event is still accepted here, because the epoch alone is enough to
                    // rebuild a UTC timestamp.
                    LOG.warn("Invalid timestamp, using epoch time + UTC", e);
                    tmp = DateUtils.zonedFormat(new DateTime(epoch, DateTimeZone.UTC));
                }
                this.timestamp = tmp;
            }
        } else {
            // With no epoch, both fields come from the timestamp, and a null timestamp yields the
            // current UTC time.
            try {
                DateTime dt = getDateTimeFromTimestamp(timestamp);
                this.epoch = dt.getMillis();
                this.timestamp = DateUtils.zonedFormat(dt);
            } catch (ParseException e) {
                // Without an epoch there is no fallback, so a bad timestamp fails the request as a
                // JSON parse error.
                throw new RESTError(Response.Status.BAD_REQUEST, Errors.JsonParse, e.toString());
            }
        }
        this.type = type;
        if (params != null) {
            // Copying the map means later changes to the caller's map do not reach the event.
            this.params = new HashMap<>(params);
        } else {
            // The shared empty map cannot be modified, so putting into params of an event built
            // with null params throws UnsupportedOperationException.
            this.params = Collections.emptyMap();
        }
    }

    /**
     * A null input means now in UTC. Otherwise toEpoch is tried, and a result of Long.MIN_VALUE
     * means it could not convert the string, so the shared parser is used and may throw
     * ParseException.
     */
    public static final DateTime getDateTimeFromTimestamp(String timestamp) throws ParseException {
        DateTime result;
        if (timestamp == null) {
            result = DateTime.now(DateTimeZone.UTC);
        } else {
            long epoch = DateUtils.toEpoch(timestamp, false);
            if (epoch != Long.MIN_VALUE) {
                result = new DateTime(epoch, DateTimeZone.UTC);
            } else {
                result = dateUtils.parse(timestamp);
            }
        }
        return result;
    }

    /**
     * The varargs are read as alternating key, value pairs, with keys turned into strings by
     * String.valueOf. For example, ("docId", "d1", "query", "q") gives {docId=d1, query=q}. A
     * repeated key keeps the later value, and an odd count fails when it reads the missing value
     * after the last key.
     */
    public static final Event createEvent(String id, String type, long epoch, Object... params) throws RESTError {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(String.valueOf(params[i]), params[i + 1]);
        }
        // The long epoch is boxed, which selects the constructor that takes an epoch.
        Event ev = new Event(id, epoch, type, map);
        return ev;
    }

    /**
     * Same pairing of keys and values; a null timestamp makes the event's time the moment of
     * creation.
     */
    public static final Event createEvent(String id, String type, String timestamp, Object... params) throws RESTError {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(String.valueOf(params[i]), params[i + 1]);
        }
        Event ev = new Event(id, timestamp, type, map);
        return ev;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Signal{");
        sb.append("id='").append(id).append('\'');
        sb.append(", epoch=").append(epoch);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", type='").append(type).append('\'');
        sb.append(", params=").append(params);
        sb.append('}');
        return sb.toString();
    }
}
