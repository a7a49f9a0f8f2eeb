/*
 * Constants for four media types. Each comes as a string for JAX-RS annotations and as a MediaType
 * for isCompatible checks, and the two stay in step because the object is parsed from the string
 * once, when the class loads.
 */
package com.ixsadex.apollo.rest;

import javax.ws.rs.core.MediaType;

/**
 * Media types the REST API accepts beyond those of {@link MediaType}.
 */
public class ExtraMediaTypes {
  public static final String PIPELINE_DOCUMENT = "application/vnd.ixsadex-document";
  public static final MediaType PIPELINE_DOCUMENT_TYPE = MediaType.valueOf(PIPELINE_DOCUMENT);

  public static final String SOLR_XML_DOCUMENT = "application/vnd.solr-document";
  public static final MediaType SOLR_XML_DOCUMENT_TYPE = MediaType.valueOf(SOLR_XML_DOCUMENT);

  public static final String TEXT_CSV = "text/csv";
  public static final MediaType TEXT_CSV_TYPE = MediaType.valueOf(TEXT_CSV);

  public static final String TEXT_JSON = "text/json";
  public static final MediaType TEXT_JSON_TYPE = MediaType.valueOf(TEXT_JSON);
}
