/*
 * Collects the statistics of one pipeline run. Stage callbacks increment counters in a
 * MetricRegistry, and errors become HistoryEvents tagged with the process id. Counter names record
 * their scope as "pipeline.<status>", "stage.<type>::<id>.status.<status>" or "context.<name>".
 * Each completion or error moves the context's counters into the registry. getPipelineStats later
 * splits the names back into groups and lists stages in the order given to
 * setDeclaredPipelineStages.
 */
package com.ixsadex.apollo.pipeline;

import com.codahale.metrics.Counter;
import com.codahale.metrics.MetricRegistry;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.History;
import com.ixsadex.apollo.common.models.HistoryEvent;
import com.sun.jersey.api.client.ClientResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

public class StructuredStatusCallback<T> implements StageCallback<T> {

    private static final Logger LOG = LoggerFactory.getLogger(StructuredStatusCallback.class);

    private MetricRegistry registry;
    private History history;
    private String processId;
    /**
     * An entry matches stage counters only when written as "<type>::<id>", because
     * getPipelineStats looks it up as "stage." plus the entry.
     */
    private List<String> pipelineStages = new LinkedList<>();

    public StructuredStatusCallback(String processId) {
        this(processId, null);
    }

    /**
     * A null registry is replaced by a fresh one, whose counters can then be reached only through
     * getRegistry.
     */
    public StructuredStatusCallback(String processId, MetricRegistry registry) {
        this.processId = processId;
        if (registry == null)
            this.registry = new MetricRegistry();
        else
            this.registry = registry;

        this.history = new History();
    }

    /**
     * Replaces the previous list instead of appending to it; null just empties it.
     */
    public void setDeclaredPipelineStages(List<String> pipelineStages) {
        this.pipelineStages.clear();
        if (pipelineStages != null)
            this.pipelineStages.addAll(pipelineStages);
    }

    public List<String> getDeclaredPipelineStages() {
        return Collections.unmodifiableList(pipelineStages);
    }

    @Override
    public void onComplete(T message, Stage stage, PipelineContext ctx, StageConfig stageConfig) {
        // A null stage or config means the whole pipeline finished, not a single stage.
        if (stage == null || stageConfig == null) {
            registry.counter("pipeline.complete").inc();
        } else {
            registry.counter("stage."+ stageConfig.getType()+"::"+getId(stage, stageConfig)+".status.processed").inc();
        }

        // copy internal counters
        for (Map.Entry<String,Counter> entry : ctx.getMetrics().getCounters().entrySet()) {
            // Moves the count into this registry and takes the same amount off the source. For
            // example, a context counter "rows" at 5 adds 5 to "context.rows" and drops to 0, so
            // the next callback copies only new increments.
            long count = entry.getValue().getCount();
            registry.counter("context."+entry.getKey()).inc(count);
            entry.getValue().dec(count);
        }
    }

    @Override
    public void onError(T message, Stage stage, PipelineContext ctx, StageConfig stageConfig, Exception t) throws Exception {
        // A pipeline-level error is recorded under the "pipeline" event type; a stage error uses
        // the same "<type>::<id>" key as its counters.
        if (stage == null || stageConfig == null) {
            addEvent("pipeline", "error", t,  "message", message);
            registry.counter("pipeline.errors").inc();
        } else {
            registry.counter("stage."+ stageConfig.getType()+"::"+getId(stage, stageConfig)+".status.errors").inc();
            addEvent(stageConfig.getType()+"::"+getId(stage, stageConfig), "error", t, "message", message);
        }

        // copy internal counters
        for (Map.Entry<String,Counter> entry : ctx.getMetrics().getCounters().entrySet()) {
            long count = entry.getValue().getCount();
            registry.counter("context."+entry.getKey()).inc(count);
            entry.getValue().dec(count);
        }
    }

    @Override
    public void report(T message, String status, Stage stage, PipelineContext ctx, StageConfig stageConfig) {
        if (stage == null || stageConfig == null) {
            registry.counter("pipeline." + status).inc();
        } else {
            registry.counter("stage."+ stageConfig.getType()+"::"+getId(stage, stageConfig)+".status."+status).inc();
        }
    }

    /**
     * details are alternating key and value pairs, with each key turned into a string; ("message",
     * m) gives {message=m}. With no pairs the event's details are null.
     */
    public void addEvent(String type, String status, Throwable t, Object ...details) {
        HashMap<String,Object> detailsMap = null;
        if (details != null && details.length > 0) {
            detailsMap = new HashMap<>();
            for (int i = 0; i < details.length; i += 2) {
                detailsMap.put(String.valueOf(details[i]), details[i+1]);
            }
        }
        addEvent(type, status, detailsMap, t);
    }

    public void addEvent(String type, String status, Map<String,Object> details, Throwable t) {
        // Stamped with the current time and this callback's process id.
        HistoryEvent e = new HistoryEvent(new Date(), null, processId, type, status, details, null);
        if (t != null) {
            // A RESTError is stored as it is; any other throwable is wrapped in a RESTError with
            // status 500 and the general error code.
            if (t instanceof RESTError)
                e.error = (RESTError) t;
            else
                e.error = new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.General, t);
        }
        history.addEvent(e);
    }

    public MetricRegistry getRegistry() {
        return registry;
    }

    public History getHistory() {
        return history;
    }

    /**
     * Groups counter values by scope, strips the prefixes, then moves the declared stages, in
     * declared order, into "stages". Every group left over, including stages that were never
     * declared, stays under "other", next to the history events.
     */
    public Map<String,Object> getPipelineStats() {
        Map<String,Counter> c = registry.getCounters();
        Map<String,Object> stats = new LinkedHashMap<>();
        if (c != null) {
            LinkedHashMap<String, Map<String, Object>> perId = new LinkedHashMap<>();

            List<String> names = new ArrayList<>(c.keySet());
            for (String name : names) {
                String id;
                String key;

                if (name.startsWith("stage.")) {
                    int idx = name.indexOf(".status.");
                    if (idx != -1) {
                        // For "stage.csv::a.status.errors" the id is "stage.csv::a" and the key is
                        // "errors".
                        id = name.substring(0, idx);
                        // 8 is the length of ".status.".
                        key = name.substring(idx + 8);
                    } else {
                        id = "stage";
                        // Stage counters without a status segment share one "stage" group, with
                        // the "stage." prefix (6 characters) removed.
                        key = name.substring(6);
                    }
                } else if (name.startsWith("pipeline.")) {
                    id = "pipeline";
                    // 9 is the length of "pipeline.".
                    key = name.substring(9);
                } else if (name.startsWith("context.")) {
                    id = "context";
                    // 8 is the length of "context.".
                    key = name.substring(8);
                } else {
                    id = "other";
                    key = name;
                }

                Map<String, Object> vals = perId.get(id);
                if (vals == null) {
                    vals = new LinkedHashMap<>();
                    perId.put(id, vals);
                }
                Counter counter = c.get(name);
                vals.put(key, counter.getCount());
            }

            List<Map<String, Object>> ordered = new ArrayList<>();
            for (String ps : pipelineStages) {
                // Removing the entry keeps a declared stage out of "other". A declared stage with
                // no counters still appears, but has no "counters" entry.
                Map<String, Object> v = perId.remove("stage." + ps);
                LinkedHashMap<String, Object> st = new LinkedHashMap<>();
                st.put("stage", ps);
                if (v != null)
                    st.put("counters", v);
                ordered.add(st);
            }

            stats.put("stages", ordered);
            // This "other" holds every remaining group, and one of those groups can itself be
            // named "other", for counters with no known prefix.
            stats.put("other", perId);
        }
        LinkedHashMap<String,Object> res = new LinkedHashMap<>();
        res.put("stats", stats);
        res.put("events", history.getEvents());
        return res;
    }

    /**
     * Prefers the configured id. The fallbacks apply only when getId returns an absent Optional,
     * which the StageConfig constructor never stores; a stage whose hashCode is 255 gives
     * "anonymous@ff".
     */
    public static String getId(Stage stage, StageConfig stageConfig) {
        if (stageConfig.getId().isPresent())
            return stageConfig.getId().get();
        else if (stage != null)
            return "anonymous@"+Integer.toHexString(stage.hashCode());
        else
            return "anonymous@"+Integer.toHexString(stageConfig.hashCode());
    }
}
