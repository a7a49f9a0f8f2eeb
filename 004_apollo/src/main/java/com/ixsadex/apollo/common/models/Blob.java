package com.ixsadex.apollo.common.models;

import java.io.InputStream;
import java.util.Date;

import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The manifest of a file kept in the blob store (its JSON form) and the way to read its bytes.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public abstract class Blob {
  private final String name;
  private final String contentType;
  private final int size;
  private final Date modified;
  private final long version;
  private final String md5;

  public Blob(String name, String contentType, int size, Date modified, long version, String md5) {
    this.name = name;
    this.contentType = contentType;
    this.size = size;
    this.modified = modified;
    this.version = version;
    this.md5 = md5;
  }

  /**
   * The content, read from the store as it is consumed.
   */
  @JsonIgnore
  public abstract InputStream open();

  @JsonProperty("name")
  public String getName() {
    return name;
  }

  @JsonProperty("contentType")
  public String getContentType() {
    return contentType;
  }

  @JsonProperty("size")
  public int getSize() {
    return size;
  }

  @JsonProperty("modified")
  public Date getModified() {
    return modified;
  }

  @JsonProperty("version")
  public long getVersion() {
    return version;
  }

  @JsonProperty("md5")
  public String getMd5() {
    return md5;
  }
}
