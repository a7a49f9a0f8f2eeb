package com.ixsadex.apollo.config;

import com.netflix.config.ConcurrentCompositeConfiguration;
import com.netflix.config.ConcurrentMapConfiguration;
import com.netflix.config.ConfigurationManager;
import com.netflix.config.DynamicConfiguration;
import com.netflix.config.FixedDelayPollingScheduler;
import com.netflix.config.sources.URLConfigurationSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;

import org.apache.commons.configuration.EnvironmentConfiguration;
import org.apache.commons.configuration.JNDIConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Builds the layered configuration; configurations added earlier are looked up first, so the add
 * order below is the lookup priority.
 */
public class ApolloConfigurationFactory {

  private static final Logger log = LoggerFactory.getLogger(ApolloConfigurationFactory.class);

  public static final String CLASSPATH_DEFAULT_PROPERTIES = "classpath:defaults";
  public static final String ZK_CONFIG_PLACEHOLDER = "zk.placeholder";
  public static final String ENV_CONFIG_NAME = "environment variables";
  public static final String JNDI_CONFIG_NAME = "JNDI properties";
  public static final String SYS_CONFIG_NAME = "system properties";
  public static final String DEFAULT_GLOBAL_FILENAME_BASE = "config-local";
  public static final String DEFAULT_CONF_DIR = "META-INF/conf";
  public static final String DEFAULT_FILENAME_BASE = "config";
  public static final String HARD_CODED_DEFAULT_CONFIG_NAME = "hard-coded default";
  public static final String PROJECT_NAME = "apollo";

  /**
   * Creates the configuration with the default file names and conf directory.
   *
   * @see ApolloConfigurationFactory#createConfiguration(String, String, String...)
   */
  public ConcurrentCompositeConfiguration createConfiguration() {
    return createConfiguration(DEFAULT_GLOBAL_FILENAME_BASE, DEFAULT_CONF_DIR, DEFAULT_FILENAME_BASE);
  }

  /**
   * Looks for configuration in this order:
   *
   * 1. System & ENV properties
   * 2. JNDI properties
   * 3. Local overrides
   * 4. ZK placeholder
   * 5. Defaults from classpath
   * 6. Hard-coded default
   *
   * Local overrides in the global conf dir (by default /opt/ixsadex/apollo/conf/) take priority over any classpath
   * defaults.
   *
   * config-${deployment.environment}.properties will be loaded first, followed by config.properties. This means if
   * a property is defined in both config-dev.properties and config.properties, the value of config-dev.properties
   * will win.
   */
  public ConcurrentCompositeConfiguration createConfiguration(String globalFilenameBase, String defaultConfDir, String... filenameBases) {
    ConcurrentCompositeConfiguration config = new ConcurrentCompositeConfiguration();
    // Either layer can be turned off by setting the matching system property to true.
    if (!Boolean.getBoolean("archaius.dynamicProperty.disableSystemConfig")) {
      addSystemConfiguration(config);
    }
    if (!Boolean.getBoolean("archaius.dynamicProperty.disableEnvironmentConfig")) {
      addEnvConfiguration(config);
    }

    addJndiConfiguration(config);

    // look up the home from this level so that we check for it in all the contexts we've already loaded
    String home = config.getString("apollo.home", "/opt/ixsadex/apollo");
    // apollo.conf.dir wins over conf.dir, and both fall back to <home>/conf.
    String globalConfDir = config.getString("apollo.conf.dir", config.getString("conf.dir", new File(home,"conf").getPath()));

    addLocalOverrides(config, globalConfDir, globalFilenameBase);

    addZKPlaceholders(config);

    // All classpath defaults share one child, so together they rank below the local overrides and
    // the ZK placeholder.
    ConcurrentCompositeConfiguration compositeConfiguration = new ConcurrentCompositeConfiguration();
    config.addConfiguration(compositeConfiguration, CLASSPATH_DEFAULT_PROPERTIES);
    // Earlier base names take priority over later ones.
    for (String filenameBase : filenameBases) {
      addClasspathDefaults(compositeConfiguration, defaultConfDir, filenameBase);
    }

    // An empty map layer is added last, so hard-coded defaults set on it lose to every other
    // source.
    config.addConfiguration(new ConcurrentMapConfiguration(), HARD_CODED_DEFAULT_CONFIG_NAME);

    return config;
  }

  /**
   * JNDI is optional; a missing context, an empty java:comp/env or a runtime error is logged, and
   * startup goes on without this layer.
   */
  private void addJndiConfiguration(ConcurrentCompositeConfiguration config) {
    try {
      // throws NoInitialContextException if JNDI not configured for this application
      Context c = new InitialContext();
      // Probes java:comp/env first so a missing entry raises a NamingException here instead of an
      // empty layer being added.
      c.lookup("java:comp/env");
      JNDIConfiguration jndiConfiguration = new JNDIConfiguration("java:comp/env");
      config.addConfiguration(jndiConfiguration, JNDI_CONFIG_NAME);
    } catch (NoInitialContextException e) {
      log.debug("JNDI not configured");
    } catch (NamingException e) {
      log.debug("Nothing under comp/env to load from JNDI.");
    } catch (RuntimeException ex) {
      log.warn("Exception while attempting to load properties from JNDI: " + ex.getMessage());
    }
  }

  private void addEnvConfiguration(ConcurrentCompositeConfiguration config) {
    EnvironmentConfiguration envConfig= new EnvironmentConfiguration();
    config.addConfiguration(envConfig, ENV_CONFIG_NAME);
  }

  private void addSystemConfiguration(ConcurrentCompositeConfiguration config) {
    SystemConfiguration sysConfig = new SystemConfiguration();
    config.addConfiguration(sysConfig, SYS_CONFIG_NAME);
  }

  private void addZKPlaceholders(ConcurrentCompositeConfiguration config) {
    // TODO: if we want to pass in ZK URL from env var, system property, etc, that would go here.
    config.addConfiguration(new ConcurrentCompositeConfiguration(), ZK_CONFIG_PLACEHOLDER);
  }

  private void addLocalOverrides(ConcurrentCompositeConfiguration config, String confDir, String filenameBase) {
    // potential local override config in the global conf dir
    ConcurrentCompositeConfiguration localOverrideConfig = buildConfiguration(confDir, filenameBase);
    // The layer is named by the base URL even though the files it holds are config.properties and
    // its environment variant.
    config.addConfiguration(localOverrideConfig, getFileURL(confDir, filenameBase));
  }

  private void addClasspathDefaults(ConcurrentCompositeConfiguration config, String defaultConfDir, String filenameBase) {
    // The base name is looked up at the classpath root and under the conf dir, with the root copy
    // ranking higher.
    config.addConfiguration(loadCascadedProperties(filenameBase), "classpath:" + filenameBase);
    String basePathAndFilename = defaultConfDir + "/" + filenameBase;
    config.addConfiguration(loadCascadedProperties(basePathAndFilename), "classpath:" + basePathAndFilename);
  }

  /**
   * Loads the configuration file "config.properties" from the given directory, as well as the env-specific variant,
   * if applicable (e.g. "config-dev.properties").
   */
  private ConcurrentCompositeConfiguration buildConfiguration(String confDir, String filenameBase) {
    ConcurrentCompositeConfiguration localOverrideConfig = new ConcurrentCompositeConfiguration();

    String environment = ConfigurationManager.getDeploymentContext().getDeploymentEnvironment();

    // The environment file is added first so its values win over the plain file; an empty
    // environment skips it.
    if (environment != null && environment.length() > 0) {
      String envConfigFileName = filenameBase + "-" + environment + ".properties";
      String fileURL = getFileURL(confDir, envConfigFileName);
      tryLoadConfiguration(localOverrideConfig, fileURL);
    }

    String configFileName = getFileURL(confDir, filenameBase + ".properties");
    tryLoadConfiguration(localOverrideConfig, configFileName);

    return localOverrideConfig;
  }

  /**
   * A file that cannot be loaded is skipped and logged, so one missing or broken file never stops
   * the configuration from being built. Loaded files are polled on a fixed delay, so later edits
   * show up without a restart.
   */
  private void tryLoadConfiguration(ConcurrentCompositeConfiguration localOverrideConfig, String configFileURL) {
    try {
      localOverrideConfig.addConfiguration(new DynamicConfiguration(
          new URLConfigurationSource(configFileURL),
          new FixedDelayPollingScheduler()), configFileURL);
      log.info("Loaded configuration file at " + configFileURL);
    } catch (RuntimeException e) {
      // A missing file is logged only at debug level, since most optional files are expected to be
      // absent.
      if (e.getCause() != null && e.getCause() instanceof FileNotFoundException) {
        log.debug("file " + configFileURL + " not found. It won't be used. ");
      } else {
        log.error("Error loading configuration file " + configFileURL + ". Attempting to continue, but this file won't be loaded:", e);
      }
    }
  }

  /**
   * Loads the env-specific variant (if applicable) and then the plain properties files with the given base name
   * from the classpath.
   */
  public ConcurrentCompositeConfiguration loadCascadedProperties(String configNameBase) {
    ConcurrentCompositeConfiguration config = new ConcurrentCompositeConfiguration();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();

    String environment = ConfigurationManager.getDeploymentContext().getDeploymentEnvironment();

    if (environment != null && environment.length() > 0) {
      String envConfigFileName = configNameBase + "-" + environment + ".properties";
      try {
        // The environment argument is not used inside the loader.
        loadConfigurationFromClasspath(loader, config, envConfigFileName, environment);
      } catch (IOException e) {
        log.warn("Exception while attempting to look for configuration files matching '" + envConfigFileName
            + "'. Continuing, but some properties may not be loaded. ", e);
      }
    }

    String configFileName = configNameBase + ".properties";
    try {
      log.debug("Looking for files named " + configFileName);
      loadConfigurationFromClasspath(loader, config, configFileName, null);
    } catch (IOException e) {
      log.warn("Exception while attempting to look for configuration files matching '" + configFileName
          + "'. Continuing, but some properties may not be loaded. ", e);
    }

    return config;
  }

  // There may be multiple resources of a given name on the classpath; each one found is loaded.
  private void loadConfigurationFromClasspath(ClassLoader loader, ConcurrentCompositeConfiguration config, String configFileName, String environment) throws IOException {
    Enumeration<URL> resources = loader.getResources(configFileName);

    if (!resources.hasMoreElements()) {
      log.debug("Didn't find any files named " + configFileName + " on the classpath");
    }
    // Every resource with this name on the classpath is loaded, in the class loader's order, so
    // the earliest one wins.
    while (resources.hasMoreElements()) {
      URL url = resources.nextElement();
      if (url != null) {
        tryLoadConfiguration(config, url.toExternalForm());
      }
    }
  }

  private String getFileURL(String dir, String filename) {
    // A relative dir starting with "." is resolved against the working directory into a file: URL.
    // Any other dir is normalized into a file: URL, for example
    // /opt/x/conf and config.properties give file:/opt/x/conf/config.properties.
    try {
      if (dir.startsWith(".")) {
        return new File(dir, filename).toURI().toURL().toExternalForm();
      } else {
        return Paths.get(dir, filename).normalize().toUri().toURL().toExternalForm();
      }
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("Error while parsing directory " + dir + " and filename " + filename + ":", e);
    }
  }

  public static void main(String[] args) {
    String configFileName = null;
    try {
      configFileName = new File("/tmp", "test").toURI().toURL().toExternalForm();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }
    System.out.println(configFileName);
    DynamicConfiguration dc = new DynamicConfiguration(new URLConfigurationSource(configFileName), new FixedDelayPollingScheduler());
    System.out.println(dc.getString("results"));
  }
}
