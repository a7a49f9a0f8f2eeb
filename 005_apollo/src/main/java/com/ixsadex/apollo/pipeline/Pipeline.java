package com.ixsadex.apollo.pipeline;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonIgnore;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * A pipeline definition: an id and the ordered stage configs (inline configs or StageRefs to
 * stored stages). JSON: {"id": .., "stages": [{"type": .., ...}, ...]}.
 */
public class Pipeline {

  /** Absent only for a definition posted without an id. */
  @JsonIgnore
  public final Optional<String> id;

  private final List<StageConfig> stages;

  @JsonCreator
  public Pipeline(@JsonProperty("id") String id, @JsonProperty("stages") List<? extends StageConfig> stages) {
    this.id = Optional.fromNullable(id);
    this.stages = stages == null ? Collections.<StageConfig>emptyList()
        : Collections.unmodifiableList(new ArrayList<StageConfig>(stages));
  }

  @JsonProperty("id")
  public String getId() {
    return id.orNull();
  }

  @JsonProperty("stages")
  public List<StageConfig> getStages() {
    return stages;
  }

  /** The same stages under another id. */
  public Pipeline newId(String newId) {
    return new Pipeline(newId, stages);
  }

  @Override
  public String toString() {
    return "Pipeline{id=" + id.orNull() + ", stages=" + stages + "}";
  }
}
