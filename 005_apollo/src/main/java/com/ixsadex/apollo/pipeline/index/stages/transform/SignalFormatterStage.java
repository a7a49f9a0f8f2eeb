/*
 * Normalizes one incoming signal document for indexing. It pulls known fields out under any of
 * several alias names, then settles the type and timestamp, returning null to discard the document
 * or throwing when neither can be set. It can also flatten nested values into dotted field names
 * on a new document, and finally writes everything back under fixed names: type, timestamps, flag,
 * cleaned query and filters, and params.* values. process drives the whole flow, removeField and
 * removeFields do the alias lookup and removal, and flatten recurses over maps, collections and
 * arrays.
 */
package com.ixsadex.apollo.pipeline.index.stages.transform;

import com.ixsadex.apollo.common.pipeline.Annotation;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.common.pipeline.PipelineField;
import com.ixsadex.apollo.common.util.DateUtils;
import com.ixsadex.apollo.common.util.QueryUtils;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentUtils;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.transform.SignalFormatterConfig;
import com.ixsadex.apollo.pipeline.stages.Stage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Stage
public class SignalFormatterStage extends SimpleIndexStage<SignalFormatterConfig> {
    @Override
    public PipelineDocument process(
        PipelineContext pipelineContext,
        SignalFormatterConfig stageConfig,
        PipelineDocument pipelineDocument,
        StageCallback<PipelineDocument> callback
    ) throws Exception {
        boolean isCommandsDocument = PipelineDocumentUtils.isCommandsDocument(pipelineDocument);

        // Aliases are tried in the order given, and only the first name with a non-null value is
        // taken and removed. If both "count" and "count_i" hold values, "count" wins and "count_i"
        // stays in the document. Removing these before any flattening keeps them out of the copied
        // fields, so each is written once, under its fixed name, further down.
        PipelineField idField = removeField(pipelineDocument, "id");
        PipelineField typeField = removeField(pipelineDocument, "type", "type_s");
        PipelineField timestampField = removeField(pipelineDocument, "timestamp", "timestamp_tdt", "timestamp_dt");
        PipelineField epochField = removeField(pipelineDocument, "epoch");
        PipelineField countField = removeField(pipelineDocument, "count", "params.count", "count_i");
        PipelineField weightField = removeField(pipelineDocument, "weight", "params.weight", "weight_d");
        PipelineField flagField = removeField(pipelineDocument, "flag", "flag_s");
        PipelineField docIdField = removeField(pipelineDocument, "docId", "params.docId", "doc_id_s");
        PipelineField userIdField = removeField(pipelineDocument, "userId", "params.userId", "user_id_s");
        PipelineField sessionIdField = removeField(pipelineDocument, "sessionId", "params.sessionId", "session_id_s");
        PipelineField titleField = removeField(pipelineDocument, "title", "params.title", "title_s");
        PipelineField urlField = removeField(pipelineDocument, "url", "params.url", "url_s");

        // Trimming before the empty check means a whitespace-only type is treated as missing.
        String type = (typeField != null) ? String.valueOf(typeField.getValue()).trim() : null;
        if (type == null || type.isEmpty()) {
            // With no fallback type configured, the stage discards the document by returning null.
            if (stageConfig.getUndefinedType() == null) {
                callback.report(pipelineDocument, "undefinedType.discard", this, pipelineContext, stageConfig);
                return null; // Discard this document
            }

            type = stageConfig.getUndefinedType();
            callback.report(pipelineDocument, "undefinedType.set", this, pipelineContext, stageConfig);
        } else {
            // An empty allowed set accepts every type; otherwise a type not in the set is
            // discarded, with the type name appended to the report key.
            if (!stageConfig.getAllowedTypesSet().isEmpty() && !stageConfig.getAllowedTypesSet().contains(type)) {
                callback.report(pipelineDocument, "allowedTypes.discard." + type, this, pipelineContext, stageConfig);
                return null; // Discard this document
            }
        }

        // An id already set on the document wins; the removed id field is used only when there is
        // none, and a random UUID only when both are missing.
        if (pipelineDocument.getId() == null) {
            if (idField != null) {
                pipelineDocument.setId(String.valueOf(idField.getValue()));
            } else {
                pipelineDocument.setId(UUID.randomUUID().toString());
                callback.report(pipelineDocument, "id.set", this, pipelineContext, stageConfig);
            }
        }


        DateTime timestamp = null;

        // The timestamp is taken from the first source that applies: the current UTC time for
        // commands documents, then the timestamp field parsed by the configured DateUtils, then
        // the epoch field.
        if (isCommandsDocument) {
            // Commands documents always get the current UTC time as timestamp
            timestamp = DateTime.now(DateTimeZone.UTC);
        } else if (timestampField != null && timestampField.getValue() != null) {
            Object object = timestampField.getValue();
            timestamp = stageConfig.getDateUtils().parse(String.valueOf(object));
        } else if (epochField != null && epochField.getValue() != null) {
            long epoch = DateUtils.toEpoch(String.valueOf(epochField.getValue()), false);

            // A result of Long.MIN_VALUE from toEpoch is taken as no usable epoch, which leaves
            // the timestamp null.
            if (epoch != Long.MIN_VALUE) {
                timestamp = new DateTime(epoch, DateTimeZone.UTC);
            }
        }

        // A missing timestamp is thrown as an error instead of being discarded like a bad type.
        if (timestamp == null) {
            throw new ParseException("No timestamp field and/or value present in input document", 0);
        }

        PipelineDocument result;

        // Flattening builds a new document with the same id, metadata and commands, and copies
        // every remaining field into it, expanded by flatten.
        if (stageConfig.isFlatten()) {
            result = new PipelineDocument(pipelineDocument.getId());
            result.setMetadata(pipelineDocument.getMetadata());
            result.addCommands(pipelineDocument.getCommands());

            // Flatten fields
            for (PipelineField field : pipelineDocument.getFlattenedFields()) {
                flatten(result, field.getName(), field.getValue(), field.getAnnotations(), field.getMetadata());
            }
        } else {
            result = pipelineDocument;
        }

        // setField replaces any existing value, so these names always end up holding one value
        // each.
        result.setField("type", type);
        result.setField("timestamp", DateUtils.solrFormat(timestamp));
        result.setField("tz_timestamp_txt", DateUtils.zonedFormat(timestamp));

        // When no flag alias had a value, the flag defaults to "event".
        if (flagField != null) {
            result.setField("flag_s", flagField.getValue());
        } else {
            result.setField("flag_s", "event");
        }

        // The query is looked up on the result after flattening, so a nested map field named
        // "params" that holds a "query" key is found as "params.query".
        PipelineField origQField = removeField(result, "query", "params.query", "query_s");
        String origQ = (origQField != null && origQField.getValue() != null) ? String.valueOf(origQField.getValue()) : null;

        // The cleaned query goes to params.query and the raw text is kept in query_orig_s.
        if (origQ != null) {
            String q = QueryUtils.cleanup(origQ, true, false);

            result.setField("params.query", q);
            result.setField("query_orig_s", origQ);
        }

        List<PipelineField> filters = removeFields(result, "filterQueries", "params.filterQueries", "filters_s");

        // Collection values are expanded into one filter per element. Filters that clean up to
        // empty are dropped and duplicates are kept once, then the rest are sorted. For example,
        // ["b:2","a:1","b:2"], if cleanup leaves them unchanged, gives filters_orig_ss values a:1
        // and b:2, and params.filterQueries "a:1 $ b:2".
        if (!filters.isEmpty()) {
            ArrayList<String> fqs = new ArrayList<String>();
            Collection<String> filterQueries = new ArrayList<String>();

            for (PipelineField f : filters) {
                Object o = f.getValue();

                if (o instanceof Collection) {
                    for (Object v : (Collection<?>)o) {
                        filterQueries.add(String.valueOf(v));
                    }
                } else {
                    filterQueries.add(String.valueOf(o));
                }
            }

            Set<String> fqSet = new HashSet<String>();

            for (String fq : filterQueries) {
                String fqClean = QueryUtils.cleanup(fq, true, false);

                if (fqClean.length() > 0 && !fqSet.contains(fqClean)) {
                    fqSet.add(fqClean);
                    fqs.add(fqClean);
                }
            }

            if (!fqs.isEmpty()) {
                Collections.sort(fqs);
                StringBuilder sb = new StringBuilder();

                for (String fq : fqs) {
                    if (sb.length() > 0) {
                        sb.append(" $ ");
                    }

                    sb.append(fq);
                    result.addField("filters_orig_ss", fq);
                }

                result.setField("params.filterQueries", sb.toString());
            }
        }

        // The count defaults to 1. addField appends rather than replaces, so these params fields
        // add to any same-named fields still in the result.
        if (countField != null) {
            result.addField("params.count", countField.getValue());
        } else {
            result.addField("params.count", 1);
        }

        if (weightField != null) {
            result.addField("params.weight", weightField.getValue());
        }

        if (docIdField != null) {
            result.addField("params.docId", docIdField.getValue());
        }

        if (userIdField != null) {
            result.addField("params.userId", userIdField.getValue());
        }

        if (sessionIdField != null) {
            result.addField("params.sessionId", sessionIdField.getValue());
        }

        if (titleField != null) {
            result.addField("params.title", titleField.getValue());
        }

        if (urlField != null) {
            result.addField("params.url", urlField.getValue());
        }

        return result;
    }

    /**
     * Recursively turns nested values into leaf fields. Null values add nothing. A map adds a
     * level to the name, with each key cleaned and its runs of whitespace or dots replaced by "_",
     * so a key can't create extra levels: under "meta", the key "a.b c" becomes "meta.a_b_c" if
     * cleanup leaves it unchanged. Collections and arrays add one field per element under the same
     * name. Every leaf carries the annotations and metadata of the field it came from.
     */
    private void flatten(PipelineDocument result, String name, Object v, List<Annotation> annotations, Map<String, String> metadata) {
        if (v == null) {
            return;
        }

        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>)v).entrySet()) {
                String safeName = QueryUtils.cleanup(String.valueOf(e.getKey()), false, false).replaceAll("[\\s\\.]+", "_");

                flatten(result, name + "." + safeName, e.getValue(), annotations, metadata);
            }
        } else if (v instanceof Collection) {
            for (Object o : (Collection<?>)v) {
                flatten(result, name, o, annotations, metadata);
            }
        } else if (v instanceof Object[]) {
            for (Object o : (Object[])v) {
                flatten(result, name, o, annotations, metadata);
            }
        } else {
            PipelineField f = new PipelineField(name, v, annotations);
            f.setMetadata(metadata);

            result.addField(f);
        }
    }

    /**
     * Returns only the first field of the matched name but removes every field with that name. A
     * name whose first field has a null value is skipped and left in the document.
     */
    private PipelineField removeField(PipelineDocument pipelineDocument, String... names) {
        for (String name : names) {
            PipelineField pipelineField = pipelineDocument.getFirstField(name);

            if (pipelineField != null && pipelineField.getValue() != null) {
                pipelineDocument.removeFields(name);
                return pipelineField;
            }
        }

        return null;
    }

    /**
     * Unlike removeField, any field counts as a match, even one with a null value, and the whole
     * list for the first matching name is returned.
     */
    private List<PipelineField> removeFields(PipelineDocument pipelineDocument, String... names) {
        for (String name : names) {
            List<PipelineField> fields = pipelineDocument.getFields(name);

            if (!fields.isEmpty()) {
                pipelineDocument.removeFields(name);
                return fields;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Binds this stage to its config type.
     */
    @Override
    public Class<SignalFormatterConfig> getStageConfigClass() {
        return SignalFormatterConfig.class;
    }
}
