/*
 * Records HTTP requests and their responses as Solr documents in the audit_logs collection, and
 * turns that recording on or off from live configuration. init registers a listener on each audit
 * option and then calls apply. apply runs under a ZooKeeper lock and, when auditing is enabled,
 * creates the collection if it is absent and schedules the periodic deletion of old entries. The
 * enabled state it sets is what enabled() reports to callers. Those callers pass each request
 * context to log, which builds a document with convertToDoc and hands it to the buffering Solr
 * client for the collection.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.audit.Audit;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.solr.client.models.SolrDynamicField;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.core.HttpRequestContext;
import com.sun.jersey.api.core.HttpResponseContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.core.header.OutBoundHeaders;
import com.sun.jersey.spi.container.ContainerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;

import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrInputDocument;

import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class AuditComponent {

    private static final Logger LOG = LoggerFactory.getLogger(AuditComponent.class);

    public static final String COLLECTION_NAME = "audit_logs";

    /**
     * Header name and value the rest of the application can use to mark a request as internal, so
     * it can be told apart from external traffic.
     */
    public static final String AUDIT_HEADER = "fusion-audit-origin";
    public static final String AUDIT_HEADER_INTERNAL = "internal";

    public static final String CLEAN_TASK_NAME = "audit-log-clean-up";

    public static final String HOST = "host_s";
    public static final String PORT = "port_s";

    public static final String TIMESTAMP = "timestamp_dt";
    public static final String TIME = "time_l";

    public static final String REQUEST_METHOD = "request.method_s";
    public static final String REQUEST_PATH = "request.path_s";
    public static final String REQUEST_URI = "request.uri_s";
    public static final String REQUEST_PARAM_PREFIX = "request.query_param.";
    public static final String REQUEST_HEADER_PREFIX = "request.header.";
    public static final String REQUEST_MEDIA_TYPE = "request.media.type_s";
    public static final String REQUEST_ENTITY = "request.entity_bi";

    public static final String RESPONSE_STATUS = "response.status_i";
    public static final String RESPONSE_ENTITY_TYPE = "response.entity.type_s";
    public static final String RESPONSE_MEDIA_TYPE = "response.media.type_s";
    public static final String RESPONSE_HEADER_PREFIX = "response.header.";
    public static final String RESPONSE_ENTITY = "response.entity_bi";

    /**
     * ZooKeeper path of the lock taken by apply, so that only one process at a time reconfigures
     * audit logging.
     */
    private static final String LOCK_ZNODE = "/locks/" + AuditComponent.class.getSimpleName();

    private final SearchClusterComponent searchClusterComponent;
    private final CollectionComponent collectionComponent;
    private final ConfigurationComponent configurationComponent;
    private final CollectionManager collectionManager;
    private final SearchClusterStore searchClusterStore;
    private final CuratorComponent curatorComponent;
    private final ObjectMapper mapper;
    private final ScheduledRunnableComponent scheduler;

    /**
     * Outcome of the last apply, read by enabled(); it starts false and stays unchanged when apply
     * returns early.
     */
    private AtomicBoolean state = new AtomicBoolean(false);

    @Inject
    public AuditComponent(SearchClusterComponent searchClusterComponent,
                          CollectionComponent collectionComponent,
                          CollectionManager collectionManager,
                          ConfigurationComponent configurationComponent,
                          CuratorComponent curatorComponent,
                          ScheduledRunnableComponent scheduler,
                          ObjectMapper mapper,
                          SearchClusterStore searchClusterStore) {
        this.searchClusterComponent = searchClusterComponent;
        this.collectionComponent = collectionComponent;
        this.configurationComponent = configurationComponent;
        this.collectionManager = collectionManager;
        this.searchClusterStore = searchClusterStore;
        this.curatorComponent = curatorComponent;
        this.mapper = mapper;
        this.scheduler = scheduler;
    }

    /**
     * Registers one listener per audit option, so a change to any of them re-runs apply, and then
     * applies the current settings once. A listener logs any failure of apply and swallows it, so
     * a bad setting cannot break the configuration source that fired the event.
     */
    @WhenReady
    public void init(CollectionComponent collectionComponent,  SearchClusterComponent.DefaultSolrClient defaultSolrClient) throws Exception, RESTError {

        String[] configOptions = new String[]{
            "com.ixsadex.apollo.auditlog.enabled", "com.ixsadex.apollo.auditlog.internal.enabled",
            "com.ixsadex.apollo.auditlog.clean_up.enabled", "com.ixsadex.apollo.auditlog.clean_up.keep_for",
            "com.ixsadex.apollo.auditlog.clean_up.schedule"};

        for (String configOption : configOptions) {
            configurationComponent.setCallback(configOption, new ConfigurationListener() {
                @Override
                public void configurationChanged(ConfigurationEvent event) {
                    try {
                        logConfigurationEvent(event);
                        apply();
                    } catch (Exception | RESTError e) {
                        LOG.warn("Got exception when applying configuration for sending audit logs to Solr", e);
                    }
                }
            });
        }
        apply();
    }

    private void logConfigurationEvent(ConfigurationEvent event) {
        LOG.debug("ConfigurationEvent [ propertyName=" + event.getPropertyName() + ", propertyValue="
            + event.getPropertyValue() + ", isBeforeUpdate=" + event.isBeforeUpdate()
            + ", type=" + event.getType() + ", source" + event.getSource());
    }

    /**
     * Reads the audit settings and brings the collection, the clean-up task and the enabled state
     * in line with them. Curator's InterProcessSemaphoreMutex is a non-reentrant lock shared
     * through ZooKeeper; acquire blocks until it is free, and the finally block releases it on
     * every path, including the early returns.
     */
    public void apply() throws Exception, RESTError {
        InterProcessSemaphoreMutex lock = new InterProcessSemaphoreMutex(curatorComponent.get(), LOCK_ZNODE);
        lock.acquire();
        try {
            final boolean enabled = configurationComponent.auditLogEnabled();
            final boolean cleanUp = configurationComponent.auditLogCleanUp();
            final int cleanUpSchedule = configurationComponent.auditLogCleanUpSchedule();
            final String keepFor = configurationComponent.auditLogCleanUpKeepFor();

            String message = ((enabled) ? "Enabling" : "Disabling") + " audit logging in Solr collection";

            if (enabled) {
                message += " [ internal=" + configurationComponent.auditLogInternalEnabled + ", cleanUp=" + cleanUp + ", cleanUpSchedule=" + cleanUpSchedule + ", cleanUpKeepFor=" + keepFor + " ]";
            }

            LOG.info(message);

            if (enabled) {
                // With no "default" search cluster registered there is nowhere to send the logs,
                // so apply returns and leaves the enabled state as it was.
                ItemReadStore.ItemAndVersion<SearchCluster> existingSC = searchClusterStore.getItem("default");
                if (!existingSC.isPresent()) {
                    LOG.warn("Skipping enabling audit logging feature because there's no SearchCluster registered in the system");
                    return;
                }

                String collectionName = COLLECTION_NAME;
                // The cluster name is looked up in the collection-specific subset
                // com.ixsadex.apollo.solr.log.audit_logs and in the shared log default subset,
                // falling back to "default".
                String searchClusterName = ConfigurationComponent.getPropertyFromConfigurations(
                    "clusterName",
                    "default",
                    configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + collectionName),
                    configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log.default"));

                SolrCloudClient solrClient = (SolrCloudClient)searchClusterComponent.getSolrClientForSearchCluster(searchClusterName);

                // The collection is only created and given its schema change when it does not
                // exist yet; an existing collection is used as it is.
                if (!collectionComponent.hasCollection(collectionName)) {
                    int commitWithin = this.configurationComponent.solrCommitWithin;
                    Collection logCollection = new Collection(collectionName, new Date(), searchClusterName, commitWithin, null);
                    logCollection.type = Collection.CollectionType.LOGS;
                    logCollection.solrParams.replicationFactor = ConfigurationComponent.getPropertyFromConfigurations("replicationFactor", 1, configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + collectionName), configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log.default"));
                    // By default there is one shard per live Solr node, so 3 live nodes give 3
                    // shards unless the configuration sets numShards.
                    logCollection.solrParams.numShards = ConfigurationComponent.getPropertyFromConfigurations("numShards", solrClient.getSolrLiveNodesCache().getLiveNodes().size(), configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + collectionName), configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log.default"));
                    try {
                        collectionManager.createCollection(logCollection, false);
                    } catch (RESTError ex) {
                        // A failed create stops apply before the state is set, so enabled() keeps
                        // its previous value.
                        LOG.warn("Skipping enabling audit logging feature - got exception creating Solr collection", ex);
                        return;
                    }

                    // allow storing binary data for request/response entities
                    if (!solrClient.getSchemaAPI().getDynamicFieldsAsMap(collectionName).containsKey("*_bi")) {
                        // A schema change only takes effect once the collection is reloaded, which
                        // is why reloadCollection follows.
                        solrClient.getSchemaAPI().addDynamicField(collectionName,
                            new SolrDynamicField("*_bi",
                                "binary", false, true, true));
                        solrClient.reloadCollection(collectionName);
                    }
                }

                // The clean-up task is cancelled by name before it is scheduled again, so each
                // apply starts the task with the current interval and turning clean-up off leaves
                // no task running.
                scheduler.cancelTask(CLEAN_TASK_NAME, false);
                if (cleanUp) {
                    scheduler.scheduleAtFixedRate(CLEAN_TASK_NAME, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SolrClient server = searchClusterComponent.getSolrServer(COLLECTION_NAME);
                                LOG.info("Deleting audit logs older than " + configurationComponent.auditLogCleanUpKeepFor());
                                // The range query uses Solr date math to select entries whose
                                // timestamp_dt is older than now minus the keep-for period; a
                                // keep-for of "7DAYS" gives timestamp_dt:[* TO NOW-7DAYS]. The
                                // keep-for value is read again on each run, not captured at
                                // scheduling time.
                                server.deleteByQuery("timestamp_dt:[* TO NOW-" + configurationComponent.auditLogCleanUpKeepFor() + "]", 0);
                                // SolrJ's commit(waitFlush, waitSearcher, softCommit) makes the
                                // deletions visible before the run ends.
                                server.commit(true, true, true);
                            } catch (Exception e) {
                                LOG.warn("Could not delete old audit log messages", e);
                            }
                        }
                    }, cleanUpSchedule, cleanUpSchedule, TimeUnit.SECONDS);
                }

                state.set(true);

            } else {
                state.set(false);
                scheduler.cancelTask(CLEAN_TASK_NAME, false);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * Reports the result of the last apply, not the raw configuration flag. It is false when a run
     * returned early because no cluster was registered or the collection could not be created.
     */
    public boolean enabled() {
        return state.get();
    }

    public boolean internalEnabled() {
        return configurationComponent.auditLogInternalEnabled();
    }

    /**
     * Builds the audit document and queues it on the buffering client with the collection's
     * commitWithin, so the document may reach Solr only at a later batch flush. Indexing errors
     * are logged and swallowed, so auditing never fails the request being audited.
     */
    public void log(HttpContext context, byte[] requestEntity, long reqTimestamp, AbstractResourceMethod method, Audit annotation) {
        int commitWithin = searchClusterComponent.getCommitWithin(COLLECTION_NAME);
        SolrInputDocument doc = convertToDoc(context.getRequest(), context.getResponse(), requestEntity, reqTimestamp, annotation);
        try {
            searchClusterComponent.getBufferingSolrServer(COLLECTION_NAME).add(doc, commitWithin);
        } catch (SolrServerException | IOException e) {
            LOG.warn("Could not index audit log message", e);
        }
    }

    /**
     * Matches each run of characters other than letters, digits, underscore, dot and hyphen.
     */
    private static final Pattern UNSAFE_PATTERN = Pattern.compile("[^\\w\\.\\-\\_]+");

    /**
     * Turns a parameter or header name into a lowercase field-name part: each matched run becomes
     * one underscore, so "Content Type" becomes "content_type" and "X-Request-Id" becomes
     * "x-request-id".
     */
    private static String safe(String key) {
        return UNSAFE_PATTERN.matcher(key).replaceAll("_").toLowerCase();
    }

    /**
     * Copies the request line, query parameters, headers, status and optionally the entities into
     * a new document with a random UUID id. Each value of a multi-valued parameter or header
     * becomes its own field value, under a name made from a prefix, the cleaned-up key and the
     * suffix _ss.
     */
    public SolrInputDocument convertToDoc(HttpRequestContext request, HttpResponseContext response, Object requestEntity, long reqTimestamp, Audit annotation) {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", UUID.randomUUID().toString());
        doc.addField(HOST, configurationComponent.getAppHostname());
        doc.addField(PORT, configurationComponent.getAppPort());
        doc.addField(REQUEST_METHOD, request.getMethod());
        doc.addField(REQUEST_PATH, request.getPath());
        MultivaluedMap<String, String> queryParams = request.getQueryParameters();
        for (Map.Entry<String, List<String>> entry : queryParams.entrySet()) {
            for (String value : entry.getValue()) {
                doc.addField(REQUEST_PARAM_PREFIX + safe(entry.getKey()) + "_ss", value);
            }
        }
        doc.addField(REQUEST_URI, request.getRequestUri().toString());
        MultivaluedMap<String, String> reqHeaders = request.getRequestHeaders();
        for (Map.Entry<String, List<String>> entry : reqHeaders.entrySet()) {
            for (String value : entry.getValue()) {
                doc.addField(REQUEST_HEADER_PREFIX + safe(entry.getKey()) + "_ss", value);
            }
        }
        if (request.getMediaType() != null) {
            doc.addField(REQUEST_MEDIA_TYPE, request.getMediaType().toString());
        }

        // The timestamp is the time the document is built, and the elapsed time is measured from
        // the caller's request timestamp. For example, reqTimestamp 1000 and a current time of
        // 1250 give time_l = 250 ms.
        long respTimestamp = System.currentTimeMillis();

        doc.addField(TIMESTAMP, new Date(respTimestamp));
        doc.addField(TIME, respTimestamp - reqTimestamp);

        // The raw request bytes are stored only when the endpoint's Audit annotation asks for the
        // input entity.
        if (requestEntity != null && annotation.inputEntity()) {
            doc.addField(REQUEST_ENTITY, requestEntity);
        }

        doc.addField(RESPONSE_STATUS, response.getStatus());
        if (response.getEntityType() != null) {
            doc.addField(RESPONSE_ENTITY_TYPE, response.getEntityType().toString());
        }

        // Response header values are Objects and are stored as they are, without being turned into
        // strings.
        MultivaluedMap<String, Object> respHeaders = response.getHttpHeaders();
        for (Map.Entry<String, List<Object>> entry : respHeaders.entrySet()) {
            for (Object value : entry.getValue()) {
                doc.addField(RESPONSE_HEADER_PREFIX + safe(entry.getKey()) + "_ss", value);
            }
        }

        // The response entity is kept only when the annotation asks for it. It is serialized with
        // the same Jersey message body writer machinery used for the real response, which is
        // reached through the ContainerResponse cast.
        if (response.getEntity() != null && annotation.outputEntity()) {
            try {
                ContainerResponse resp = (ContainerResponse)response;
                // Picks the media type Jersey would choose for this entity class, generic type and
                // annotations, given the request's Accept types; it may be null, in which case no
                // media type field is added.
                MediaType responseMediaType = resp.getMessageBodyWorkers().getMessageBodyWriterMediaType(resp.getEntity().getClass(), resp.getEntityType(), resp.getAnnotations(), request.getAcceptableMediaTypes());
                if (responseMediaType != null) {
                    doc.addField(RESPONSE_MEDIA_TYPE, responseMediaType.toString());
                }

                MessageBodyWriter writer = resp.getMessageBodyWorkers().getMessageBodyWriter(resp.getEntity().getClass(), resp.getEntityType(), resp.getAnnotations(), responseMediaType);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Serializes into an in-memory buffer with fresh outbound headers, so the real
                // response's headers are untouched.
                writer.writeTo(resp.getEntity(), resp.getEntity().getClass(), resp.getEntityType(), resp.getAnnotations(), responseMediaType, new OutBoundHeaders(), bos);
                byte[] data = bos.toByteArray();
                doc.addField(RESPONSE_ENTITY, data);
            } catch (IOException e) {
                // When serialization fails, the document is still returned, just without the
                // response entity.
                LOG.info("Could not serialize output entity: " + e.getMessage());
            }
        }
        return doc;
    }
}
