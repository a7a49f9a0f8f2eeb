package com.ixsadex.apollo.component;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.CloseableRegistry;
import com.ixsadex.apollo.rest.ObjectMapperJaxRsProvider;
import com.ixsadex.apollo.startup.WhenReady;
import com.ixsadex.apollo.util.ComparableVersion;
import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConfigurationManager;
import com.netflix.config.DynamicPropertyFactory;
import com.netflix.config.DynamicWatchedConfiguration;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.io.Closeable;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.PreDestroy;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang.SerializationException;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.zookeeper.KeeperException;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * This component loads the Apollo configuration from the default configuration files and overrides them
 * with the configuration stored in Zookeeper, if available.
 * It maintains the configuration in sync with the content of the {@literal /conf} znode in Zookeeper.
 */
@AutoBindSingleton
@Singleton
public class ZooKeeperConfigurationComponent implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(ZooKeeperConfigurationComponent.class);

    public static final String ZK_CONFIG_ROOT_PATH         = "zk.config.root";
    public static final String ZK_DEFAULT_CONFIG_ROOT_PATH = "zk.default.config.root";
    public static final String ZK_CONFIG_UPDATE_ALLOWED_KEY = "zk.config.update.allowed";

    protected final Charset charset;
    protected final CuratorComponent curatorComponent;
    protected final ObjectMapperJaxRsProvider mapper;

    int zkConfigurationIndex;

    /**
     * Sources started by this component, kept so close() can shut them all down.
     */
    List<ZooKeeperConfigurationSource> runningSources = new ArrayList<>(2);

    @Inject
    public ZooKeeperConfigurationComponent(CuratorComponent curatorComponent,
                                           ObjectMapperJaxRsProvider mapper) {
        this.charset = Charset.forName("UTF-8");
        this.curatorComponent = curatorComponent;
        this.mapper = mapper;
    }

    /**
     * Initialize the component. Loads the configuration stored in ZooKeeper and adds it to the composite
     * configuration at the index of the "zk.placeholder" configuration, or at index 3 if there is none.
     * Errors while reading from ZooKeeper are logged.
     *
     * @param curator a {@link CuratorComponent} instance (dependency injection)
     * @throws Exception
     */
    @WhenReady
    public void init(CuratorComponent curator) throws Exception {
        ConcurrentCompositeConfiguration defaultConfig = (ConcurrentCompositeConfiguration)ConfigurationManager.getConfigInstance();
        // Position where the ZooKeeper sources go in the composite; getZkConfigurationIndex()
        // returns the same value.
        zkConfigurationIndex = findIndexForZKConfig(defaultConfig);
        try {
            // ZooKeeper read failures are only logged, so startup goes on using file-based
            // configuration alone.
            buildCompositeConfiguration(curator.get(), defaultConfig, zkConfigurationIndex);
        } catch (Exception e) {
            log.error("!! Error while reading configuration from Zookeeper: ", e);
        }
    }

    @Override
    @PreDestroy
    public void close() {
        log.debug("Shutting down ZK configuration sources");
        for (ZooKeeperConfigurationSource runningSource : runningSources) {
            runningSource.close();
        }
    }

    /**
     * This method creates the composite configuration which includes the property files and the sources from Zookeeper.
     * Also performs job to check if Apollo is being upgraded and if the ZooKeeper data must be updated.
     */
    public ConcurrentCompositeConfiguration buildCompositeConfiguration(CuratorFramework curatorFramework,
                                                                        ConcurrentCompositeConfiguration defaultConfig,
                                                                        int index) throws Exception {

        String defconfigRoot = getZKDefaultConfigurationPath();
        DynamicWatchedConfiguration zookeeperDefaultConfig = startZkConfigurationSource(curatorFramework, defconfigRoot);

        // Defaults from ZooKeeper are inserted at the chosen index, so they rank after
        // configurations placed earlier in the composite.
        defaultConfig.addConfigurationAtIndex(
                zookeeperDefaultConfig
                , getZkDefaultConfigName()
                , index
        );

        // Checks if ZooKeeper updates are allowed. It defaults to true
        boolean zkUpgradeAllowed  = defaultConfig.getBoolean(ZK_CONFIG_UPDATE_ALLOWED_KEY, true);
        // An upgrade writes the packaged defaults into the ZooKeeper defaults path; the source
        // started above watches that path, so the new values reach the composite through the
        // watch.
        if (zkUpgradeAllowed) {
            Configuration localDefaults = defaultConfig.getConfiguration("classpath:defaults");

            // Since ZooKeeper is set and upgrade is allowed, check whether we need to update the ZK data
            if (shouldUpgradeZK(zookeeperDefaultConfig, localDefaults)) {
                log.info("Local version is " + (localDefaults == null ? "undefined" : localDefaults.getString("app.version", "undefined")) + ", " +
                         "configuration in ZK is from version " + (zookeeperDefaultConfig == null ? "undefined" : zookeeperDefaultConfig.getString("app.version", "undefined")) + ". " +
                         "Upgrading configuration in ZK");
                updateZK(localDefaults);
            }
        } else {
            log.debug("ZK update bypassed because the " + '\'' + ZK_CONFIG_UPDATE_ALLOWED_KEY + '\'' + " property is set to false");
        }

        String configRoot = getZKConfigurationPath();
        DynamicWatchedConfiguration zookeeperOverrideConfig = startZkConfigurationSource(curatorFramework, configRoot);

        // The override source becomes the container configuration at the same index. It is started
        // after any upgrade, so upgrade writes only touch the defaults path.
        defaultConfig.setContainerConfiguration(
                zookeeperOverrideConfig
                , getZkConfigName()
                , index
        );

        return defaultConfig;
    }

    /**
     * This method updates ZooKeeper by setting all properties of the local configuration
     * under the default configuration path.
     *
     * @param localDefaults configuration to write to ZooKeeper, may be null
     */
    protected void updateZK(@Nullable Configuration localDefaults) {
        if (localDefaults != null) {
            // Every key is written one by one; a failure on one key is logged inside setProperty
            // and the rest are still written.
            Iterator<String> keys = localDefaults.getKeys();
            String path = getZKDefaultConfigurationPath();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = localDefaults.getProperty(key);
                setProperty(path, key, value);
            }
        }
    }

    /**
     * This method decides if the local application has to update the ZK data based on the current property
     * {@literal app.version} found locally and in ZK, comparing both versions.
     * If the local version is bigger than the ZK one, or ZK has no version and the local one is valid,
     * returns true. Otherwise, returns false.
     *
     * @see ComparableVersion
     *
     * @param remoteConfig  configuration read from ZooKeeper
     * @param localConfig   configuration based on the packaged property files
     * @return true if the local version is bigger than the remote one
     */
    protected boolean shouldUpgradeZK(Configuration remoteConfig, Configuration localConfig) {

        // With no packaged defaults there is nothing to upgrade from.
        if (localConfig == null) return false;

        // it should return the 'app.version' property if it exists on the file or null if it doesn't exist
        String localVersion;
        try {
            localVersion = localConfig.getString("app.version", null);
        } catch (IllegalStateException e) {
            log.warn("Caught an exception reading property 'app.version':" + e.toString());
            localVersion = null;
        }
        // it should return the 'app.version' property if it exists on the file or null if it doesn't exist
        String remoteVersion = remoteConfig == null ? null : remoteConfig.getString("app.version", null);

        if (localVersion == null)  {
            log.warn("Could not find property 'app.version' in the local configuration files.");
            return false;
        }

        if (remoteVersion == null) {
            // A missing remote version means the packaged defaults are written only when the local
            // version holds no unresolved "{" or "$" placeholder.
            return isValid(localVersion);
        } else {
            ComparableVersion remote, local;
            try {
                remote = new ComparableVersion(remoteVersion);
            } catch (Exception t) {
                log.error("Value for the 'app.version' property in ZK is not a valid version: " +  remoteVersion, t);
                return false;
            }
            try {
                local = new ComparableVersion(localVersion);
            } catch (Exception t) {
                log.error("Value for the 'app.version' property in the local configuration is not a valid version: " +  localVersion, t);
                return false;
            }

            int comparison = remote.compareTo(local);
            log.info("Remote version = " + remote + ", local version = " + local + ", comparison = " + comparison);
            // Upgrades only when ZooKeeper is strictly older, so equal versions and downgrades
            // never overwrite it.
            return comparison < 0;
        }
    }

    private boolean isValid(String localVersion) {
        return !localVersion.contains("{") && ! localVersion.contains("$");
    }

    private String getZkConfigName() {
        return "zk://"
               + (curatorComponent.get().getNamespace() != null ? curatorComponent.get().getNamespace() : "")
               + getZKConfigurationPath();
    }

    protected String getZkDefaultConfigName() {
        return "zk://"
               + (curatorComponent.get().getNamespace() != null ? curatorComponent.get().getNamespace() : "")
               + getZKDefaultConfigurationPath();
    }

    protected String getZKConfigurationPath() {
        return DynamicPropertyFactory.getInstance().getStringProperty(ZK_CONFIG_ROOT_PATH, "/conf").get();
    }

    protected String getZKDefaultConfigurationPath() {
        return DynamicPropertyFactory.getInstance().getStringProperty(ZK_DEFAULT_CONFIG_ROOT_PATH, "/conf-default").get();
    }

    /**
     * If a Zookeeper connection is available, bootstrap Archaius configuration objects and wire them
     * to the given Zookeeper path.
     * This will not modify any existing "override"-like configurations provided by other components
     * (e.g. the {@link ConfigurationComponent}).
     * This also creates an entry for the Zookeeper config source on Apollo's {@link CloseableRegistry}
     *
     * @see com.ixsadex.apollo.common.CloseableRegistry
     *
     * @param client {@link CuratorFramework} instance to access the Zookeeper service
     * @param configRoot the znode path holding the configuration
     * @return a {@link DynamicWatchedConfiguration} backed by a {@link ZooKeeperConfigurationSource}
     * @throws Exception
     */
    protected DynamicWatchedConfiguration startZkConfigurationSource(CuratorFramework client, String configRoot) throws Exception {

        String zkConfigEnsemble = client.getZookeeperClient().getCurrentConnectionString();
        // A source cannot be built on a client that has not started; the exception stops the whole
        // build, and init() logs it.
        if (!CuratorFrameworkState.STARTED.equals(client.getState())) {
            throw new RuntimeException("ZooKeeper located at " + zkConfigEnsemble + " is not started.");
        }

        ZooKeeperConfigurationSource zookeeperConfigSource = new ZooKeeperConfigurationSource(client, configRoot);
        // Registered before start(), so the registry tracks the source even if starting fails.
        CloseableRegistry.register(zookeeperConfigSource);
        zookeeperConfigSource.start();

        runningSources.add(zookeeperConfigSource);
        return new DynamicWatchedConfiguration(zookeeperConfigSource);
    }

    private static int findIndexForZKConfig(ConcurrentCompositeConfiguration config) {
        // a configuration named "zk.placeholder" marks where the ZK config goes; otherwise index 3 is used
        Configuration c = config.getConfiguration("zk.placeholder");
        int index = config.getIndexOfConfiguration((AbstractConfiguration) c);
        // -1 means no "zk.placeholder" configuration was found.
        if(index == -1)
            index = 3;
        return index;
    }

    /**
     * Deletes a property from ZooKeeper.
     *
     * @param key the property key, relative to the configuration path
     */
    public void deleteProperty(String key) {
        deleteProperty(getZKConfigurationPath(), key);
    }

    public void deleteProperty(String zkRoot, String key) {
        String path = zkRoot + "/" + key;
        try {
            curatorComponent.get().delete().forPath(path);
        } catch (KeeperException.NoNodeException exc) {
            // do nothing. the node doesn't exist anyway
        } catch (Exception e) {
            log.error("error while deleting key '" + key + "' from ZooKeeper: ", e);
        }
    }

    /**
     * Writes a property into ZooKeeper.
     *
     * @param key the property key, relative to the configuration path
     * @param value an instance of the property to attach to the key
     */
    public void setProperty(String key, Object value) {
        setProperty(getZKConfigurationPath(), key, value);
    }

    public void setProperty(String zkRoot, String key, Object value) {
        validateInputs(key, value);
        StringWriter lw = new StringWriter();
        // Each property is written in properties-file syntax, with NUL as the separator between
        // key and value. A NUL cannot appear in the escaped key, so the first NUL marks where the
        // value begins.
        PropertiesConfiguration.PropertiesWriter propertiesWriter = new PropertiesConfiguration.PropertiesWriter(lw
                                                                                                                 , AbstractConfiguration.getDefaultListDelimiter());
        String sep = "\0";
        propertiesWriter.setGlobalSeparator(sep);
        byte[] data;
        try {
            propertiesWriter.writeProperty(key, value, true);
            // Keeps only the escaped value after the separator, e.g. "a\0b" gives "b".
            String sanitizedValue = parseValue(lw.toString(), sep);
            if (sanitizedValue == null) {
                log.error("Unable to convert " + key + " = " + value + " into a ZK-friendly value");
                throw new SerializationException("Could not serialize property '" + key + "' = '" + value + "'");
            }
            data = sanitizedValue.getBytes(charset);
        } catch (Exception e) {
            log.error("Could not serialize item '" + value + "'", e);
            throw new SerializationException("Could not serialize value for key '" + key + "'", e);
        }
        String path = zkRoot + "/" + key;
        try {
            log.info("ZK: Writing " + path +" -> " + new String(data, charset));
            // Create-then-setData handles a missing node and an existing one. Other ZooKeeper
            // errors are logged, not thrown, while serialization errors are thrown.
            curatorComponent.get().create().creatingParentsIfNeeded().forPath(path, data);
        } catch (KeeperException.NodeExistsException exc) {
            try {
                curatorComponent.get().setData().forPath(path, data);
            } catch (Exception e) {
                log.error("error while setting a new value for key '" + key + "' in ZooKeeper: ", e);
            }
        } catch (Exception e) {
            log.error("error while creating property with key '" + key + "' in ZooKeeper: ", e);
        }
    }

    private String parseValue(String property, String separator) {
        if (!property.contains(separator))
            return null;
        return property.substring(property.indexOf(separator) + 1).trim();
    }

    private void validateInputs(String key, Object value) {
        if (key == null)
            throw new NullPointerException("Key must not be null");
        if (value == null)
            throw new NullPointerException("Value must not be null");
    }

    /**
     * Reads a property from ZooKeeper.
     *
     * @param key the property key, relative to the configuration path
     */
    public String getProperty(String key) {
        String path = getZKConfigurationPath() + "/" + key;
        byte[] bytes;
        try {
            bytes = curatorComponent.get().getData().forPath(path);
        } catch (KeeperException.NoNodeException exc) {
            // do nothing. the node doesn't exist anyway
            return null;
        } catch (Exception e) {
            log.error("Could not read bytes from ZooKeeper", e);
            bytes = null;
        }
        // An empty node reads the same as a missing one, and both return null.
        if (bytes == null || bytes.length == 0)
            return null;

        try {
            String item = new String(bytes, charset);
            return item;
        } catch (Exception e) {
            log.error("Could not convert " + key + " into a String", e);
            throw new SerializationException("Error deserializing the value of key '" + key + "' into a String", e);
        }
    }

    public int getZkConfigurationIndex() {
        return zkConfigurationIndex;
    }
}
