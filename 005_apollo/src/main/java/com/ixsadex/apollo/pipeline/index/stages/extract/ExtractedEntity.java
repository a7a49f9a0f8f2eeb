package com.ixsadex.apollo.pipeline.index.stages.extract;

/**
 * A piece of text found by an extractor, with its entity type and its start and (inclusive) end
 * offsets in the source text.
 */
public class ExtractedEntity {
    private final String text;
    private final String entityType;
    private final int startIndex;
    private final int endIndex;

    public ExtractedEntity(String text, String entityType, int startIndex, int endIndex) {
        this.text = text;
        this.entityType = entityType;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public String getText() {
        return text;
    }

    public String getEntityType() {
        return entityType;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public String toString() {
        return entityType + ":" + text + "[" + startIndex + "-" + endIndex + "]";
    }
}
