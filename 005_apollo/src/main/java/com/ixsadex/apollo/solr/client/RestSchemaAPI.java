/*
 * Implements SchemaAPI over HTTP. Every read fetches the whole schema with one GET and picks out
 * one list from it. Every change goes out as a single-command JSON POST whose reply is checked for
 * an "errors" list. No schema is cached between calls, so each getter sees Solr's current state
 * and two getters called in a row may see different schemas. The map getters index the freshly
 * fetched lists by name.
 */
package com.ixsadex.apollo.solr.client;

import com.codahale.metrics.MetricRegistry;
import com.google.common.collect.Maps;
import com.ixsadex.apollo.solr.client.models.SolrCopyField;
import com.ixsadex.apollo.solr.client.models.SolrDynamicField;
import com.ixsadex.apollo.solr.client.models.SolrError;
import com.ixsadex.apollo.solr.client.models.SolrField;
import com.ixsadex.apollo.solr.client.models.SolrFieldType;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * Schema access over Solr's Schema API: the schema is read with GET /{collection}/schema and
 * changed with POST /{collection}/schema commands (add-field, replace-field, ...), which needs a
 * mutable managed schema on the Solr side.
 */
public class RestSchemaAPI extends BaseSolrAPI implements SchemaAPI {

  /**
   * The collection name is filled into this template by path().
   */
  private static final String uriTemplate = "/{collection}/schema";

  RestSchemaAPI(Client client, MetricRegistry metricRegistry, String baseUri) {
    super(client, metricRegistry, baseUri);
  }

  RestSchemaAPI(Client client, MetricRegistry metricRegistry, SolrLoadBalancer loadBalancer) {
    super(client, metricRegistry, loadBalancer);
  }

  @Override
  public List<SolrField> getFields(String collection) throws Exception {
    // Fetches the full schema on every call; a schema without a "fields" list gives an empty list
    // instead of null.
    return orEmpty(getSchema(collection).fields);
  }

  @Override
  public void addField(String collection, SolrField field) throws Exception {
    command(collection, "add-field", field);
  }

  @Override
  public void updateField(String collection, SolrField field) throws Exception {
    command(collection, "replace-field", field);
  }

  @Override
  public void deleteField(String collection, String fieldName) throws Exception {
    // Deletion needs only the name, so the body is {"delete-field":{"name":"title"}} for a field
    // named title.
    command(collection, "delete-field", Collections.singletonMap("name", fieldName));
  }

  @Override
  public Map<String, SolrField> getFieldsAsMap(String collection) throws Exception {
    // Guava's uniqueIndex throws IllegalArgumentException if two fields share a name, and
    // NullPointerException if a name is null. The map it returns is immutable and keeps the list
    // order.
    return Maps.uniqueIndex(getFields(collection), SolrField.KEY_FUNCTION);
  }

  @Override
  public List<SolrCopyField> getCopyFields(String collection) throws Exception {
    return orEmpty(getSchema(collection).copyFields);
  }

  @Override
  public void addCopyField(String collection, SolrCopyField field) throws Exception {
    command(collection, "add-copy-field", field);
  }

  @Override
  public void deleteCopyField(String collection, SolrCopyField field) throws Exception {
    // A copy with only source and dest is sent, so maxChars is left null and dropped by the
    // NON_NULL setting on SolrCopyField.
    command(collection, "delete-copy-field", new SolrCopyField(field.source, field.dest));
  }

  @Override
  public List<SolrDynamicField> getDynamicFields(String collection) throws Exception {
    return orEmpty(getSchema(collection).dynamicFields);
  }

  @Override
  public void addDynamicField(String collection, SolrDynamicField field) throws Exception {
    command(collection, "add-dynamic-field", field);
  }

  @Override
  public void updateDynamicField(String collection, SolrDynamicField field) throws Exception {
    command(collection, "replace-dynamic-field", field);
  }

  @Override
  public void deleteDynamicField(String collection, String fieldName) throws Exception {
    command(collection, "delete-dynamic-field", Collections.singletonMap("name", fieldName));
  }

  @Override
  public Map<String, SolrDynamicField> getDynamicFieldsAsMap(String collection) throws Exception {
    return Maps.uniqueIndex(getDynamicFields(collection), SolrDynamicField.KEY_FUNCTION);
  }

  @Override
  public List<SolrFieldType> getFieldTypes(String collection) throws Exception {
    return orEmpty(getSchema(collection).fieldTypes);
  }

  @Override
  public Map<String, SolrFieldType> getFieldTypesAsMap(String collection) throws Exception {
    return Maps.uniqueIndex(getFieldTypes(collection), SolrFieldType.KEY_FUNCTION);
  }

  private String path(String collection) {
    // For collection "products" this yields "/products/schema".
    return UriBuilder.fromPath(uriTemplate).build(collection).toString();
  }

  private Schema getSchema(String collection) throws SolrAPIException, IOException {
    SchemaResponse resp = doGetRequest(path(collection), new MultivaluedMapImpl(), SchemaResponse.class);
    // A reply without a "schema" object is treated as a failed read rather than as an empty
    // schema.
    if (resp.schema == null) {
      throw new IOException("No schema in Solr's reply for collection " + collection);
    }
    return resp.schema;
  }

  /**
   * Sends one schema command; Solr may answer 200 and still list errors, which are thrown.
   */
  private void command(String collection, String name, Object argument) throws SolrAPIException, IOException {
    ObjectMapper mapper = new ObjectMapper();
    MultivaluedMap<String, String> params = new MultivaluedMapImpl();
    // Asks Solr for a JSON reply, because the reply is parsed as JSON below.
    params.add("wt", "json");
    // The command name wraps its argument. An added field becomes
    // {"add-field":{"name":..,"type":..,"indexed":true,"stored":true,"multiValued":false}}, with
    // the primitive flags always present and unset Boolean flags left out.
    String body = mapper.writeValueAsString(Collections.singletonMap(name, argument));
    CommandResponse resp = mapper.readValue(doPostRequest(path(collection), params, body), CommandResponse.class);
    // A missing or empty "errors" list means success. Otherwise the listed errors are turned into
    // a SolrAPIException with code 400 and no trace.
    if (resp.errors != null && !resp.errors.isEmpty()) {
      throw new SolrAPIException(new SolrError("Schema command '" + name + "' failed for collection " + collection
          + ": " + resp.errors, 400, null));
    }
  }

  /**
   * Returns the deserialized list itself when present, or a new mutable empty list.
   */
  private static <T> List<T> orEmpty(List<T> list) {
    return list == null ? new ArrayList<T>() : list;
  }

  /**
   * Only the "schema" object of the GET reply is bound, and headers and other keys are skipped.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class SchemaResponse {
    public Schema schema;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class Schema {
    public List<SolrField> fields;
    public List<SolrDynamicField> dynamicFields;
    public List<SolrCopyField> copyFields;
    public List<SolrFieldType> fieldTypes;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class CommandResponse {
    /**
     * Kept untyped because only its presence and emptiness are checked.
     */
    public List<Object> errors;
  }
}
