package com.ixsadex.apollo.pipeline.index.stages.parse.tika;

import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AbstractParser;
import org.apache.tika.parser.ParseContext;
import org.xml.sax.ContentHandler;

/**
 * Fallback of the auto-detecting parser: content no parser accepts fails with its detected type
 * and name instead of silently giving an empty document.
 */
public class ApolloErrorParser extends AbstractParser {
    private static final long serialVersionUID = 1L;

    public static final ApolloErrorParser INSTANCE = new ApolloErrorParser();

    @Override
    public Set<MediaType> getSupportedTypes(ParseContext context) {
        return Collections.emptySet();
    }

    @Override
    public void parse(InputStream stream, ContentHandler handler, Metadata metadata, ParseContext context) throws TikaException {
        throw new TikaException("No parser for content type " + metadata.get(Metadata.CONTENT_TYPE)
                + " (resource " + metadata.get(Metadata.RESOURCE_NAME_KEY) + ")");
    }
}
