/*
 * Holds one schema field as read from or written to schema.xml or the Schema API. Three flags are
 * primitives with defaults and are always written. Five optional flags are boxed and are written
 * only when set. KEY_FUNCTION lets callers index field lists by name, and SolrDynamicField reuses
 * the whole model under another XML element name.
 */
package com.ixsadex.apollo.solr.client.models;

import com.google.common.base.Function;

import shaded.com.fasterxml.jackson.annotation.JsonInclude;
import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import shaded.com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A schema field: {@code <field name=".." type=".." indexed=".." stored=".." multiValued=".."/>} in
 * schema.xml, or one entry of the Schema API's "fields" list. Attributes a schema leaves out keep
 * Solr's defaults for indexed/stored/multiValued; the optional flags stay unset.
 */
@JacksonXmlRootElement(localName = "field")
@JsonInclude(JsonInclude.Include.NON_NULL)
@shaded.com.fasterxml.jackson.annotation.JsonIgnoreProperties(ignoreUnknown = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SolrField {

  /**
   * Used with Guava's uniqueIndex to key fields by name. A null name makes that indexing fail.
   */
  public static final Function<SolrField, String> KEY_FUNCTION = new Function<SolrField, String>() {
    @Override
    public String apply(SolrField field) {
      return field.name;
    }
  };

  @JacksonXmlProperty(isAttribute = true)
  public String name;
  @JacksonXmlProperty(isAttribute = true)
  public String type;
  /**
   * These three are primitives, so NON_NULL never drops them: a new SolrField() is written with
   * indexed=true, stored=true and multiValued=false even when these were never set.
   */
  @JacksonXmlProperty(isAttribute = true)
  public boolean indexed = true;
  @JacksonXmlProperty(isAttribute = true)
  public boolean stored = true;
  @JacksonXmlProperty(isAttribute = true)
  public boolean multiValued = false;
  /**
   * Boxed flags stay null unless given, and NON_NULL then leaves them out of the output.
   */
  @JacksonXmlProperty(isAttribute = true)
  public Boolean required;
  @JacksonXmlProperty(isAttribute = true)
  public Boolean omitNorms;
  @JacksonXmlProperty(isAttribute = true)
  public Boolean termVectors;
  @JacksonXmlProperty(isAttribute = true)
  public Boolean termPositions;
  @JacksonXmlProperty(isAttribute = true)
  public Boolean termOffsets;

  public SolrField() {
  }

  /**
   * Sets only the five core attributes and leaves every optional flag null.
   */
  public SolrField(String name, String type, boolean indexed, boolean stored, boolean multiValued) {
    this.name = name;
    this.type = type;
    this.indexed = indexed;
    this.stored = stored;
    this.multiValued = multiValued;
  }

  @Override
  public String toString() {
    // The runtime simple name is used, so a dynamic field prints as SolrDynamicField{...}.
    return getClass().getSimpleName() + "{name=" + name + ", type=" + type + ", indexed=" + indexed + ", stored=" + stored
        + ", multiValued=" + multiValued + "}";
  }
}
