/*
 * Holds one cluster's settings as an immutable value. Jackson builds it through the annotated
 * constructor and writes it through the annotated getters, and null optional settings are left out
 * of the written JSON. The schema annotations describe each setting, and newId copies every
 * setting under a new id.
 */
package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.pipeline.schema.Annotations.SchemaProperty;
import com.ixsadex.apollo.pipeline.schema.Annotations.StringProperty;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A Solr installation Apollo talks to: SolrCloud (connect string = its ZooKeeper, with chroot) or
 * a standalone Solr (connect string = its base URL), with client and buffering settings. Null
 * settings mean "use the configured default".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SearchCluster {
  @SchemaProperty(title = "ID", required = true)
  private final String id;
  /**
   * The required flag together with minLength 1 states that an empty connect string is invalid.
   * This class itself does not check the value.
   */
  @SchemaProperty(title = "Connect String", description = "SolrCloud: its ZooKeeper connect string (with chroot); standalone: the Solr base URL", required = true)
  @StringProperty(minLength = 1)
  private final String connectString;
  @SchemaProperty(title = "ZooKeeper Client Timeout (ms)", hints = {"advanced"})
  private final Integer zkClientTimeout;
  @SchemaProperty(title = "ZooKeeper Connect Timeout (ms)", hints = {"advanced"})
  private final Integer zkConnectTimeout;
  /**
   * The field is a primitive while the constructor takes a Boolean. That lets a missing value be
   * turned into a default, and it means isCloud always returns true or false.
   */
  @SchemaProperty(title = "SolrCloud", defaultValue = "true")
  private final boolean cloud;
  @SchemaProperty(title = "Buffer Flush Interval (ms)", hints = {"advanced"})
  private final Integer bufferFlushInterval;
  @SchemaProperty(title = "Buffer Size", hints = {"advanced"})
  private final Integer bufferSize;
  @SchemaProperty(title = "Concurrency", hints = {"advanced"})
  private final Integer concurrency;
  /**
   * Unlike cloud, this stays a nullable Boolean: when it is absent the getter returns null, and
   * the schema default "true" is not applied here.
   */
  @SchemaProperty(title = "Validate Cluster", defaultValue = "true")
  private final Boolean validateCluster;

  /**
   * Jackson passes null for every property missing from the JSON. Of those, only cloud is given a
   * default; the others stay null, which means "use the configured default".
   */
  @JsonCreator
  public SearchCluster(@JsonProperty("id") String id,
                       @JsonProperty("connectString") String connectString,
                       @JsonProperty("zkClientTimeout") Integer zkClientTimeout,
                       @JsonProperty("zkConnectTimeout") Integer zkConnectTimeout,
                       @JsonProperty("cloud") Boolean cloud,
                       @JsonProperty("bufferFlushInterval") Integer bufferFlushInterval,
                       @JsonProperty("bufferSize") Integer bufferSize,
                       @JsonProperty("concurrency") Integer concurrency,
                       @JsonProperty("validateCluster") Boolean validateCluster) {
    this.id = id;
    this.connectString = connectString;
    this.zkClientTimeout = zkClientTimeout;
    this.zkConnectTimeout = zkConnectTimeout;
    // a cluster is SolrCloud unless it says otherwise
    this.cloud = cloud == null || cloud;
    this.bufferFlushInterval = bufferFlushInterval;
    this.bufferSize = bufferSize;
    this.concurrency = concurrency;
    this.validateCluster = validateCluster;
  }

  /**
   * Only the id changes. Because cloud is already resolved, it is passed back as a plain true or
   * false. For example, copying a standalone cluster gives cloud=false, so the copy stays
   * standalone, and a null bufferSize stays null.
   */
  public SearchCluster newId(String newId) {
    return new SearchCluster(newId, connectString, zkClientTimeout, zkConnectTimeout, cloud,
        bufferFlushInterval, bufferSize, concurrency, validateCluster);
  }

  @JsonProperty("id")
  public String getId() {
    return id;
  }

  @JsonProperty("connectString")
  public String getConnectString() {
    return connectString;
  }

  @JsonProperty("zkClientTimeout")
  public Integer getZkClientTimeout() {
    return zkClientTimeout;
  }

  @JsonProperty("zkConnectTimeout")
  public Integer getZkConnectTimeout() {
    return zkConnectTimeout;
  }

  /**
   * Since this getter never returns null, "cloud" is always written. For example, JSON without
   * "cloud" that is read and written back gains "cloud": true.
   */
  @JsonProperty("cloud")
  public boolean isCloud() {
    return cloud;
  }

  @JsonProperty("bufferFlushInterval")
  public Integer getBufferFlushInterval() {
    return bufferFlushInterval;
  }

  @JsonProperty("bufferSize")
  public Integer getBufferSize() {
    return bufferSize;
  }

  @JsonProperty("concurrency")
  public Integer getConcurrency() {
    return concurrency;
  }

  @JsonProperty("validateCluster")
  public Boolean getValidateCluster() {
    return validateCluster;
  }

  @Override
  public String toString() {
    // Only id, connectString and cloud are shown.
    return "SearchCluster{id='" + id + "', connectString='" + connectString + "', cloud=" + cloud + '}';
  }
}
