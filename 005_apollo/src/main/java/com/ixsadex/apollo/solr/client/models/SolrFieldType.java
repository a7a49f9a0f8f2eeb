/*
 * Binds only a field type's name and implementing class. Both Jackson families ignore every other
 * attribute and child element, so a type written back out from this model holds just those two
 * values.
 */
package com.ixsadex.apollo.solr.client.models;

import com.google.common.base.Function;

import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A schema field type, {@code <fieldType name=".." class=".."/>}; analyzers and other settings are
 * not read.
 */
@shaded.com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SolrFieldType {

  /**
   * Keys field types by name when a list is indexed with Guava's uniqueIndex.
   */
  public static final Function<SolrFieldType, String> KEY_FUNCTION = new Function<SolrFieldType, String>() {
    @Override
    public String apply(SolrFieldType fieldType) {
      return fieldType.name;
    }
  };

  @JacksonXmlProperty(isAttribute = true)
  public String name;

  /**
   * "class" is a Java keyword, so the field is named className and mapped to "class" for both XML
   * and JSON.
   */
  @JacksonXmlProperty(isAttribute = true, localName = "class")
  @JsonProperty("class")
  public String className;

  @Override
  public String toString() {
    return "SolrFieldType{name=" + name + ", class=" + className + "}";
  }
}
