/*
 * Holds a mutable aggregation definition whose fields are public and whose JSON form omits nulls.
 * The builder fills one fresh instance. Its list and map setters copy their input and turn null
 * into an empty collection, so the definition never shares the caller's collections.
 * getAggregationName chooses the label for results, preferring a given aggregator name over the
 * definition's own fields.
 */
package com.ixsadex.apollo.aggregation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shaded.org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A stored aggregation definition: which events are read (signal types, query, time range, sort),
 * how they are grouped, which aggregator and functions run over each group, and where the results
 * go.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AggregationType {

    public String id;
    /**
     * Collections start empty, so an instance from the no-arg constructor has no null lists or
     * map; direct assignment to the public fields can still put one there.
     */
    public List<String> groupingFields = new ArrayList<String>();
    public List<String> signalTypes = new ArrayList<String>();
    public String selectQuery;
    public String sort;
    public String timeRange;
    public String outputPipeline;
    public String outputCollection;
    public String rollupPipeline;
    public String rollupAggregator;
    public String aggregator;
    /**
     * The three flags default to false when never set.
     */
    public boolean sourceRemove;
    public boolean sourceCatchup;
    public boolean outputRollup;
    public List<FunctionSpec> aggregates = new ArrayList<FunctionSpec>();
    public Map<String, Object> params = new HashMap<String, Object>();

    /**
     * Leaves strings null, flags false and collections empty.
     */
    public AggregationType() {
    }

    public static AggregationTypeBuilder builder() {
        return new AggregationTypeBuilder();
    }

    /**
     * The name results are labelled with: the aggregator that runs them, else the one the
     * definition names, else the definition's id.
     */
    public static String getAggregationName(String aggregatorName, AggregationType type) {
        // Checked in order: ("sum", type) gives "sum"; (null, type with aggregator "count") gives
        // "count"; with both null it gives type.id. type is read only when aggregatorName is null.
        if (aggregatorName != null) {
            return aggregatorName;
        }
        if (type.aggregator != null) {
            return type.aggregator;
        }
        return type.id;
    }

    @Override
    public String toString() {
        // Lists only the identifying and functional fields; the query, sort, time range and output
        // settings are left out.
        return "AggregationType [id=" + id + ", groupingFields=" + groupingFields + ", signalTypes=" + signalTypes
                + ", aggregator=" + aggregator + ", aggregates=" + aggregates + ", params=" + params + "]";
    }

    /**
     * Null lists and maps become empty ones, so readers never meet a null collection.
     */
    public static class AggregationTypeBuilder {
        /**
         * One instance per builder; every setter writes into it directly.
         */
        private final AggregationType type = new AggregationType();

        public AggregationTypeBuilder setId(String id) { type.id = id; return this; }

        public AggregationTypeBuilder setGroupingFields(List<String> groupingFields) {
            // A copy, so later changes to the caller's list do not reach the definition; null
            // becomes an empty list.
            type.groupingFields = groupingFields != null ? new ArrayList<String>(groupingFields) : new ArrayList<String>();
            return this;
        }

        public AggregationTypeBuilder setSignalTypes(List<String> signalTypes) {
            type.signalTypes = signalTypes != null ? new ArrayList<String>(signalTypes) : new ArrayList<String>();
            return this;
        }

        public AggregationTypeBuilder setSelectQuery(String selectQuery) { type.selectQuery = selectQuery; return this; }

        public AggregationTypeBuilder setSort(String sort) { type.sort = sort; return this; }

        public AggregationTypeBuilder setTimeRange(String timeRange) { type.timeRange = timeRange; return this; }

        public AggregationTypeBuilder setOutputPipeline(String outputPipeline) { type.outputPipeline = outputPipeline; return this; }

        public AggregationTypeBuilder setOutputCollection(String outputCollection) { type.outputCollection = outputCollection; return this; }

        public AggregationTypeBuilder setRollupPipeline(String rollupPipeline) { type.rollupPipeline = rollupPipeline; return this; }

        public AggregationTypeBuilder setRollupAggregator(String rollupAggregator) { type.rollupAggregator = rollupAggregator; return this; }

        public AggregationTypeBuilder setAggregator(String aggregator) { type.aggregator = aggregator; return this; }

        public AggregationTypeBuilder setSourceRemove(boolean sourceRemove) { type.sourceRemove = sourceRemove; return this; }

        public AggregationTypeBuilder setSourceCatchup(boolean sourceCatchup) { type.sourceCatchup = sourceCatchup; return this; }

        public AggregationTypeBuilder setOutputRollup(boolean outputRollup) { type.outputRollup = outputRollup; return this; }

        public AggregationTypeBuilder setAggregates(List<FunctionSpec> aggregates) {
            type.aggregates = aggregates != null ? new ArrayList<FunctionSpec>(aggregates) : new ArrayList<FunctionSpec>();
            return this;
        }

        public AggregationTypeBuilder setParams(Map<String, Object> params) {
            // The copy is shallow: the map is new, but its values are the caller's objects.
            type.params = params != null ? new HashMap<String, Object>(params) : new HashMap<String, Object>();
            return this;
        }

        public AggregationType build() {
            // Returns the same instance on every call, so setters used after build still change a
            // definition already handed out.
            return type;
        }
    }
}
