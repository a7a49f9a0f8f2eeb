package com.ixsadex.apollo.aggregation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.annotate.JsonCreator;
import shaded.org.codehaus.jackson.annotate.JsonProperty;

/**
 * Definition of one aggregate function in an aggregation: its type, the fields it reads (optionally
 * prefixed "event:" or "result:"), the field it writes and its parameters.
 */
public class FunctionSpec {

    public String type;
    public List<String> sourceFields;
    public String targetField;
    public Map<String, Object> params;

    @JsonCreator
    public FunctionSpec(@JsonProperty("type") String type,
                        @JsonProperty("sourceFields") List<String> sourceFields,
                        @JsonProperty("targetField") String targetField,
                        @JsonProperty("params") Map<String, Object> params) {
        this.type = type;
        this.sourceFields = sourceFields != null ? new ArrayList<String>(sourceFields) : new ArrayList<String>();
        this.targetField = targetField;
        this.params = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
    }

    @Override
    public String toString() {
        return "FunctionSpec [type=" + type + ", sourceFields=" + sourceFields + ", targetField=" + targetField
                + ", params=" + params + "]";
    }
}
