package com.ixsadex.apollo.aggregation;

import java.util.List;

/**
 * A document-like object that aggregation functions read events from and write results into:
 * named fields, each holding one or more values. The mutators may return what they changed
 * (PipelineDocument returns its fields); callers here ignore it.
 */
public interface Aggregatable {

    /**
     * All values of the field, or an empty list when it is absent.
     */
    List<Object> getFieldValues(String name);

    /**
     * The first value of the field, or null when it is absent.
     */
    Object getFirstFieldValue(String name);

    /**
     * Replaces every value of the field with this one.
     */
    Object setField(String name, Object value);

    /**
     * Appends a value to the field.
     */
    Object addField(String name, Object value);

    Object removeFields(String name);
}
