package com.ixsadex.apollo.component;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.SearchCluster;
import com.ixsadex.apollo.startup.DependencyManager;
import com.ixsadex.apollo.startup.ExternalDependencyPoller;
import com.ixsadex.apollo.startup.WhenReady;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.util.concurrent.Callable;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * Annotations sit above the class comment, so the comment below is not attached as Javadoc.
 */
@Singleton
@AutoBindSingleton
/**
 *    The DefaultSearchClusterRegistrar is responsible for creating the default search cluster on startup, if it doesn't
 * already exist.  The definition of this search cluster is pulled from the configuration.
 *    There is a SearchClusterWatcher that is run in the ExternalDependencyPoller that is used to watch 
 * the Solr cluster to see if it can be contacted.  When a connection succeeds, it will create a new search cluster entry, 
 * if there isn't an existing one.
 *    When a search cluster was preexisting, the ready is called immediately with the default search cluster
 */
public class DefaultSearchClusterRegistrar{
  private static final Logger log = LoggerFactory.getLogger(DefaultSearchClusterRegistrar.class);
  private final SearchClusterStore searchClusterStore;
  private final ConfigurationComponent configurationComponent;
  private final SearchClusterValidator searchClusterValidator;
  private SearchCluster defaultSearchCluster;
  private final ExternalDependencyPoller poller;
  
  @Inject
  public DefaultSearchClusterRegistrar(SearchClusterStore searchClusterStore,
      ConfigurationComponent configurationComponent, SearchClusterValidator searchClusterValidator,
      ExternalDependencyPoller poller) {
    super();
    this.searchClusterStore = searchClusterStore;
    this.configurationComponent = configurationComponent;
    this.searchClusterValidator = searchClusterValidator;
    this.poller = poller;
  }

  @WhenReady
  public void init(SearchClusterStore searchClusterStore, DependencyManager dependencyManager) {
    log.info("Initializing");
    // The configured cluster is replaced by the stored copy when one exists, so stored settings
    // win over configuration.
    defaultSearchCluster = configurationComponent.getDefaultSearchCluster();

    ItemReadStore.ItemAndVersion<SearchCluster> existingSC = searchClusterStore.getItem(defaultSearchCluster.getId());
    if(!existingSC.isPresent()) {
      log.info("Default search cluster does not yet exist; when Solr comes up, we'll create it: "+defaultSearchCluster);
      // Polls the watcher with a 10 as its second argument until it returns a present Optional;
      // each absent result means try again.
      poller.watch(new SearchClusterWatcher(dependencyManager), 10);
    } else {
      // search cluster does exist; use the stored one and call ready
      log.info("Default search cluster '"+defaultSearchCluster.getId()+"' already exists: "+existingSC.get());
      defaultSearchCluster = existingSC.get();
      // Readiness is signalled right away with the stored cluster, and no watcher is started in
      // this branch.
      dependencyManager.isReady(new DefaultSearchCluster() {
        @Override
        public SearchCluster getDefaultSearchCluster() {
          return defaultSearchCluster;
        }
      });
    }
  }  

  public interface DefaultSearchCluster {
    public SearchCluster getDefaultSearchCluster() ;
  }
  
  /**
   * Inner (non-static) class so it reads the registrar's current defaultSearchCluster, validator
   * and store.
   */
  public class SearchClusterWatcher implements Callable<Optional<?>> {

    final DependencyManager dependencyManager;
    
    public SearchClusterWatcher(DependencyManager dependencyManager) {
      this.dependencyManager = dependencyManager;
    }
        
    @Override
    public Optional<? extends DefaultSearchCluster> call() {
      try {
        // A null result means validation passed; any other string is the error message to log
        // before retrying.
        String res = searchClusterValidator.validate(defaultSearchCluster);
        if(res == null) {
          log.info("Creating default search cluster named '"+defaultSearchCluster.getId()+"' pointing to "+
              defaultSearchCluster.getConnectString()+" ("+defaultSearchCluster.toString()+")");
          // Writes without checking for a concurrent creator; the stored entry is overwritten if
          // one appeared after init.
          searchClusterStore.putItem(defaultSearchCluster.getId(), defaultSearchCluster);
          return Optional.<DefaultSearchCluster>of(new DefaultSearchCluster() {
            @Override
            public SearchCluster getDefaultSearchCluster() {
              return defaultSearchCluster;
            }
          });

        } else {
          log.warn("Could not create default search cluster named '"+defaultSearchCluster.getId()+
              "' pointing to "+defaultSearchCluster.getConnectString()+" ("+
              defaultSearchCluster.toString()+") due to the following validation error: "+res+"\n"
                  + "We will retry.");
          return Optional.absent();
        }
      } catch (ItemStoreException e) {
        log.warn("Could not create the default search cluster", e);
        // retry
        return Optional.absent();
      }
    }
  }
}
