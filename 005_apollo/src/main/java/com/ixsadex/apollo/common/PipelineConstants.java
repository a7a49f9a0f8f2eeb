package com.ixsadex.apollo.common;

/**
 * Names of the pipelines made for a collection.
 */
public class PipelineConstants {
  public static final String DEFAULT_PIPELINE_SUFFIX = "-default";

  /**
   * "docs" gives "docs-default".
   */
  public static String getDefaultPipelineForCollection(String collectionId) {
    return collectionId + DEFAULT_PIPELINE_SUFFIX;
  }
}
