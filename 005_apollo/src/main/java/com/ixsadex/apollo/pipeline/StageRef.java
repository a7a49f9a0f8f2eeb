package com.ixsadex.apollo.pipeline;

import java.util.HashMap;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

/**
 * A pipeline entry pointing at a stored stage config by id; stageParams override properties of
 * the stored config and skip=true skips it. Resolved when the pipeline's route is built.
 */
@JsonTypeName("ref")
public class StageRef extends StageConfig {

  private final Map<String, Object> stageParams;

  @JsonCreator
  public StageRef(@JsonProperty("id") String id,
                  @JsonProperty("skip") Boolean skip,
                  @JsonProperty("stageParams") Map<String, Object> stageParams) {
    super(id, skip);
    this.stageParams = stageParams == null ? new HashMap<String, Object>() : new HashMap<String, Object>(stageParams);
  }

  @JsonProperty("stageParams")
  public Map<String, Object> getStageParams() {
    return stageParams;
  }

  @Override
  public String toString() {
    return "StageRef{id=" + id.orNull() + ", skip=" + skip + ", stageParams=" + stageParams + "}";
  }
}
