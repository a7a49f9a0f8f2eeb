package com.ixsadex.apollo.common.models;

import com.google.common.base.Optional;
import com.ixsadex.apollo.solr.client.CollectionsAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An Apollo collection: a Solr collection (solrParams.name, on search cluster searchClusterId)
 * plus the settings Apollo keeps for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Collection {

  /**
   * What a collection holds; system collections are created with their type.
   */
  public enum CollectionType {
    DATA, LOGS, METRICS
  }

  public String id;
  public Date createdAt;
  public String searchClusterId;
  public Integer commitWithin;
  public CollectionsAPI.CreateCollectionCmd solrParams = new CollectionsAPI.CreateCollectionCmd();
  public CollectionType type = CollectionType.DATA;
  public List<Feature> features = new ArrayList<>();

  public Collection() {
  }

  public Collection(String id, Date createdAt, String searchClusterId, Integer commitWithin,
                    CollectionsAPI.CreateCollectionCmd solrParams) {
    this.id = id;
    this.createdAt = createdAt;
    this.searchClusterId = searchClusterId;
    this.commitWithin = commitWithin;
    if (solrParams != null) {
      this.solrParams = solrParams;
    }
  }

  /**
   * A copy with another id; the Solr params are copied, so the copy can be changed alone.
   */
  public Collection newId(String newId) {
    Collection c = new Collection(newId, createdAt, searchClusterId, commitWithin,
        new CollectionsAPI.CreateCollectionCmd(solrParams));
    c.type = type;
    c.features = new ArrayList<>(features);
    return c;
  }

  public Optional<Feature> getFeature(String name) {
    for (Feature f : features) {
      if (f.name != null && f.name.equals(name)) {
        return Optional.of(f);
      }
    }
    return Optional.absent();
  }

  @Override
  public String toString() {
    return "Collection{id='" + id + "', searchClusterId='" + searchClusterId + "', type=" + type +
        ", solrName='" + solrParams.name + "'}";
  }
}
