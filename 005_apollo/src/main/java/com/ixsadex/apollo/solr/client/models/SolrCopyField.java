/*
 * Models one copy-field rule for both XML schema files and JSON Schema API bodies. It carries the
 * annotations of both Jackson families, so fields that are null are left out and unknown keys are
 * ignored in either format.
 */
package com.ixsadex.apollo.solr.client.models;

import shaded.com.fasterxml.jackson.annotation.JsonInclude;
import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A schema copy field, {@code <copyField source=".." dest=".."/>}.
 */
@JacksonXmlRootElement(localName = "copyField")
@JsonInclude(JsonInclude.Include.NON_NULL)
@shaded.com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SolrCopyField {
  /**
   * Written as XML attributes, not child elements, and so is every field of this class.
   */
  @JacksonXmlProperty(isAttribute = true)
  public String source;
  @JacksonXmlProperty(isAttribute = true)
  public String dest;
  /**
   * A boxed Integer, so an absent limit stays null and is left out when written.
   */
  @JacksonXmlProperty(isAttribute = true)
  public Integer maxChars;

  /**
   * The no-argument constructor lets Jackson create the object before filling its fields.
   */
  public SolrCopyField() {
  }

  public SolrCopyField(String source, String dest) {
    this.source = source;
    this.dest = dest;
  }

  @Override
  public String toString() {
    return "SolrCopyField{source=" + source + ", dest=" + dest + "}";
  }
}
