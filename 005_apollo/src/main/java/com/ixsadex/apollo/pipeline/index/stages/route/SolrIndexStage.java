/*
 * Writes pipeline documents to Solr for the collection named in the context. process builds
 * request parameters from the stage config and the context's "solrParams". It then either adds the
 * document or runs its commands in order (add, delete, delete_query, commit), reporting each
 * outcome through the callback. add converts the document to a SolrInputDocument, optionally
 * validates it against the schema, and sends it with the collection's commitWithin. getSolrServer
 * picks the buffering client when async is on; async defaults to the config's buffer flag and the
 * context "async" property overrides it.
 */
package com.ixsadex.apollo.pipeline.index.stages.route;

import com.google.inject.Inject;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.SearchClusterComponent;
import com.ixsadex.apollo.component.SolrDocumentValidator;
import com.ixsadex.apollo.pipeline.PipelineContext;
import com.ixsadex.apollo.pipeline.StageCallback;
import com.ixsadex.apollo.pipeline.WithSideEffects;
import com.ixsadex.apollo.pipeline.index.PipelineDocumentUtils;
import com.ixsadex.apollo.pipeline.index.SimpleIndexStage;
import com.ixsadex.apollo.pipeline.index.config.route.SolrIndexStageConfig;
import com.ixsadex.apollo.pipeline.schema.validation.ValidationError;
import com.ixsadex.apollo.pipeline.stages.Stage;
import com.ixsadex.apollo.rest.RequestParams;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.params.ModifiableSolrParams;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Simplified SOLR Index Stage
 */
@Stage
public class SolrIndexStage extends SimpleIndexStage<SolrIndexStageConfig> implements WithSideEffects {

    private static final Logger LOG = LoggerFactory.getLogger( SolrIndexStage.class );

    /**
     * Supplies the per-collection Solr clients, both buffering and direct, and the commitWithin
     * value.
     */
    private final SearchClusterComponent searchClusterComponent;
    private final SolrDocumentValidator validator;

    @Inject
    public SolrIndexStage(SearchClusterComponent searchClusterComponent, SolrDocumentValidator validator){
        this.searchClusterComponent = searchClusterComponent;
        this.validator = validator;
    }


    /**
     * Config entries use add, so a repeated key keeps every value; request entries use set,
     * replacing any config value for that key. With config wt=json and request wt=xml, only wt=xml
     * is sent.
     */
    ModifiableSolrParams createSolrParams(List<SolrIndexStageConfig.ParamAndValue> configParams, RequestParams requestParams) {
        ModifiableSolrParams params = new ModifiableSolrParams();
        if(!configParams.isEmpty()) {
            //add the config ones
            for (SolrIndexStageConfig.ParamAndValue paramAndValue : configParams) {
                params.add(paramAndValue.key, paramAndValue.value);
            }
        }


        //now the request params which will override
        if(requestParams != null && !requestParams.isEmpty()) {
            for (Map.Entry<String, List<String>> e : requestParams.entrySet()) {
                // Every value listed for a request key is kept, not just the first.
                params.set(e.getKey(), (String[])e.getValue().toArray(new String[e.getValue().size()]));
            }
        }
        return params;
    }

    @Override
    public PipelineDocument process(PipelineContext context, SolrIndexStageConfig config, PipelineDocument message, StageCallback<PipelineDocument> callback) throws Exception {

        String collection = context.getProperty("collection", String.class);

        // The context value wins whenever the "async" property is present, with the config flag as
        // its default.
        boolean async = config.getBufferDocsForSolr();
        if(context.hasProperty("async")){
            async = context.getProperty("async", config.getBufferDocsForSolr(), Boolean.class);
        }

        // Reports through the callback and also throws, so the failure reaches both the callback
        // and the caller.
        if(collection == null){
            Exception e = new Exception("collection property is required but missing");
            callback.onError(message, this, context, config, e);
            throw e;
        }

        //add the solr params
        RequestParams contextParams = context.getProperty("solrParams", RequestParams.class);
        ModifiableSolrParams params = createSolrParams(config.getParams(), contextParams);

        List<Command> commands = message.getCommands();
        if(commands != null && !commands.isEmpty()){

            //check for add, if no "add" and the doc is valid, then we should do the add here so that it's not missed
            boolean hasAddCommand = false;
            for(Command command : commands){
                String cmdName = command.getName();
                if(cmdName.equals("add")){
                    hasAddCommand = true;
                }
            }
            // When no command is "add", a document that has fields and an id is still indexed
            // before the commands run; commands [commit] on a full document give an add followed
            // by a commit.
            if(!hasAddCommand && !message.getFields().isEmpty() && message.getId() != null){
                add(collection, message, callback, context, config, async, params); //use the doc as is
            }


            //deal with the commands
            for(Command command : commands){
                String cmdName = command.getName();
                // A failing command is reported as an error and rethrown wrapped, so later
                // commands do not run while earlier ones stay applied.
                try {
                    if (cmdName.equals("delete")) {
                        delete(collection, message.getId(), async, params);
                    } else if (cmdName.equals("add")) {
                        add(collection, message, callback, context, config, async, params);
                    } else if (cmdName.equals("delete_query")) {
                        // The query is read from the command's "query" parameter.
                        deleteByQuery(collection, (String) command.getParams().get("query"), async, params);
                    } else if (cmdName.equals("commit")) {
                        commit(collection, async, params);
                    } else {
                        LOG.warn("Unknown command ignored: " + command);
                        callback.report(message, "command."+cmdName+".ignored", this, context, config);
                        // Skips the ok report below for unknown commands.
                        continue;
                    }
                    callback.report(message, "command." + cmdName + ".ok", this, context, config);
                } catch (Throwable t){
                    callback.report(message, "command." + cmdName + ".error", this, context, config);
                    Exception e = new Exception(cmdName + " error", t);
                    throw e;
                }

            }
        }
        else {
            // Without commands, the document is simply added.
            add(collection, message, callback, context, config, async, params);
        }

        return message;
    }

    private void add(String collection, PipelineDocument message, StageCallback<PipelineDocument> callback, PipelineContext context, SolrIndexStageConfig config, Boolean async, ModifiableSolrParams params) throws Exception {
        // A document with no fields sends no request and is reported as skipped.
        if (message.getFields().isEmpty()) {
            callback.report(message, "command.add.skipped.empty", this, context, config);
            return;
        }

        SolrInputDocument solrDoc = PipelineDocumentUtils.convertPipelineDocumentToSolr(message);

        //if the enforceSchema flag is set, report validation errors but still index; otherwise skip documents without an id
        boolean enforceSchema = config.getEnforceSchema();

        if(enforceSchema){
            // Each error gives one report keyed by its field, e.g.
            // "command.add.enforced.schema.title".
            List<ValidationError> errors = validator.validateDocument(collection, solrDoc, config.getDateUtils(), true);
            if(!errors.isEmpty()){
                for(ValidationError e : errors){
                    callback.report(message, "command.add.enforced.schema." + e.field, this, context, config);
                }
            }
        }
        else {
            //make sure there is at least an id
            if(message.getId() == null){
                LOG.warn("Could not index document into Solr server - id field is missing: " + message.toString());
                callback.report(message, "command.add.skipped.missing.id", this, context, config);
                return;
            }
        }

        int commitWithin = searchClusterComponent.getCommitWithin(collection);
        try {
            // Parameters can only be sent through an UpdateRequest; with none, the client's plain
            // add is used.
            if(params != null && !params.getParameterNames().isEmpty()) {
                //we need to use request to use the params
                UpdateRequest req = new UpdateRequest();
                req.setParams(params);
                req.add(solrDoc);
                req.setCommitWithin(commitWithin);
                getSolrServer(collection, async).request(req);
            }
            else{
                getSolrServer(collection, async).add(solrDoc, commitWithin);
            }
            callback.report(message, "command.add.ok", this, context, config);
        } catch (Exception e) {
            // Logged here and rethrown; in the command path process wraps it as an "add error".
            LOG.warn("Could not index document into Solr server", e);
            throw e;
        }
    }

    /**
     * Async selects the collection's buffering client; otherwise the direct client is used.
     */
    private SolrClient getSolrServer(String collection, Boolean async) throws MalformedURLException {
        if(async){
            return searchClusterComponent.getBufferingSolrServer(collection);
        }
        else {
            return searchClusterComponent.getSolrServer(collection);
        }
    }

    /**
     * Deletes the document whose id matches the current message's id.
     */
    private void delete(String collection, String id, Boolean async, ModifiableSolrParams params) throws Exception {
        UpdateRequest req = new UpdateRequest();
        req.setParams(params);
        req.deleteById(id);
        getSolrServer(collection, async).request(req);
    }

    private void deleteByQuery(String collection, String query, Boolean async, ModifiableSolrParams params) throws Exception {
        UpdateRequest req = new UpdateRequest();
        req.setParams(params);
        req.deleteByQuery(query);
        getSolrServer(collection, async).request(req);
    }

    private void commit(String collection, Boolean async, ModifiableSolrParams params) throws Exception {
        UpdateRequest req = new UpdateRequest();
        // The params object is shared by every command in one process call, and setting the commit
        // action writes commit flags into the request's params, so the copy keeps those flags out
        // of later requests.
        req.setParams(new ModifiableSolrParams(params));//duplicate them first
        //force commit
        req.setAction(AbstractUpdateRequest.ACTION.COMMIT, true, true);
        getSolrServer(collection, async).request(req);
    }




    @Override
    public Class<SolrIndexStageConfig> getStageConfigClass() {
        return SolrIndexStageConfig.class;
    }
}
