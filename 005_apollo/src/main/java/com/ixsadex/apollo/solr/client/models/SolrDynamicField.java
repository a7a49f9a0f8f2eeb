package com.ixsadex.apollo.solr.client.models;

import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

/**
 * A schema dynamic field, {@code <dynamicField name="*_s" .../>}; the name is a pattern with one '*'.
 */
@JacksonXmlRootElement(localName = "dynamicField")
public class SolrDynamicField extends SolrField {

  public SolrDynamicField() {
  }

  public SolrDynamicField(String name, String type, boolean indexed, boolean stored, boolean multiValued) {
    super(name, type, indexed, stored, multiValued);
  }
}
