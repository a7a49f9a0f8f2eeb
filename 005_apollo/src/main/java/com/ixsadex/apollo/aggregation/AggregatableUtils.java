package com.ixsadex.apollo.aggregation;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;

import java.util.List;

public class AggregatableUtils {

    private AggregatableUtils() {
    }

    /**
     * Results carry their id as an "id" field (see EventAggregator.finishResult); it becomes the
     * document id and leaves the fields.
     */
    public static PipelineDocument toPipelineDocument(Aggregatable result) {
        if (!(result instanceof PipelineDocument)) {
            throw new IllegalArgumentException("Not a PipelineDocument: " + (result == null ? null : result.getClass()));
        }
        PipelineDocument doc = (PipelineDocument) result;
        List<Object> ids = doc.getFieldValues("id");
        if (!ids.isEmpty() && ids.get(0) != null) {
            // getId() is the given id, else the "id" field's value: kept as the id before the field goes
            doc.setId(doc.getId());
            doc.removeFields("id");
        }
        return doc;
    }
}
