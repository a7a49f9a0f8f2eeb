/*
 * Installs or removes a Log4j2 appender on the root logger that turns each accepted log event into
 * a Solr document and sends it to a "logs" collection. init registers listeners on the enabled and
 * level settings, then calls apply once with the current values, and each listener call also goes
 * through apply. apply holds a Curator (ZooKeeper) mutex while it removes any appender named
 * "apollo". When logging is enabled, it then checks for a "default" search cluster, creates the
 * log collection if missing and attaches a new SolrAppender. The appender marks the current thread
 * in the Log4j thread context so that events logged while sending are dropped.
 */
package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Collection;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.solr.client.SolrCloudClient;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.curator.framework.recipes.locks.InterProcessSemaphoreMutex;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.spi.StandardLevel;
import org.apache.solr.common.SolrInputDocument;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Apollo's SolrLoggingComponent is responsible for configuring the Log4J2 to write exceptions to a Solr collection.
 */
@AutoBindSingleton
@Singleton
public class SolrLoggingComponent {

    private static final Logger LOG = LoggerFactory.getLogger(SolrLoggingComponent.class);

    /**
     * Name under which the appender is registered on the root logger; apply looks it up by this
     * name to remove the previous appender before adding a new one.
     */
    private static final String APPENDER_NAME = "apollo";

    /**
     * Used for the collection created by apply, the buffering server the appender writes through,
     * and the commitWithin lookup on every append.
     */
    public static final String COLLECTION_NAME = "logs";

    /**
     * Every process whose Curator client points at the same ZooKeeper namespace locks this same
     * znode, so their apply calls run one at a time.
     */
    private static final String LOCK_ZNODE = "/locks/" + SolrLoggingComponent.class.getSimpleName();

    private final SearchClusterComponent searchClusterComponent;
    private final CollectionComponent collectionComponent;

    private final ConfigurationComponent configurationComponent;
    private final CollectionManager collectionManager;
    private final SearchClusterStore searchClusterStore;
    private final CuratorComponent curatorComponent;

    @Inject
    public SolrLoggingComponent(SearchClusterComponent searchClusterComponent,
                                CollectionComponent collectionComponent,
                                CollectionManager collectionManager,
                                ConfigurationComponent configurationComponent,
                                CuratorComponent curatorComponent,
                                SearchClusterStore searchClusterStore) {

        this.searchClusterComponent = searchClusterComponent;
        this.collectionComponent = collectionComponent;
        this.configurationComponent = configurationComponent;
        this.collectionManager = collectionManager;
        this.searchClusterStore = searchClusterStore;
        this.curatorComponent = curatorComponent;
    }

    /**
     * Listener exceptions are caught and logged as warnings, but an exception from the final apply
     * call here propagates out of init.
     */
    @WhenReady
    public void init(CollectionComponent collectionComponent,
                     SearchClusterComponent.DefaultSolrClient defaultSolrClient) throws Exception, RESTError {

        // enable or disable the appender when the setting changes
        configurationComponent.setCallback("com.ixsadex.apollo.log.enabled", new ConfigurationListener() {
            @Override
            public void configurationChanged(ConfigurationEvent event) {
                try {
                    logConfigurationEvent(event);
                    // Boolean.parseBoolean yields true only for "true" in any case, so any other
                    // value disables logging; a null value throws NullPointerException, which the
                    // catch below logs.
                    apply(Boolean.parseBoolean(event.getPropertyValue().toString()), configurationComponent.logLevel());
                } catch (Exception | RESTError e) {
                    LOG.warn("Got exception when applying configuration for sending application logs to Solr", e);
                }

            }
        });

        // change the log level
        configurationComponent.setCallback("com.ixsadex.apollo.log.level", new ConfigurationListener() {
            @Override
            public void configurationChanged(ConfigurationEvent event) {
                logConfigurationEvent(event);
                try {
                    // The new level is paired with the currently stored enabled flag, so changing
                    // the level while enabled replaces the appender with one filtering at the new
                    // level.
                    apply(configurationComponent.loggingEnabled(), event.getPropertyValue().toString());
                } catch (Exception | RESTError e) {
                    LOG.warn("Got exception when applying configuration for sending application logs to Solr", e);
                }
            }
        });

        apply(configurationComponent.loggingEnabled(), configurationComponent.logLevel());
    }

    private void logConfigurationEvent(ConfigurationEvent event) {
        LOG.debug("ConfigurationEvent [ propertyName=" + event.getPropertyName() + ", propertyValue=" + event.getPropertyValue()
                + ", isBeforeUpdate=" + event.isBeforeUpdate()
                + ", type=" + event.getType()
                + ", source" + event.getSource());
    }

    /**
     * Always removes the existing appender first, so enabled=false just detaches it and
     * enabled=true swaps in a fresh one. The Curator client must already be started for the lock
     * to be acquired.
     */
    public void apply(boolean enabled, String logLevel) throws Exception, RESTError {

        // A new mutex object is made per call; the finally block releases it on every exit path,
        // including the early returns below.
        InterProcessSemaphoreMutex lock = new InterProcessSemaphoreMutex(curatorComponent.get(), LOCK_ZNODE);
        lock.acquire();
        try {

            LOG.info((enabled ? "Enabling" : "Disabling") + " logging application exceptions in Solr collection");

            org.apache.logging.log4j.Logger logger = LogManager.getRootLogger();
            org.apache.logging.log4j.core.Logger coreLogger = (org.apache.logging.log4j.core.Logger)logger;
            Appender appender = coreLogger.getAppenders().get(APPENDER_NAME);
            if (appender != null) {
                coreLogger.removeAppender(appender);
            }
            if (enabled) {
                // make sure there's a default cluster, otherwise don't enable
                ItemReadStore.ItemAndVersion<SearchCluster> existingSC = searchClusterStore.getItem("default");
                // Without a "default" cluster this returns with the old appender already removed,
                // so logging to Solr ends up off.
                if(!existingSC.isPresent()) {
                    LOG.warn("Skipping enabling logging feature because there's no SearchCluster registered in the system");
                    return;
                }

                // determine which collection and search cluster
                String collectionName = COLLECTION_NAME;
                Configuration searchClusterConfig = configurationComponent.getConfiguration();
                searchClusterConfig = searchClusterConfig.subset("com.ixsadex.apollo.solr.log." + collectionName);
                Configuration defaultLoggingConfig = configurationComponent.getConfiguration();
                defaultLoggingConfig = defaultLoggingConfig.subset("com.ixsadex.apollo.solr.log.default");
                // The cluster name is looked up under "clusterName" in the logs-specific subset
                // and the default subset, with "default" as the fallback value.
                String searchClusterName = ConfigurationComponent.getPropertyFromConfigurations("clusterName",
                        "default", searchClusterConfig, defaultLoggingConfig);
                // The cast to SolrCloudClient gives access to the live nodes cache used to size
                // numShards.
                SolrCloudClient solrClient = (SolrCloudClient)searchClusterComponent.getSolrClientForSearchCluster(searchClusterName);

                // make sure our log collection exists before we start trying to send data to it
                if (!collectionComponent.hasCollection(collectionName)) {

                    // create the log collection
                    int commitWithin = configurationComponent.solrCommitWithin;
                    Collection logCollection = new Collection(collectionName, new Date(), searchClusterName, commitWithin, null);
                    logCollection.type = Collection.CollectionType.LOGS;
                    // Unlike the other lookups, this one consults the subset keyed by cluster name
                    // rather than by collection name; the fallback is 1.
                    logCollection.solrParams.replicationFactor = ConfigurationComponent.getPropertyFromConfigurations("replicationFactor", 1,
                            configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + searchClusterName),
                            configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + "default"));
                    // The fallback is the number of live Solr nodes, e.g. three live nodes give
                    // three shards unless a numShards setting is found.
                    logCollection.solrParams.numShards =
                            ConfigurationComponent.getPropertyFromConfigurations("numShards", solrClient.getSolrLiveNodesCache().getLiveNodes().size(),
                                    configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + collectionName),
                                    configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." +  searchClusterName),
                                    configurationComponent.getConfiguration().subset("com.ixsadex.apollo.solr.log." + "default"));

                    try {
                        // If creation fails with RESTError, the method returns without attaching
                        // an appender; other exceptions propagate to the caller after the lock is
                        // released.
                        collectionManager.createCollection(logCollection, false);
                    } catch (RESTError e) {
                        LOG.warn("Skipping enabling logging feature - got exception creating Solr collection", e);
                        return;
                    }
                }

                // logLevel becomes the threshold of the appender's filter; the buffering server is
                // obtained for the logs collection.
                SolrAppender newAppender = new SolrAppender(searchClusterComponent.getBufferingSolrServer(COLLECTION_NAME), APPENDER_NAME, logLevel);
                // Started before it is attached so that it is ready when the first event reaches
                // it.
                newAppender.start();
                coreLogger.addAppender(newAppender);
            }
        } finally {
            lock.release();
        }
    }

    /**
     * A single key shared by every SolrAppender; it is stored in the Log4j thread context of
     * whichever thread is appending.
     */
    private static final String IN_APPEND_KEY = SolrAppender.class.getName()+".inAppend";

    // Log4j2 appender that sends log events to Solr
    public class SolrAppender extends AbstractAppender {

        private final BufferingSolrServer bufferingSolrServer;
        private final LogEventConverter eventConverter;

        public SolrAppender(BufferingSolrServer bufferingSolrServer, String name, String logLevel) {
            // Level.forName returns the existing level for a known name, or creates a custom level
            // at INFO's value for an unknown one. The threshold filter then accepts events at or
            // above that level: with "WARN", WARN and ERROR pass and INFO is denied.
            super(name, ThresholdFilter.createFilter(Level.forName(logLevel, StandardLevel.INFO.intLevel()), Filter.Result.ACCEPT, Filter.Result.DENY), null, false);
            this.bufferingSolrServer = bufferingSolrServer;
            eventConverter = new LogEventConverter();
        }

        public void append(LogEvent event) {

            // check the MDC to see if we're within an append call already
            Map<String, String> mdc = event.getContextMap();
            // The event's context map is the thread context captured when the event was made, so
            // events logged on this thread during a send carry the key and are dropped here.
            if (mdc != null && mdc.get(IN_APPEND_KEY) != null)
                return;

            // don't let append get re-entered for this thread
            ThreadContext.put(IN_APPEND_KEY, "true");

            // now send the event to Solr
            try {
                // commitWithin is looked up for every event, so a change to it applies to the next
                // append without rebuilding the appender.
                int commitWithin = searchClusterComponent.getCommitWithin(COLLECTION_NAME);
                SolrInputDocument doc = eventConverter.convertToDoc(event);
                bufferingSolrServer.add(doc, commitWithin);
            } catch (Exception e) {
                // Failures go to standard error and are not rethrown to the code that logged the
                // event.
                e.printStackTrace();
            } finally {
                // Removed in finally; a leftover key would make every later event on this thread
                // be dropped.
                ThreadContext.remove(IN_APPEND_KEY);
            }

        }

        /**
         * An inner class of the inner appender, so it can read the outer component's host and port
         * settings.
         */
        public class LogEventConverter {

            // turns a log event into a Solr document
            public SolrInputDocument convertToDoc(LogEvent event) {
                SolrInputDocument doc = new SolrInputDocument();

                // A random id makes every event its own document, even when two events have
                // identical content.
                doc.addField("id", UUID.randomUUID().toString());
                doc.addField("host_s", configurationComponent.getAppHostname());
                doc.addField("port_s", configurationComponent.getAppPort());
                doc.addField("level_s", event.getLevel().name());
                doc.addField("message_t", event.getMessage().getFormattedMessage());
                doc.addField("thread_t", event.getThreadName());
                // The event's own timestamp is used, not the time of sending, so buffering delays
                // do not shift it.
                doc.addField("timestamp_dt", new Date(event.getTimeMillis()));

                // Source location can be absent; in that case the class, file, method and line
                // fields are omitted.
                if(event.getSource() != null) {
                    doc.addField("class_t", event.getSource().getClassName());
                    doc.addField("file_t", event.getSource().getFileName());
                    doc.addField("method_t", event.getSource().getMethodName());
                    doc.addField("line_i", event.getSource().getLineNumber());
                }

                // getFullStackTrace includes the nested causes, not just the top exception.
                if(event.getThrown() != null) {
                    // full stack trace
                    doc.addField("stacktrace_t", ExceptionUtils.getFullStackTrace(event.getThrown()));
                }

                // mix in the MDC
                Map<String, String> mdc = event.getContextMap();
                if (mdc != null) {
                    // add every MDC entry as a text field
                    for (Map.Entry<String, String> entry : mdc.entrySet()) {
                        // Each key is wrapped into a field name, e.g. key "user" becomes
                        // ctx_user_t; the re-entry key never shows up here because such events
                        // return early in append.
                        doc.addField("ctx_" + entry.getKey() + "_t", entry.getValue());
                    }
                }

                return doc;
            }
        }
    } // end SolrAppender class
}
