package com.ixsadex.apollo.pipeline.index.stages.parse.tika;

public class TikaConstants {

    /**
     * Metadata key set on each embedded document: its path inside the container, e.g.
     * "/docs.zip/a.csv".
     */
    public static final String EMBEDDED_RESOURCE_PATH = "X-TIKA:embedded_resource_path";

    /**
     * Field of the parsed text.
     */
    public static final String BODY_FIELD = "body";

    /**
     * Field of the links found when link extraction is on.
     */
    public static final String LINKS_FIELD = "links";

    /**
     * Field of the error of a document that could not be parsed (when failed documents are kept).
     */
    public static final String PARSING_ERROR_FIELD = "parsing_error";

    private TikaConstants() {
    }
}
