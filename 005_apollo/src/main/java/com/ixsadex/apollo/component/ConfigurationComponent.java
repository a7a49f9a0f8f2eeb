/*
 * Holds the application's settings: each field marked @Configuration gets an injected value or
 * keeps its coded default, and most getters look the key up live through DynamicPropertyFactory on
 * every call, with that field as the fallback. Collection names are built by appending
 * configurable suffixes to a base name. Component versions are found once, by a classpath scan in
 * the constructor, and cached. Writes are passed to the ZooKeeper component, and key listeners are
 * registered on the shared configuration instance. A nested executor times HTTP requests in the
 * metric registry, and a static helper reads a key from the first of several configurations that
 * holds it.
 */
package com.ixsadex.apollo.component;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.VersionMarker;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.solr.client.SearchAPI;
import com.netflix.config.AggregatedConfiguration;
import com.netflix.config.ConfigurationManager;
import com.netflix.config.DynamicBooleanProperty;
import com.netflix.config.DynamicIntProperty;
import com.netflix.config.DynamicLongProperty;
import com.netflix.config.DynamicPropertyFactory;
import com.netflix.config.DynamicStringProperty;
import com.netflix.governator.annotations.Configuration;
import com.netflix.governator.lifecycle.ClasspathScanner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;

import shaded.org.apache.http.HttpClientConnection;
import shaded.org.apache.http.HttpException;
import shaded.org.apache.http.HttpRequest;
import shaded.org.apache.http.HttpResponse;
import shaded.org.apache.http.RequestLine;
import shaded.org.apache.http.client.methods.HttpRequestWrapper;
import shaded.org.apache.http.protocol.HttpContext;
import shaded.org.apache.http.protocol.HttpRequestExecutor;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Bound as a singleton, so the classpath scan in the constructor runs once per injector and every
 * caller shares the same componentVersions map.
 */
@Singleton
public class ConfigurationComponent
{
    private static final Logger LOG =  LoggerFactory.getLogger(ConfigurationComponent.class);

    public static final int DEFAULT_APP_PORT = 8080;

    /**
     * A regex that matches one comma or one semicolon. With trimming and empty-dropping in
     * defaultSplitter, "a, b;;c" splits to "a", " b", "", "c", is trimmed to "a", "b", "", "c",
     * and ends as [a, b, c].
     */
    protected static final String DEFAULT_DELIMITER = "[,;]";
    private final ZooKeeperConfigurationComponent zkComponent;
    protected final MetricRegistry metricRegistry;
    private final Map<String, String> componentVersions;
    /**
     * Protected and not final, and read only through getSplitter(), so a subclass can replace
     * either the field or the getter to change how split() works.
     */
    protected Splitter defaultSplitter = Splitter.onPattern(DEFAULT_DELIMITER).omitEmptyStrings().trimResults();

    public static final String APP_VERSION = "app.version";

    @Configuration(APP_VERSION)
    String appVersion;
    public static final String GIT_COMMIT = "git.commit";

    @Configuration(GIT_COMMIT)
    String gitCommit;
    public static final String BUILD_NUMBER = "build.number";

    @Configuration(BUILD_NUMBER)
    String buildNumber;

    /**
     * Memoized, so the local address lookup runs only on the first get() and its result, or
     * "localhost" after a failed lookup, is reused from then on.
     */
    @Configuration("com.ixsadex.apollo.app.hostname")
    Supplier<String> appHostname = Suppliers.memoize(new Supplier<String>() {
        @Override
        public String get() {
            try {
                return InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                LOG.warn("Could not determine hostname; assuming localhost: " + e.getMessage());
                return "localhost";
            }
        }
    });

    @Configuration("com.ixsadex.apollo.app.port")
    int appPort = DEFAULT_APP_PORT;

    public static final String SOLR_ZK_CONNECT = "com.ixsadex.apollo.solr.zk.connect";
    @Configuration(SOLR_ZK_CONNECT)
    public String solrZkConnect;

    public static final String SOLR_ZK_CLIENT_TIMEOUT = "com.ixsadex.apollo.solr.zk.client.timeout";
    @Configuration(SOLR_ZK_CLIENT_TIMEOUT)
    public int solrZKClientTimeout = 30000;

    public static final String SOLR_ZK_CONNECT_TIMEOUT = "com.ixsadex.apollo.solr.zk.connect.timeout";
    @Configuration(SOLR_ZK_CONNECT_TIMEOUT)
    public int solrZkConnectTimeout = 60000;

    public static final String SOLR_BUFFER_SIZE = "com.ixsadex.apollo.solr.buffer.size";
    @Configuration(SOLR_BUFFER_SIZE)
    public int solrBufferSize = 100;

    public static final String SOLR_BUFFER_FLUSH_INTERVAL = "com.ixsadex.apollo.solr.buffer.flushInterval";
    @Configuration(SOLR_BUFFER_FLUSH_INTERVAL)
    public int solrBufferFlushInterval = 1000;

    public static final String SOLR_COMMIT_WITHIN = "com.ixsadex.apollo.solr.commitWithin";
    @Configuration(SOLR_COMMIT_WITHIN)
    public int solrCommitWithin = 10000;

    public static final String SOLR_BUFFER_CONCURRENCY = "com.ixsadex.apollo.solr.buffer.concurrency";
    @Configuration(SOLR_BUFFER_CONCURRENCY)
    public int solrBufferConcurrency = 10;

    public static final String DEFAULT_SOLR_SIGNAL_SUFFIX = "_signals";

    @Configuration("com.ixsadex.apollo.solr.signal.suffix")
    String solrSignalSuffix = DEFAULT_SOLR_SIGNAL_SUFFIX;


    public static final String DEFAULT_SOLR_SIGNAL_AGGR_SUFFIX = "_aggr";

    @Configuration("com.ixsadex.apollo.solr.signal.aggr.suffix")
    String solrSignalAggrSuffix = DEFAULT_SOLR_SIGNAL_AGGR_SUFFIX;


    public static final String DEFAULT_SEARCH_LOGS_COLLECTION_SUFFIX = "_logs";

    @Configuration("com.ixsadex.apollo.solr.searchlogs.suffix")
    String searchLogsSuffix = DEFAULT_SEARCH_LOGS_COLLECTION_SUFFIX;


    public String getSearchLogsCollectionName(String collection) {
        // With the default suffix, "shop" becomes "shop_logs".
        return collection + searchLogsSuffix;
    }

    public static final String searchLogsClusterNameKeyPrefix = "com.ixsadex.apollo.solr.searchlogs.";
    @Configuration("com.ixsadex.apollo.solr.searchlogs.default.clusterName")
    String searchLogsDefaultSearchClusterName = "default";


    public String getSearchLogsClusterName(String collectionId) {
        // Per-collection key, e.g. "com.ixsadex.apollo.solr.searchlogs.shop.clusterName". When
        // it is unset, the injected default cluster name is used.
        return getString(searchLogsClusterNameKeyPrefix + collectionId + ".clusterName", searchLogsDefaultSearchClusterName);
    }

    public static final String APOLLO_LOG = "com.ixsadex.apollo.log.enabled";

    @Configuration("com.ixsadex.apollo.log.enabled")
    boolean logEnabled = true;

    /**
     * Like the other boolean, int and String getters below, this reads the key again on each call,
     * so a change to the dynamic property shows up at once. The injected field is used only when
     * the key is unset.
     */
    public boolean loggingEnabled() {
        return getBoolean(APOLLO_LOG, logEnabled);
    }

    public static final String APOLLO_LOG_LEVEL = "com.ixsadex.apollo.log.level";

    @Configuration("com.ixsadex.apollo.log.level")
    String logLevel = "INFO";

    public String logLevel() {
        return getString(APOLLO_LOG_LEVEL, logLevel);
    }

    public static final String AUDIT_LOG = "com.ixsadex.apollo.auditlog.enabled";

    @Configuration("com.ixsadex.apollo.auditlog.enabled")
    boolean auditLogEnabled = true;

    public boolean auditLogEnabled() {
        return getBoolean(AUDIT_LOG, auditLogEnabled);
    }

    public static final String AUDIT_LOG_INTERNAL = "com.ixsadex.apollo.auditlog.internal.enabled";

    @Configuration("com.ixsadex.apollo.auditlog.internal.enabled")
    boolean auditLogInternalEnabled = false;

    public boolean auditLogInternalEnabled() {
        return getBoolean(AUDIT_LOG_INTERNAL, auditLogInternalEnabled);
    }


    public static final String AUDIT_LOG_CLEAN_UP = "com.ixsadex.apollo.auditlog.clean_up.enabled";

    @Configuration("com.ixsadex.apollo.auditlog.clean_up.enabled")
    boolean auditLogCleanUp = true;

    public boolean auditLogCleanUp() {
        return getBoolean(AUDIT_LOG_CLEAN_UP, auditLogCleanUp);
    }


    public static final String AUDIT_LOG_CLEAN_UP_KEEP_FOR = "com.ixsadex.apollo.auditlog.clean_up.keep_for";

    @Configuration("com.ixsadex.apollo.auditlog.clean_up.keep_for")
    String auditLogCleanUpKeepFor = "7DAYS";

    /**
     * Returned as text and not parsed here, so a value such as "7DAYS" is read by the caller.
     */
    public String auditLogCleanUpKeepFor() {
        return getString(AUDIT_LOG_CLEAN_UP_KEEP_FOR, auditLogCleanUpKeepFor);
    }

    public static final String AUDIT_LOG_CLEAN_UP_SCHEDULE = "com.ixsadex.apollo.auditlog.clean_up.schedule";

    @Configuration("com.ixsadex.apollo.auditlog.clean_up.schedule")
    int auditLogCleanUpSchedule = 86400;

    public int auditLogCleanUpSchedule() {
        return getInt(AUDIT_LOG_CLEAN_UP_SCHEDULE, auditLogCleanUpSchedule);
    }

    public static final String USAGE_MONITOR = "usageMonitor";

    @Configuration(USAGE_MONITOR)
    boolean usageMonitorEnabled = false;

    public boolean usageMonitorEnabled() {
        return getBoolean(USAGE_MONITOR, usageMonitorEnabled);
    }

    public static final String USAGE_MONITOR_TEST_MODE = "usageMonitor.testMode";

    @Configuration(USAGE_MONITOR_TEST_MODE)
    boolean usageMonitorTestMode = false;

    public boolean usageMonitorTestMode() {
        return getBoolean(USAGE_MONITOR_TEST_MODE, usageMonitorTestMode);
    }

    public static final String METRICS_INDEXING_ENABLED = "com.ixsadex.apollo.metrics.enabled";

    @Configuration(METRICS_INDEXING_ENABLED)
    boolean metricsIndexingEnabled = true;

    public boolean metricsIndexingEnabled() {
        return getBoolean(METRICS_INDEXING_ENABLED, metricsIndexingEnabled);
    }

    @Inject
    public ConfigurationComponent(ZooKeeperConfigurationComponent zkFactory, MetricRegistry metricRegistry) {
        // loadComponentVersions reads the global configuration instance, so that instance must be
        // installed before this singleton is built. If it is not, the map stays empty for good.
        this.zkComponent = zkFactory;
        this.metricRegistry = metricRegistry;
        this.componentVersions = loadComponentVersions();
    }

    /**
     * Maps the value of each VersionMarker or ServiceName annotation to the Implementation-Version
     * in that class's package manifest. If a class carries both annotations, VersionMarker wins.
     * When two classes share a value, whichever the loop meets last is kept.
     */
    private Map<String, String> loadComponentVersions() {
        Map<String, String> map = new HashMap<>();
        if (getConfiguration() != null) {
            // The listed packages are copied into a mutable HashSet because "com.ixsadex" is added
            // next. The empty-list default on its own could not take the add.
            Set<String> packagesToScan = toSetOfStrings(getConfiguration().getList("com.ixsadex.base.packages", Collections.emptyList()));
            packagesToScan.add("com.ixsadex"); //make sure we scan our classes.
            ClasspathScanner scanner = new ClasspathScanner(packagesToScan, Arrays.asList(VersionMarker.class, ServiceName.class));
            Set<Class<?>> classes = scanner.getClasses();
            for (Class<?> aClass : classes) {
                // This is null when the package manifest has no Implementation-Version, and that
                // null is stored in the map as it is.
                String version = aClass.getPackage().getImplementationVersion();
                if (aClass.isAnnotationPresent(VersionMarker.class)) {
                    map.put(aClass.getAnnotation(VersionMarker.class).value(), version);
                } else if (aClass.isAnnotationPresent(ServiceName.class)) {
                    map.put(aClass.getAnnotation(ServiceName.class).value(), version);
                }
            }
        }
        return map;
    }

    private Set<String> toSetOfStrings(Collection list) {
        return new HashSet<String>(list);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Map<String, String> getComponentVersions() {
        // The map built at construction is returned itself and not a copy, so a change made by one
        // caller is seen by all.
        return componentVersions;
    }

    public String getGitCommit() {
        return gitCommit;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getAppHostname() {
        // The first call here triggers the memoized address lookup.
        return appHostname.get();
    }

    public int getAppPort() {
        return appPort;
    }

    public String getSolrSignalCollection(String collection) {
        // "shop" becomes "shop_signals" with the default suffix.
        return collection + solrSignalSuffix;
    }

    public String getSolrSignalAggrCollection(String collection) {
        // Both "shop" and "shop_signals" map to "shop_signals_aggr", so a base name and its signal
        // collection share one aggregation collection.
        if (collection.endsWith(solrSignalSuffix)) {
            return collection + solrSignalAggrSuffix;
        } else {
            return collection + solrSignalSuffix + solrSignalAggrSuffix;
        }
    }

    public SearchCluster getDefaultSearchCluster() {
        // A new SearchCluster is built on each call from the injected fields, not from live
        // lookups, so a runtime change to these keys does not reach it. What the two true flags
        // mean is set by SearchCluster's constructor.
        return new SearchCluster("default", solrZkConnect, solrZKClientTimeout, solrZkConnectTimeout, true,
                solrBufferFlushInterval, solrBufferSize, solrBufferConcurrency, true);
    }

    public String getString(String key, String defaultValue) {
        // The property returns the key's current value, or defaultValue while the key is unset.
        DynamicStringProperty property = DynamicPropertyFactory.getInstance().getStringProperty(key, defaultValue);
        return property.get();
    }

    public int getInt(String key, int defaultValue) {
        DynamicIntProperty property = DynamicPropertyFactory.getInstance().getIntProperty(key, defaultValue);
        return property.get();
    }

    public long getLong(String key, int defaultValue) {
        // The int default is widened to long, so a default above Integer.MAX_VALUE cannot be
        // passed.
        DynamicLongProperty property = DynamicPropertyFactory.getInstance().getLongProperty(key, defaultValue);
        return property.get();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        DynamicBooleanProperty property = DynamicPropertyFactory.getInstance().getBooleanProperty(key, defaultValue);
        return property.get();
    }

    public void setOverrideProperty(final String key, Object value) {
        // Only hands the value to the ZooKeeper component. When getters see it depends on that
        // component.
        zkComponent.setProperty(key, value);
    }

    /**
     * Each call adds one more wrapping listener and none is ever removed, so calling this twice
     * for one key runs the listener twice per change. This requires the configuration instance to
     * be an AbstractConfiguration, or the cast throws ClassCastException.
     */
    public void setCallback(final String key, final ConfigurationListener listener) {
        ((AbstractConfiguration) getConfiguration()).addConfigurationListener(new ConfigurationListener() {
            @Override
            public void configurationChanged(ConfigurationEvent event) {
                // Commons Configuration sends each change twice, once before and once after the
                // update. Keeping only the after-update event means the listener reads the new
                // value. A null key never matches.
                if (!event.isBeforeUpdate() && key != null && key.equals(event.getPropertyName())) {
                    listener.configurationChanged(event);
                }
            }
        });
    }

    public AggregatedConfiguration getConfiguration() {
        // Throws ClassCastException if the installed configuration instance is not an
        // AggregatedConfiguration.
        return (AggregatedConfiguration) ConfigurationManager.getConfigInstance();
    }

    protected Splitter getSplitter() {
        return defaultSplitter;
    }

    public List<String> split(String values) {
        // A null input gives an empty list. The result is a new mutable ArrayList, such as [a, b,
        // c] for "a;b, c".
        return Lists.newArrayList(getSplitter().split(Strings.nullToEmpty(values)));
    }

    /**
     * Capture timing information for HTTP queries.
     */
    private class InstrumentedRequestExecutor extends HttpRequestExecutor {

        /**
         * Separate from the outer class's registry field. Timers go into whichever registry the
         * creator passes in.
         */
        private final MetricRegistry metricRegistry;

        private InstrumentedRequestExecutor(MetricRegistry metricRegistry) {
            this.metricRegistry = metricRegistry;
        }

        @Override
        public HttpResponse execute(HttpRequest request, HttpClientConnection conn, HttpContext context) throws IOException, HttpException {
            // The timer is taken before the try. If the URI is rejected while the name is built,
            // the exception leaves before the request is sent or timed. After that, the finally
            // block stops the timer even when execute throws.
            Timer.Context timerContext = getTimer(request).time();
            try {
                return super.execute(request, conn, context);
            } finally {
                timerContext.stop();
            }
        }

        private Timer getTimer(HttpRequest httpRequest) {
            // timer(name) returns the timer already registered under that name, or registers a new
            // one, so all requests with the same name share one timer.
            return metricRegistry.timer(getName(httpRequest));
        }

        private String getName(HttpRequest httpRequest) {
            RequestLine requestLine;
            // For a wrapped request, the URI comes from the original request, while the HTTP
            // method is still read from the wrapper's own request line.
            if (httpRequest instanceof HttpRequestWrapper) {
                requestLine = ((HttpRequestWrapper) httpRequest).getOriginal().getRequestLine();
            } else {
                requestLine = httpRequest.getRequestLine();
            }
            // URI.create throws IllegalArgumentException on a malformed request URI.
            final URI uri = URI.create(requestLine.getUri());
            return SearchAPI.getName(uri, httpRequest.getRequestLine().getMethod());
        }

    }

    /**
     * Get property from first configuration in configs that has this key set
     * @param key       Property key
     * @param defValue  default value if none of configurations has key set
     * @param configs   Optional array of configurations
     * @return object value
     */
    public static <T> T getPropertyFromConfigurations(String key, T defValue, @Nullable org.apache.commons.configuration.Configuration... configs) {
        // An explicit null array, or a key that no configuration holds, returns defValue
        // unchanged.
        if (configs != null) {
            for (org.apache.commons.configuration.Configuration configuration : configs) {
                // The first configuration holding a non-null value wins, so the order of configs
                // sets the precedence. Values are read as text, so an Integer default makes the
                // value an Integer.
                Object o = configuration.getProperty(key);
                if (o != null) {
                    // With an Integer default, a stored "12" returns 12, and non-numeric text
                    // throws NumberFormatException. For any other default type the raw object is
                    // cast without a check, so a wrong type only fails where the caller uses it.
                    return (T) (defValue instanceof Integer ? Integer.valueOf(o.toString()) : o);
                }
            }
        }
        return defValue;
    }

}
