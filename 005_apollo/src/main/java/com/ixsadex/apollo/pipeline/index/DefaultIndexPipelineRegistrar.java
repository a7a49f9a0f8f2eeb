/*
 * Defines the built-in index pipelines and hands them to the inherited registration logic through
 * pipelinesToRegister. The constructor builds four pipelines once: 'default' with a single Solr
 * stage, and 'signals_ingest', which formats, maps and then indexes signals. 'aggr_default' and
 * 'aggr_rollup' each only index through the signals Solr stage. No standalone stage configs are
 * registered, because stageConfigsToRegister is empty.
 */
package com.ixsadex.apollo.pipeline.index;

import com.google.inject.Inject;
import com.ixsadex.apollo.pipeline.Pipeline;
import com.ixsadex.apollo.pipeline.StageConfig;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.FieldMappingConfig;
import com.ixsadex.apollo.pipeline.index.config.transform.SignalFormatterConfig;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shaded.org.codehaus.jackson.map.ObjectMapper;

/**
 * The three stage configs are public static constants, so every pipeline that lists one shares the
 * same instance. The field-mapping list puts the specific params.* rules ahead of a catch-all
 * regex rule. In that rule, params\.(.*) captures the name after 'params.', and the lookbehind
 * (?<!_.{1,2})$ rejects names that already end in an underscore plus one or two characters. So
 * params.color maps to params.color_s, while params.color_s or params.count_i does not match.
 * params.query has a COPY to query_s listed ahead of a MOVE to query_t.
 */
@AutoBindSingleton
public class DefaultIndexPipelineRegistrar extends AbstractIndexPipelineRegistrar {

    // default Solr stage for signals
    public static final SolrIndexStageConfig SIGNALS_SOLR_STAGE =
            new SolrIndexStageConfig("solr-signals",
                                      true,
                                      null,
                                      null,
                                      true);

    // map signal fields to more meaningful attribute names for searching
    public static final FieldMappingConfig SIGNALS_INGEST_FIELD_MAPPING_STAGE =
            new FieldMappingConfig("mapping-signals",
                                   Arrays.asList(
                                           new FieldMappingConfig.FieldMappingRule("type", "type_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("flag", "flag_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           // flag may also arrive as a param
                                           new FieldMappingConfig.FieldMappingRule("params.flag", "flag_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("timestamp", "timestamp_tdt",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.count", "count_i",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.weight", "weight_d",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.query", "query_s",
                                                                                   FieldMappingConfig.Operation.COPY),
                                           new FieldMappingConfig.FieldMappingRule("params.query", "query_t",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.docId", "doc_id_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.userId", "user_id_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.sessionId", "session_id_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           new FieldMappingConfig.FieldMappingRule("params.filterQueries", "filters_s",
                                                                                   FieldMappingConfig.Operation.MOVE),
                                           // generic "move params.* to params.*_s"
                                           new FieldMappingConfig.FieldMappingRule("/params\\.(.*)(?<!_.{1,2})$/", // reg_ex
                                                                                   "params.$1_s",                  // capture groups
                                                                                   FieldMappingConfig.Operation.MOVE)
                                   ),
                                   null);

    // formats incoming signals
    public static final SignalFormatterConfig SIGNALS_INGEST_FORMATTER_STAGE =
            new SignalFormatterConfig("ingest-signals",   // id
                                      true,                       // extractTimestamp
                                      null,                       // date format
                                      "general",                  // analyzer type
                                      "en-US");                   // analyzer locale

    /**
     * These four are built once in the constructor, and every pipelinesToRegister call returns the
     * same instances.
     */
    private final Pipeline signalsIngestPipeline;
    private final Pipeline aggrDefaultPipeline;
    private final Pipeline aggrRollupPipeline;
    private final Pipeline defaultPipeline;

    @Inject
    public DefaultIndexPipelineRegistrar(IndexPipelineStore pipelineStore,
                                         IndexStageConfigStore stageStore,
                                         ObjectMapper mapper)
    {
        // The index-specific stores are passed up as the generic PipelineStore and
        // StageConfigStore types.
        super(pipelineStore, stageStore, mapper);

        // The 'default' pipeline's single Solr stage config comes from the inherited
        // unsafeNewDefaultStageConfig for SolrIndexStageConfig, not from SIGNALS_SOLR_STAGE.
        defaultPipeline =
            new Pipeline("default",
                          Arrays.asList(unsafeNewDefaultStageConfig(SolrIndexStageConfig.class)));

        // Stages are listed as the signal formatter, then the field mapping, then Solr indexing
        // through 'solr-signals'.
        signalsIngestPipeline =
            new Pipeline("signals_ingest",
                         Arrays.asList(SIGNALS_INGEST_FORMATTER_STAGE,
                                       SIGNALS_INGEST_FIELD_MAPPING_STAGE,
                                       SIGNALS_SOLR_STAGE));

        // Both aggregation pipelines consist only of the shared SIGNALS_SOLR_STAGE and differ only
        // by pipeline id.
        aggrDefaultPipeline =
            new Pipeline("aggr_default",
                          Arrays.asList(SIGNALS_SOLR_STAGE));

        aggrRollupPipeline =
            new Pipeline("aggr_rollup",
                          Arrays.asList(SIGNALS_SOLR_STAGE));
    }

    /**
     * Returns an empty list, so this registrar contributes no stage configs of its own, only the
     * pipelines below.
     */
    @Override
    protected List<? extends StageConfig> stageConfigsToRegister() {
        return Collections.emptyList();
    }

    @Override
    protected List<Pipeline> pipelinesToRegister() {
        // Returns a fixed-size list of the four prebuilt pipelines; Arrays.asList rejects add and
        // remove.
        return Arrays.asList(defaultPipeline,
                             aggrDefaultPipeline,
                             aggrRollupPipeline,
                             signalsIngestPipeline);
    }

}
