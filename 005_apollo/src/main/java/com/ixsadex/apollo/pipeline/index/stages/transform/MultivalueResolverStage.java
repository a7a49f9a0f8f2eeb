/*
 * Collapses each field that holds two or more values into a single value. The strategy is chosen
 * first by a per-field config entry, then by a per-type entry keyed on the Java type of the
 * field's last value, and otherwise falls back to DEFAULT. The strategies take the first or last
 * value, the value tagged with a configured creator, a space-joined string of the distinct values,
 * or the numeric minimum or maximum. When a strategy yields null, including DEFAULT, the field
 * keeps all its values. The input document is modified in place and returned.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.MultivalueResolverConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.MultivalueResolverConfig.FieldAndCreator;
import com.ixsadex.apollo.pipeline.index.config.transform.MultivalueResolverConfig.FieldAndResolverStrategy;
import com.ixsadex.apollo.pipeline.index.config.transform.MultivalueResolverConfig.ResolverStrategy;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stage that resolves multivalue fields following a set of strategies.
 *
 * Field strategies take precedence over type strategies.
 */
@Stage
public class MultivalueResolverStage extends SimpleIndexStage<MultivalueResolverConfig> {

  @Override
  public Class<MultivalueResolverConfig> getStageConfigClass() {
    return MultivalueResolverConfig.class;
  }

  @Override
  public PipelineDocument process(PipelineContext context, MultivalueResolverConfig stageConfig, PipelineDocument message,
      StageCallback<PipelineDocument> stageCallBack) throws Exception {
    Set<String> fields = message.getFieldNames();
    for (String field : fields) {
      List<Object> values = message.getFieldValues(field);
      // Fields with no values or a single value need no resolving.
      if (values == null || values.size() == 0 || values.size() == 1) {
        continue;
      }

      // Rebuilt for every multivalued field from the config lists; when a list is null or empty,
      // the result is an empty map.
      Map<String, ResolverStrategy> fieldStrategies = mapify(stageConfig.getFieldStrategy());
      Map<String, ResolverStrategy> typeStrategies = mapify(stageConfig.getTypeStrategy());

      ResolverStrategy strategy = null;
      // A field entry takes precedence; fields with no field entry use the type strategies.
      if (!fieldStrategies.isEmpty()) {
        strategy = fieldStrategies.get(field);
      }
      if (strategy == null && !typeStrategies.isEmpty()) {
        // Reached both when no field strategies exist and when this field has no entry among them.
        strategy = getTypeStrategy(values, typeStrategies);
      }

      if (strategy == null) {
        strategy = ResolverStrategy.DEFAULT;
      }

      Object object = null;
      switch(strategy) {
        case PICK_FIRST:
          object = pickFirst(values);
          break;
        case PICK_LAST:
          object = pickLast(values);
          break;
        case PICK_BY_CREATOR:
          List<PipelineField> pFields = message.getFields(field);
          // Needs the PipelineField wrappers rather than the raw values, because the creator is
          // read from each field's metadata.
          object = pickByCreator(field, pFields, stageConfig.getCreatorStrategy());
          break;
        case CONCATENATE_UNIQUE:
          object = concatenateUnique(values);
          break;
        case PICK_MIN:
          object = pickMin(values);
          break;
        case PICK_MAX:
          object = pickMax(values);
          break;
        case DEFAULT:
        // DEFAULT resolves nothing, so object stays null and the field keeps all its values.
        default:
      }

      if (object != null) {
        message.setField(field, object);
      }
    }

    return message;
  }

  private Map<String, ResolverStrategy> mapify(List<FieldAndResolverStrategy> strategyList) {
    if (strategyList == null || strategyList.isEmpty()) {
      return Collections.emptyMap();
    }

    // When two entries name the same field or type, the later entry overwrites the earlier one.
    Map<String, ResolverStrategy> map = new HashMap<>();
    for (FieldAndResolverStrategy fieldAndResolverStrategy : strategyList) {
      map.put(fieldAndResolverStrategy.getFieldName(), fieldAndResolverStrategy.getResolverStrategy());
    }
    return map;
  }

  /**
   * Use the first value in the list.
   */
  private Object pickFirst(List<Object> values) {
    return values.get(0);
  }

  /**
   * Use the last value in the list.
   */
  private Object pickLast(List<Object> values) {
    return values.get(values.size() - 1);
  }

  /**
   * Choose the value in the field that is created by the creator specified.
   *
   * If there are multiple, the last match wins.
   */
  private Object pickByCreator(String fieldName, List<PipelineField> fields, List<FieldAndCreator> creatorStrategy) {
    // A null result makes the caller leave the field unchanged.
    if (creatorStrategy == null) { // can't pick by creator if no creator is specified
      return null;
    }

    // Null when the field has no creator entry; the loop then selects values whose metadata lacks
    // a "creator" key.
    String creator = getCreator(fieldName, creatorStrategy);

    Object result = null;

    // The last match wins. For example, with values tagged x, y, x and creator x, the third value
    // is chosen.
    for (PipelineField pf : fields) {
      if (pf == null) {
        continue;
      }

      Map<String, String> metadata = pf.getMetadata();
      // Entries with null or empty metadata are never selected, even when looking for values that
      // have no creator.
      if (metadata == null || metadata.size() == 0) {
        continue;
      }

      String createdBy = metadata.get("creator");
      if (creator == null) {
        if (createdBy == null) {
          result = pf.getValue();
        }
      } else {
        if (creator.equals(createdBy)) {
          result = pf.getValue();
        }
      }
    }

    return result;
  }

  /**
   * Return the creator associated with the field specified.
   */
  private String getCreator(String fieldName, List<FieldAndCreator> fieldAndCreators) {
    // When several entries name the field, the first one wins.
    for (FieldAndCreator fieldAndCreator : fieldAndCreators) {
      if (fieldAndCreator.getFieldName().equals(fieldName)) {
        return fieldAndCreator.getCreatorName();
      }
    }
    return null;
  }

  /**
   * Concatenate all unique values. All values are converted into string first.
   */
  private Object concatenateUnique(List<Object> values) {
    // For example, ["a", 1, "a", null, "1", "b"] yields "a 1 b": values are compared by their
    // string form, so 1 and "1" count as one, and nulls are skipped.
    String space = " ";
    Set<String> uniques = new HashSet<>();
    StringBuilder sb = new StringBuilder();
    for (Object object : values) {
      if (object == null) {
        continue;
      }
      String string = String.valueOf(object);
      if (!uniques.contains(string)) {
        uniques.add(string);
        // A separator goes before every distinct value except the first, so there is no leading or
        // trailing space.
        if (uniques.size() != 1) {
          sb.append(space);
        }
        sb.append(string);
      }
    }
    // If every value is null, this returns "", which is non-null, so the field is replaced with an
    // empty string.
    return sb.toString();
  }

  /**
   * Pick the min value.
   */
  private Object pickMin(List<Object> values) {
    // The numeric type is taken from the last value, and every value is then cast to that type. A
    // last value that is not Integer, Long, Float or Double yields null, which leaves the field
    // unchanged.
    Object last = values.get(values.size() - 1);
    Object result = null;
    if (last instanceof Integer) {
      result = getMinInt(values);
    } else if (last instanceof Long) {
      result = getMinLong(values);
    } else if (last instanceof Float) {
      result = getMinFloat(values);
    } else if (last instanceof Double) {
      result = getMinDouble(values);
    }
    return result;
  }

  /**
   * Pick the max value.
   */
  private Object pickMax(List<Object> values) {
    // Uses the same type dispatch on the last value as pickMin.
    Object last = values.get(values.size() - 1);
    Object result = null;
    if (last instanceof Integer) {
      result = getMaxInt(values);
    } else if (last instanceof Long) {
      result = getMaxLong(values);
    } else if (last instanceof Float) {
      result = getMaxFloat(values);
    } else if (last instanceof Double) {
      result = getMaxDouble(values);
    }
    return result;
  }

  /**
   * The first value seeds the minimum, and only a strictly smaller value replaces it, so among
   * equal minima the earliest is kept.
   */
  private Integer getMinInt(List<Object> values) {
    Integer min = null;
    for (Object value : values) {
      Integer intValue = (Integer) value;
      if (min == null) {
        min = intValue;
      } else {
        if (intValue < min) {
          min = intValue;
        }
      }
    }
    return min;
  }

  /**
   * Follows the same rule as getMinInt, but for Long values.
   */
  private Long getMinLong(List<Object> values) {
    Long min = null;
    for (Object value : values) {
      Long longValue = (Long) value;
      if (min == null) {
        min = longValue;
      } else {
        if (longValue < min) {
          min = longValue;
        }
      }
    }
    return min;
  }

  /**
   * Follows the same rule as getMinInt, but for Float values compared after unboxing.
   */
  private Float getMinFloat(List<Object> values) {
    Float min = null;
    for (Object value : values) {
      Float floatValue = (Float) value;
      if (min == null) {
        min = floatValue;
      } else {
        if (floatValue < min) {
          min = floatValue;
        }
      }
    }
    return min;
  }

  /**
   * Follows the same rule as getMinInt, but for Double values.
   */
  private Double getMinDouble(List<Object> values) {
    Double min = null;
    for (Object value : values) {
      Double doubleValue = (Double) value;
      if (min == null) {
        min = doubleValue;
      } else {
        if (doubleValue < min) {
          min = doubleValue;
        }
      }
    }
    return min;
  }

  /**
   * The first value seeds the maximum, and only a strictly larger value replaces it, so among
   * equal maxima the earliest is kept.
   */
  private Integer getMaxInt(List<Object> values) {
    Integer max = null;
    for (Object value : values) {
      Integer intValue = (Integer) value;
      if (max == null) {
        max = intValue;
      } else {
        if (intValue > max) {
          max = intValue;
        }
      }
    }
    return max;
  }

  /**
   * Follows the same rule as getMaxInt, but for Long values.
   */
  private Long getMaxLong(List<Object> values) {
    Long max = null;
    for (Object value : values) {
      Long longValue = (Long) value;
      if (max == null) {
        max = longValue;
      } else {
        if (longValue > max) {
          max = longValue;
        }
      }
    }
    return max;
  }

  /**
   * Follows the same rule as getMaxInt, but for Float values.
   */
  private Float getMaxFloat(List<Object> values) {
    Float max = null;
    for (Object value : values) {
      Float floatValue = (Float) value;
      if (max == null) {
        max = floatValue;
      } else {
        if (floatValue > max) {
          max = floatValue;
        }
      }
    }
    return max;
  }

  /**
   * Follows the same rule as getMaxInt, but for Double values.
   */
  private Double getMaxDouble(List<Object> values) {
    Double max = null;
    for (Object value : values) {
      Double doubleValue = (Double) value;
      if (max == null) {
        max = doubleValue;
      } else {
        if (doubleValue > max) {
          max = doubleValue;
        }
      }
    }
    return max;
  }

  /**
   * Return the corresponding typed strategy. If nothing matches, return the default
   */
  private ResolverStrategy getTypeStrategy(List<Object> values, Map<String, ResolverStrategy> typeStrategy) {
    // Looks up the keys "integer", "long", "float", "double" or "string" from the last value's
    // type. For example, values [3L, 5L] with {"long": PICK_MAX} resolve to 5L. A matching type
    // with no key returns null, which the caller turns into DEFAULT.
    Object last = values.get(values.size() - 1);
    ResolverStrategy s = ResolverStrategy.DEFAULT;
    if (last instanceof Integer) {
      s = typeStrategy.get("integer");
    } else if (last instanceof Long) {
      s = typeStrategy.get("long");
    } else if (last instanceof Float) {
      s = typeStrategy.get("float");
    } else if (last instanceof Double) {
      s = typeStrategy.get("double");
    } else if (last instanceof String) {
      s = typeStrategy.get("string");
    }
    return s;
  }
}
