/*
 * Base for the functions of an aggregation job. The constructor resolves the spec's target and
 * source fields: it strips "event:" and "result:" prefixes into the toEvent and fromEvent flags,
 * derives per-instance bookkeeping field names, and copies the context's times. Subclasses
 * implement processEvent and finishResult, and initializeResult stores the current tuple for them.
 * Helpers read typed params from spec.params with defaults, gather values from source fields on
 * either the event or the result (flattening one level of collections), and write or remove the
 * target on whichever side the flags pick.
 */
package com.ixsadex.apollo.aggregation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Base class for a function used in an aggregation job.
 *
 */
public abstract class Function {

    protected static final Logger LOG = LoggerFactory.getLogger(Function.class);

    /**
     * The constructor may write targetField back into this shared spec.
     */
    protected FunctionSpec spec; // how this function was defined

    /**
     * Copied once at construction, so later changes to the context's times are not seen.
     */
    protected long aggregationTime;
    protected long referenceTime;

    // used for storing info in the results object about this function
    protected String targetCounterField;
    /**
     * Per-instance bookkeeping field names; see the constructor for how they are built.
     */
    protected String targetLenField;
    protected String targetStatField;

    // target field
    protected String targetField;

    // source field(s)
    protected List<String> sourceFields;

    // context for this aggregation operation
    protected AggregationContext context;
    /**
     * Set by initializeResult; null until that is called.
     */
    protected Map<String,Object> currentTuple;

    private static final String VAL_EVENT = "event:";
    private static final String VAL_RESULT = "result:";

    // optionally pulling from and pushing to the result OR event
    protected boolean fromEvent;
    /**
     * True only when the target carries the "event:" prefix.
     */
    protected boolean toEvent;

    public Function(FunctionSpec spec, AggregationContext context) {

        this.spec = spec;
        this.context = context;

        // Without a target, the first source becomes the target and is written back into spec. For
        // example, sources ["event:price"] give targetField "price" with toEvent true.
        if (spec.targetField == null && spec.sourceFields != null && spec.sourceFields.size() > 0) {
            spec.targetField = spec.sourceFields.get(0);
        }

        if (spec.targetField != null) {

            if (spec.targetField.startsWith(VAL_EVENT)) {
                targetField = spec.targetField.substring(VAL_EVENT.length());
                toEvent = true;
            } else if (spec.targetField.startsWith(VAL_RESULT)) {
                targetField = spec.targetField.substring(VAL_RESULT.length());
                toEvent = false;
            } else {
                targetField = spec.targetField;
                toEvent = false; // default only supports results field
            }
         } else {
            // this allows aggregations to not produce an output
            targetField = null;
            toEvent = false;
        }

        // fromEvent starts true and any "result:" source switches it off for all sources:
        // ["a","result:b"] reads both "a" and "b" from the result. sourceFields is left null when
        // the spec has none.
        if (spec.sourceFields != null && !spec.sourceFields.isEmpty()) {
            sourceFields = new ArrayList<String>();
            // if any sourcefield says to pull from the result ... then pull from result
            fromEvent = true;
            for (String sf : spec.sourceFields) {
                if (sf.startsWith(VAL_RESULT)) {
                    fromEvent = false;
                    sourceFields.add(sf.substring(VAL_RESULT.length()));
                } else if (sf.startsWith(VAL_EVENT)) {
                    sourceFields.add(sf.substring(VAL_EVENT.length()));
                } else {
                    sourceFields.add(sf); // no directive default is pull from event
                }
            }
        }

        // Built from hashCode and the raw spec target, prefix included: hashCode 42 with
        // "result:sum" gives "_42result:sum_cnt_", and a null target gives "_42null_cnt_".
        this.targetCounterField = "_"+hashCode()+spec.targetField+"_cnt_";
        this.targetLenField = "_"+hashCode()+spec.targetField+"_len_";
        this.targetStatField = "_"+hashCode()+spec.targetField+"_stat_";

        this.aggregationTime = context.getAggregationTime();
        this.referenceTime = context.getReferenceTime();
    }


    public abstract boolean processEvent(String key, Aggregatable aggregatable);

    public abstract void finishResult(String key, Aggregatable aggregatable);

    public void initializeResult(String key, Map<String,Object> currentTuple) {

        this.currentTuple = currentTuple;
    }

    protected Number getNumericParam(String name) {
        return getNumericParam(name,null);
    }

    /**
     * A Number is returned as is; otherwise the text is parsed as a double, so "3" gives 3.0,
     * while blank or unparsable text gives the default.
     */
    protected Number getNumericParam(String name, Number defaultValue) {
        Object o = spec.params.get(name);
        if (o == null)
            return defaultValue;
        else if (o instanceof Number)
            return (Number)o;

        String s = String.valueOf(o);
        if (s.trim().isEmpty())
            return defaultValue;

        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected String getStringParam(String name) {
        return getStringParam(name, null);
    }

    protected String getStringParam(String name, String defaultValue) {
        Object o = spec.params.get(name);
        if (o == null)
            return defaultValue;

        return String.valueOf(o);
    }

    protected Boolean getBooleanParam(String name) {
        return getBooleanParam(name, null);
    }

    /**
     * Only a case-insensitive "true" yields true; "yes" yields false rather than the default.
     */
    protected Boolean getBooleanParam(String name, Boolean defaultValue) {
        Object o = spec.params.get(name);
        if (o == null)
            return defaultValue;

        return Boolean.parseBoolean(String.valueOf(o));
    }

    public FunctionSpec getFunctionType() {
        return spec;
    }

    /**
     * Unparsable values are dropped: [1, "2", "x"] gives [1, 2.0].
     */
    public List<Number> getNumericValues(Aggregatable event, Aggregatable result) {
        List<Object> values = getValues(event,result);
        if (values.isEmpty())
            return Collections.emptyList();

        List<Number> res = new ArrayList<Number>();
        for (Object v : values) {
            if (v instanceof Number) {
                res.add((Number)v);
            } else {
                try {
                    Double d = Double.parseDouble(String.valueOf(v));
                    res.add(d);
                } catch (Exception e) {
                    // non-numeric values are skipped
                }
            }
        }
        return res;
    }

    public List<String> getStringValues(Aggregatable event, Aggregatable result) {
        List<Object> values = getValues(event,result);
        if (values.isEmpty())
            return Collections.emptyList();

        List<String> res = new ArrayList<String>();
        for (Object v : values) {
            res.add(String.valueOf(v));
        }
        return res;
    }

    public List<Object> getValues(Aggregatable event, Aggregatable result) {

        return getValues(event,result, this.fromEvent);
    }

    public List<Object> getValues(Aggregatable event, Aggregatable result, boolean fromEvent) {
        List<Object> values = new ArrayList<Object>();

        for (String fld : sourceFields) {
            getFieldValues(event,result,fld,values, fromEvent);
        }

        return values;
    }

    /**
     * Appends into the caller's list and expands Collection values one level, so field values [1,
     * [2, 3]] add 1, 2, 3. A null source adds nothing.
     */
    public void getFieldValues(Aggregatable event, Aggregatable result, String fld, List<Object> values, boolean fromEvent) {
        Aggregatable from = (fromEvent)  ? event : result;

        if (from != null) {
            List<Object> fields = from.getFieldValues(fld);
            if (!fields.isEmpty()) {
                for (Object v : fields) {
                    if (v instanceof Collection) {
                        for (Object vv : (Collection)v) {
                            values.add(vv);
                        }
                    } else {
                        values.add(v);
                    }
                }
            }
        }
    }

    /**
     * With fromEvent, a null event gives null.
     */
    public Object getFirstFieldValue(Aggregatable event, Aggregatable result, String fld, boolean fromEvent) {
        if (fromEvent) {
            return (event != null) ? event.getFirstFieldValue(fld) : null;
        } else {
            return result.getFirstFieldValue(fld);
        }
    }

    /**
     * When toEvent is set and event is null, the write is silently skipped.
     */
    public void setField(Aggregatable event, Aggregatable result, String fld, Object value) {
        if (toEvent) {
            if (event != null) {
                event.setField(fld,value);
            }
        } else {
            result.setField(fld,value);
        }
    }

    public void addField(Aggregatable event, Aggregatable result, String fld, Object value) {
        addField(event,result,fld,value,this.toEvent);
    }

    public void addField(Aggregatable event, Aggregatable result, String fld, Object value, boolean toEvent) {
        if (toEvent) {
            if (event != null) {
                event.addField(fld,value);
            }
        } else {
            result.addField(fld,value);
        }
    }

    /**
     * Removes the field on the source side chosen by fromEvent and again on the target side chosen
     * by toEvent. With fromEvent true and toEvent false, it goes from both the event and the
     * result.
     */
    public void removeField(Aggregatable event, Aggregatable result, String fld) {
        if (fromEvent) {
            if (event != null) {
                event.removeFields(fld);
            }
        } else {
            result.removeFields(fld);
        }
        if (toEvent) {
            if (event != null) {
                event.removeFields(fld);
            }
        } else {
            result.removeFields(fld);
        }
    }

    public String safeVarName(String fld) {
        // Each non-word character becomes an underscore: "a.b-c" gives "a_b_c".
        return fld.replaceAll("\\W","_");
    }

    @Override
    public String toString() {
        return spec.toString();
    }
}
