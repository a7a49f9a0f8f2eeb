/*
 * Runs a crawl's fetch, parse-and-transform, emit and delete stages on three fixed thread pools,
 * calling the fetcher, parser, transformers and emitters built from the crawl configuration. init
 * builds the crawldb store and crawl controller and hands both this crawler and the store to the
 * controller. It then builds the stage components and the pools. Callers push batches in through
 * doFetch, doParse, doEmit and doDelete and take finished batches from the blocking queues they
 * pass in or from the returned Future. Each stage's callable records status and errors on the
 * items themselves and updates the shared Counters. The volatile active and stopped flags, a
 * pending-fetch count and a delay queue coordinate pacing, draining and shutdown across threads.
 */
package crawler;

import crawler.common.Component;
import crawler.common.ComponentFactory;
import crawler.common.ComponentInitException;
import crawler.common.Content;
import crawler.common.Counters;
import crawler.common.CrawlItem;
import crawler.common.CrawlItemException;
import crawler.common.CrawlPhase;
import crawler.common.DeleteItem;
import crawler.common.DeleteItemException;
import crawler.common.FetchItem;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfig.View;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.CoverageIgnore;
import crawler.common.config.annotations.Property;
import crawler.common.config.annotations.Property.Type;
import crawler.common.util.Utils;
import crawler.control.CrawlController;
import crawler.control.impl.local.LocalCrawlController;
import crawler.crawldb.Store;
import crawler.emit.Emitter;
import crawler.fetch.Fetcher;
import crawler.parse.Parser;
import crawler.transform.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main component of the crawler.
 */
public final class Crawler implements Component<Crawler> {

  private static final Logger LOG = LoggerFactory.getLogger(Crawler.class);
  
  
  // BEGIN > STATIC CONFIG PROPS
  
  @Property(title="Start Links", type=Type.STRING_ARRAY)
  public static final String START_LINKS_PROP = "startLinks";
  
  /**
   * Of the configuration keys declared here, the code in this class reads only fetchDelayMS,
   * retryEmit and the three thread counts; the rest are only declared as key constants.
   */
  @Property(title="Legal URI schemes", type=Type.STRING_ARRAY, desc="Legal URI schemes; use '*' to allow all schemes", 
      defaultValue="*")
  public static final String LEGAL_URI_SCHEMES_PROP = "legalURISchemes";
  
  @Property(title="Restrict to tree?", type=Type.BOOLEAN, desc="Restrict the crawl to the tree of items "
      + "below startLinks?", defaultValue="true")
  public static final String RESTRICT_TO_TREE_PROP = "restrictToTree";
  
  @Property(title="Allow sub-domains in restrictToTree?", type=Type.BOOLEAN, desc="Permit links from any "
      + "sub-domain of a startLink?", defaultValue="false")
  public static final String RESTRICT_TO_TREE_ALLOW_SUBDOMAINS_PROP = "restrictToTreeAllowSubdomains";
  
  @Property(title="Use paths in restrictToTree?", type=Type.BOOLEAN, desc="Use startLinks' paths as a part "
      + "of restrictToTree link-legality checks when there is a host?", defaultValue="false")
  public static final String RESTRICT_TO_TREE_USE_HOST_AND_PATH_PROP = "restrictToTreeUseHostAndPath";
  
  @Property(title="Ignored host prefixes", type=Type.STRING_ARRAY, desc="Host prefixes to ignore in "
      + "restrictToTree link-legality checks, e.g. 'www.'", defaultValue="__EMPTY__")
  public static final String RESTRICT_TO_TREE_IGNORED_HOST_PREFIXES_PROP = 
      "restrictToTreeIgnoredHostPrefixes";
  

  @Property(title="Included file-extensions", type=Type.STRING_ARRAY, desc="File-extensions for links "
      + "to include", defaultValue="__EMPTY__")
  public static final String INCLUDE_EXTENSIONS_PROP = "includeExtensions";
  
  @Property(title="Excluded file-extensions", type=Type.STRING_ARRAY, desc="File-extensions for links "
      + "to exclude", defaultValue="__EMPTY__")
  public static final String EXCLUDE_EXTENSIONS_PROP = "excludeExtensions";
  
  @Property(title="Inclusive regexes", type=Type.STRING_ARRAY, desc="Regexes for links to include", 
      defaultValue="__EMPTY__")
  public static final String INCLUDE_REGEXES_PROP = "includeRegexes";
  
  @Property(title="Exclusive regexes", type=Type.STRING_ARRAY, desc="Regexes for links to exclude", 
      defaultValue="__EMPTY__")
  public static final String EXCLUDE_REGEXES_PROP = "excludeRegexes";
  
  
  @Property(title="Link-rewriting script", type=Type.SCRIPT, desc="Define "
      + "'function rewriteLink(link) { }', returning a string", defaultValue="__EMPTY__")
  public static final String REWRITE_LINK_SCRIPT_PROP = "rewriteLinkScript";
  
  
  @Property(title="Dedupe on content?", type=Type.BOOLEAN, defaultValue="false")
  public static final String DEDUPE_PROP = "dedupe";
  
  @Property(title="Dedupe field", type=Type.STRING, desc="Field to use in deduplication (items' "
      + "raw-content byte[] will be used by default)", defaultValue="__EMPTY__")
  public static final String DEDUPE_FIELD_PROP = "dedupeField";
  
  @Property(title="Dedupe script", type=Type.SCRIPT, desc="Define "
      + "'function genSignature(content) { }', returning a string", defaultValue="__EMPTY__")
  public static final String DEDUPE_SCRIPT_PROP = "dedupeScript";
  
  @Property(title="Save the dedupe signature-string?", type=Type.BOOLEAN, desc="Save the dedupe "
      + "signature-string to the 'dedupeSignature_s' field in each document?", defaultValue="false")
  public static final String DEDUPE_SAVE_SIGNATURE_PROP = "dedupeSaveSignature";
  
  
  @Property(title="Alias expiration", type=Type.INTEGER, desc="# of crawls after which an alias will expire", 
      defaultValue="1")
  public static final String ALIAS_EXPIRATION_PROP = "aliasExpiration";
  
  
  @Property(title="Enable deletion?", type=Type.BOOLEAN, desc="Delete defunct items from Solr during re-crawls?", 
      defaultValue="true")
  public static final String DELETE_PROP = "delete";
  
  @Property(title="Delete fetch-failures after...?", type=Type.INTEGER, desc="# of fetch failures after "
      + "which an item will be deleted from Solr (-1 means never)", defaultValue="-1")
  public static final String DELETE_ERRORS_AFTER_PROP = "deleteErrorsAfter";
  
  
  /**
   * validateConfig rejects a value of zero or below for this key and for the parse and emit thread
   * counts.
   */
  @Property(title="Fetch threads", type=Type.INTEGER, defaultValue="5")
  public static final String FETCH_THREADS_PROP = "fetchThreads";
  
  @Property(title="Parse threads", type=Type.INTEGER, defaultValue="5")
  public static final String PARSE_THREADS_PROP = "parseThreads";
  
  @Property(title="Emit threads", type=Type.INTEGER, defaultValue="5")
  public static final String EMIT_THREADS_PROP = "emitThreads";
  
  @Property(title="Chunk size", type=Type.INTEGER, desc="Number of items to batch for each round of "
      + "fetching", defaultValue="50")
  public static final String CHUNK_SIZE_PROP = "chunkSize";
  
  /**
   * Any value below 1 disables pacing: no delay queue is created and FetchCallable skips the wait.
   */
  @Property(title="Fetch delay (ms)", type=Type.INTEGER, desc="The minimum time in milliseconds to wait "
      + "in-between fetches", defaultValue="0")
  public static final String FETCH_DELAY_MS_PROP = "fetchDelayMS";
  
  
  @Property(title="Split CSV files?", type=Type.BOOLEAN, defaultValue="true")
  public static final String SPLIT_CSV_PROP = "splitCSV";
  
  @Property(title="CSV format", type=Type.STRING, allowedValues={"default", "excel", "mysql", "rfc"}, 
      defaultValue="default")
  public static final String SPLIT_CSV_FORMAT_PROP = "csvFormat";
  
  @Property(title="CSV with header?", type=Type.BOOLEAN, defaultValue="true")
  public static final String SPLIT_CSV_WITH_HEADER_PROP = "csvWithHeader";
  
  @Property(title="CSV delimiter-character override", type=Type.STRING, defaultValue="__EMPTY__")
  public static final String SPLIT_CSV_DELIMETER_PROP = "csvDelimeterOverride";
  
  @Property(title="CSV comment-character override", type=Type.STRING, defaultValue="__EMPTY__")
  public static final String SPLIT_CSV_COMMENT_PROP = "csvCommentOverride";
  
  @Property(title="CSV character-set override", type=Type.STRING, defaultValue="__EMPTY__")
  public static final String SPLIT_CSV_CHARACTER_SET_PROP = "csvCharacterSetOverride";
  
  
  @Property(title="Split archive files?", type=Type.BOOLEAN, desc="Split .zip, .tar, .tar.gz, .tgz, .jar, "
      + ".bzip, .bzip2, .cpio, and .dump files?", defaultValue="true")
  public static final String SPLIT_ARCHIVES_PROP = "splitArchives";
  
  
  @Property(title="Refresh all items?", type=Type.BOOLEAN, defaultValue="true")
  public static final String REFRESH_ALL_PROP = "refreshAll";
  
  @Property(title="Refresh start links?", type=Type.BOOLEAN, defaultValue="false")
  public static final String REFRESH_START_LINKS_PROP = "refreshStartLinks";
  
  @Property(title="Refresh all errors?", type=Type.BOOLEAN, defaultValue="false")
  public static final String REFRESH_ERRORS_PROP = "refreshErrors";
  
  @Property(title="Time since last refresh (seconds)", type=Type.INTEGER, desc="For a value N in seconds, "
      + "refresh those items whose last-fetched-date is older than N", defaultValue="-1")
  public static final String REFRESH_OLDER_THAN_PROP = "refreshOlderThan";
  
  @Property(title="ID prefixes", type=Type.STRING_ARRAY, desc="Refresh all items whose ID starts with a prefix", 
      defaultValue="__EMPTY__")
  public static final String REFRESH_ID_PREFIXES_PROP = "refreshIDPrefixes";
  
  @Property(title="ID regexes", type=Type.STRING_ARRAY, desc="Refresh all items whose ID matches a regex", 
      defaultValue="__EMPTY__")
  public static final String REFRESH_ID_REGEXES_PROP = "refreshIDRegexes";
  
  
  @Property(title="Refresh script", type=Type.SCRIPT, desc="Define "
      + "'function shouldRefresh(id, depth, lastModified, lastFetched, lastEmitted, error) { }', "
      + "returning a boolean", defaultValue="__EMPTY__")
  public static final String REFRESH_SCRIPT_PROP = "refreshScript";
  
  
  @Property(title="Retry emitting?", type=Type.BOOLEAN, desc="Retry emitting each individual item when "
      + "batch emits fail?", defaultValue="true")
  public static final String RETRY_EMIT_PROP = "retryEmit";
  
  
  @Property(title="Max depth", type=Type.INTEGER, desc="Maximum crawl depth to descend to (-1 means no limit)", 
      defaultValue="-1")
  public static final String DEPTH_PROP = "depth";
  
  @Property(title="Max items", type=Type.INTEGER, desc="Maximum number of items to crawl (-1 means no limit)", 
      defaultValue="-1")
  public static final String MAX_ITEMS_PROP = "maxItems";
  
  
  @Property(title="Reevaluate crawldb on start?", type=Type.BOOLEAN, desc="Reevaluate exisiting crawldb "
      + "entries for legality on startup?", defaultValue="false")
  public static final String REEVALUATE_CRAWLDB_ON_START_PROP = "reevaluateCrawlDBOnStart";
  
  
  @Property(title="Shutdown on finish?", type=Type.BOOLEAN, defaultValue="false")
  public static final String SHUTDOWN_ON_FINISH_PROP = "shutdownOnFinish";
  
  @Property(title="Shutdown on stop?", type=Type.BOOLEAN, defaultValue="false")
  public static final String SHUTDOWN_ON_STOP_PROP = "shutdownOnStop";
  
  @Property(title="Diagnostic mode?", type=Type.BOOLEAN, desc="Log diagnostic info, e.g. excluded links "
      + "and the reason for exclusion?", defaultValue="false")
  public static final String DIAGNOSTIC_MODE_PROP = "diagnosticMode";
  
  
  @Property(title="Max accessible crawldb entries", type=Type.INTEGER, desc="Max number of entries from "
      + "any map in the crawldb to load post-crawl, -1 means unlimited", defaultValue="-1")
  public static final String MAX_ACCESSIBLE_CRAWLDB_ENTRIES_PROP = "maxAccessibleCrawlDBEntries";
  
  
  @Property(title="Enable Security Triming", type=Type.BOOLEAN, defaultValue="false")
  public static final String ENABLE_SECURITY_TRIMMING_PROP = "enable_security_trimming";
  
  
  // END < STATIC CONFIG PROPS
  
  
  
  private CrawlConfig config;
  
  
  /**
   * Stays null until initComponents builds it; shutdown treats a null controller as a failed init
   * and aborts instead of draining.
   */
  private CrawlController controller;
  
  
  
  private Fetcher fetcher;
  
  /**
   * Null when the configuration has no parser key; hasParser, doParse and the creation of the
   * parse pool all depend on this.
   */
  private Parser parser;
 
  /**
   * Built only alongside the parser, and then always non-null (possibly empty), so ParseCallable
   * can call size() on it without a null check.
   */
  private List<Transformer> transformers;
  
  
  private List<Emitter> emitters;
  
  
  private ExecutorService fetchExecutor;
  
  /**
   * Holds the first queue ever passed to doFetch, paired with fetchECS, so later calls with the
   * same queue take the lock-free path. It is volatile so that the unsynchronized comparison in
   * doFetch sees the value written under fetchSetupLock.
   */
  private volatile BlockingQueue<Future<Collection<FetchItem>>> fetchQueue;
  
  private ExecutorCompletionService<Collection<FetchItem>> fetchECS;
  
  /**
   * Guards the first-time pairing of fetchQueue with fetchECS so that two threads making their
   * first call cannot each create a cached service.
   */
  private final Object fetchSetupLock = new Object();
  
  
  private ExecutorService parseExecutor;
  
  /**
   * Cached the same way as fetchQueue: the first queue given to doParse, paired with parseECS.
   */
  private BlockingQueue<Future<Collection<CrawlItem>>> parseQueue;
  
  private ExecutorCompletionService<Collection<CrawlItem>> parseECS;
  
  private final Object parseSetupLock = new Object();
  
  
  private ExecutorService emitExecutor; // used for both emit and delete threads

  /**
   * Cached the same way as fetchQueue: the first queue given to doEmit, paired with emitECS.
   */
  private BlockingQueue<Future<Collection<CrawlItem>>> emitQueue;
  
  private ExecutorCompletionService<Collection<CrawlItem>> emitECS;
  
  private final Object emitSetupLock = new Object();
  
  
  private int fetchDelayMS;
  
  /**
   * Acts as a shared pacing token for all fetch threads. A DelayQueue releases an element only
   * once its delay has expired, and each fetch takes one token and puts back a new one
   * fetchDelayMS ahead. As a result, fetch starts are spaced at least fetchDelayMS apart, even
   * across threads.
   */
  private DelayQueue<DelayedFetch> delayQueue;
  
  
  /**
   * Shared by every stage's callables; fetch, parse, emit and delete all increment named counters
   * on it from their own pool threads.
   */
  private Counters counters;
  
  /**
   * When true, a failed batch emit is retried item by item; when false, one failure fails the
   * whole batch for all remaining emitters.
   */
  private boolean retryEmit;
  
  
  /**
   * Set true in init and cleared exactly once by shutdown. After that, the do* methods refuse work
   * and stopFetching stops waiting.
   */
  private volatile boolean active;
  
  /**
   * While true, FetchCallable marks each not-yet-fetched item as unfetched instead of fetching it.
   * stopFetching sets and then clears it; an aborting shutdown sets it and leaves it set.
   */
  private volatile boolean stopped;
  
  /**
   * Counts fetch batches that are submitted but not finished. doFetch increments it before submit,
   * and FetchCallable decrements it in a finally block; stopFetching waits for it to reach zero.
   */
  private AtomicInteger pendingFetches; 
  
  
  

  /**
   * The flags are set before initComponents because a failed init calls shutdown, which does its
   * cleanup only while active is true.
   */
  @Override
  public void init(View config) throws ComponentInitException {
    this.config = config.getFullConfig();
    this.counters = new Counters(LocalCrawlController.COUNTERS);
    this.active = true;
    this.stopped = false;
    this.pendingFetches = new AtomicInteger(0);
    initComponents();
  }
  
  
  /**
   * Delegates to the configuration; used as the prefix in every log line and pool thread name.
   */
  public String getID() {
    return this.config.getID();
  }
  
  
  public CrawlConfig getConfig() {
    return this.config;
  }
  
  public CrawlController getCrawlController() {
    return this.controller;
  }
  
  public Counters getCounters() {
    return this.counters;
  }
  
  /**
   * True only after initComponents found a parser key and built the parser.
   */
  public boolean hasParser() {
    return null != this.parser;
  }
  
  
  public boolean isActive() {
    return this.active;
  }
  

  /**
   * Builds components in a fixed order: store, controller (wired to this crawler and the store),
   * fetcher and delay queue, optional parser and transformers, emitters, and then the pools. If a
   * ComponentInitException escapes, shutdown runs first. Its null checks let it release whichever
   * components and pools were built before the failure.
   */
  private void initComponents() throws ComponentInitException {
    try {

      LOG.info("*** crawler='{}'; Initializing...", getID());

      // init the crawl-db store
      final CrawlConfig.Key<Store> crawlDBStoreConfigKey = this.config.getCrawlDBStoreConfigKey();
      LOG.info("*** crawler='{}'; Initializing the crawldb store: {}...", getID(), 
          crawlDBStoreConfigKey.getComponentClass().getName());
      // Each component is initialized from a View of the full configuration scoped to its own key,
      // created as an inner-class instance bound to this.config.
      final Store crawlDBStore = ComponentFactory.initComponent(this.config.new View<Store>(crawlDBStoreConfigKey));
      
      // init the crawl-controller
      final CrawlConfig.Key<CrawlController> crawlControllerConfigKey = this.config.getCrawlControllerConfigKey();
      LOG.info("*** crawler='{}'; Initializing the crawl-controller: {}...", getID(), 
          crawlControllerConfigKey.getComponentClass().getName());
      this.controller = ComponentFactory.initComponent(this.config.new View<CrawlController>(crawlControllerConfigKey));
      // The controller must receive both the crawler and the store before anything uses it, which
      // is why this follows its construction directly.
      this.controller.setCrawlerAndStore(this, crawlDBStore);

      // init the fetcher
      final CrawlConfig.Key<Fetcher> fetcherConfigKey = this.config.getFetcherConfigKey();
      LOG.info("*** crawler='{}'; Initializing the fetcher: {}...", getID(), 
          fetcherConfigKey.getComponentClass().getName());
      this.fetcher = ComponentFactory.initComponent(this.config.new View<Fetcher>(fetcherConfigKey));
      this.fetchDelayMS = this.config.getGlobalInteger(FETCH_DELAY_MS_PROP);
      // Example: fetchDelayMS=0 leaves delayQueue null; fetchDelayMS=250 creates the queue and
      // seeds it with one token.
      if (1 <= this.fetchDelayMS) {
        this.delayQueue = new DelayQueue<DelayedFetch>();
        // The seed token has zero delay, so the very first fetch proceeds without waiting and each
        // later fetch waits on the token its predecessor added.
        this.delayQueue.add(new DelayedFetch(0));  
      }
      
      // init the parser and transformers, if any
      final CrawlConfig.Key<Parser> parserConfigKey = this.config.getParserConfigKey();
      // A parser is optional, but transformers need one: configuring transformers without a parser
      // fails init with a ComponentInitException.
      if (null != parserConfigKey) {
        LOG.info("*** crawler='{}'; Initializing the parser: {}...", getID(), 
            parserConfigKey.getComponentClass().getName());
        this.parser = ComponentFactory.initComponent(this.config.new View<Parser>(parserConfigKey));
      
        final List<CrawlConfig.Key<Transformer>> transformerConfigKeys = this.config.getTransformerConfigKeys();
        this.transformers = new ArrayList<Transformer>();
        // A null transformer-key list leaves transformers as an empty list rather than null.
        if (null != transformerConfigKeys)
          for (final CrawlConfig.Key<Transformer> transformerConfigKey : transformerConfigKeys) {
            LOG.info("*** crawler='{}'; Initializing a transformer: {}...", getID(), 
                transformerConfigKey.getComponentClass().getName());
            final Transformer transformer = 
                ComponentFactory.initComponent(this.config.new View<Transformer>(transformerConfigKey));
            this.transformers.add(transformer);
          }
      }
      else if (null != this.config.getTransformerConfigKeys())
        throw new ComponentInitException("Transformers configured without any parser");

      // init the emitters
      final List<CrawlConfig.Key<Emitter>> emitterConfigKeys = this.config.getEmitterConfigKeys();
      
      // getEmitterConfigKeys must not be null here, since size() is called on it directly; an
      // empty list yields no emitters.
      this.emitters = new ArrayList<Emitter>(emitterConfigKeys.size());
      
      for (final CrawlConfig.Key<Emitter> emitterConfigKey : emitterConfigKeys) {
        LOG.info("*** crawler='{}'; Initializing an emitter: {}...", getID(), 
            emitterConfigKey.getComponentClass().getName());
        final Emitter emitter = ComponentFactory.initComponent(this.config.new View<Emitter>(emitterConfigKey));
        this.emitters.add(emitter);
      }
      
      
      this.retryEmit = this.config.getGlobalBoolean(RETRY_EMIT_PROP);
      
      
      // set up the execution-framework for efficiency...
      
      final int nFetchThreads = this.config.getGlobalInteger(FETCH_THREADS_PROP);
      LOG.info("*** crawler='{}'; Creating the fetch thread-pool, size={}...", getID(), nFetchThreads);
      // Names threads "<crawlerID>-fetcher-thread-N" with N counting from 0; for a crawler with ID
      // c1, the first thread is c1-fetcher-thread-0.
      fetchExecutor = Executors.newFixedThreadPool(nFetchThreads, new ThreadFactory() {
        private volatile int threadIDCounter = 0;
        public Thread newThread(final Runnable r) {
          return new Thread(r, getID() + "-fetcher-thread-" + threadIDCounter++);
        }
      });
      
      
      // With no parser, parseExecutor stays null and shutdown skips it.
      if (hasParser()) {
        final int nParseThreads = this.config.getGlobalInteger(PARSE_THREADS_PROP);
        LOG.info("*** crawler='{}'; Creating the parse thread-pool, size={}...", getID(), nParseThreads);
        parseExecutor = Executors.newFixedThreadPool(nParseThreads, new ThreadFactory() {
          private volatile int threadIDCounter = 0;
          public Thread newThread(final Runnable r) {
            return new Thread(r, getID() + "-parser-thread-" + threadIDCounter++);
          }
        });
      }
      
      
      final int nEmitThreads = this.config.getGlobalInteger(EMIT_THREADS_PROP);
      LOG.info("*** crawler='{}'; Creating the emit thread-pool, size={}...", getID(), nEmitThreads);
      // This single pool runs both EmitCallable and DeleteCallable tasks.
      emitExecutor = Executors.newFixedThreadPool(nEmitThreads, new ThreadFactory() {
        private volatile int threadIDCounter = 0;
        public Thread newThread(final Runnable r) {
          return new Thread(r, getID() + "-emitter-thread-" + threadIDCounter++);
        }
      });
      
      
      LOG.info("*** crawler='{}'; Initialization complete", getID());
    }
    // failed to init...
    catch (ComponentInitException e) {
      // Shutting down before rethrowing releases pools and components that were already created;
      // the caller still receives the original exception.
      shutdown();
      throw e;
    }
  }
  
  
  /**
   * Collects every failing key before throwing, so one CrawlConfigException reports all bad thread
   * counts together. The parse-thread count is checked even when no parser is configured.
   */
  @Override
  public void validateConfig(final View testConfig) throws CrawlConfigException { 
    
    final Map<String, String> errors = new HashMap<String, String>();

    if (0 >= testConfig.getGlobalInteger(FETCH_THREADS_PROP)) 
      errors.put(FETCH_THREADS_PROP, FETCH_THREADS_PROP + " must be > 0");
      
    if (0 >= testConfig.getGlobalInteger(PARSE_THREADS_PROP)) 
      errors.put(PARSE_THREADS_PROP, PARSE_THREADS_PROP + " must be > 0");
    
    if (0 >= testConfig.getGlobalInteger(EMIT_THREADS_PROP)) 
      errors.put(EMIT_THREADS_PROP, EMIT_THREADS_PROP + " must be > 0");

    if (!errors.isEmpty())
      throw new CrawlConfigException(errors);
  }
    
  
  // this method will be called by multiple threads
  public void doFetch(final Collection<FetchItem> c, final BlockingQueue<Future<Collection<FetchItem>>> q) {
    // Fails fast once shutdown has cleared active; the batch is neither counted nor submitted.
    if (!isActive())
      throw new RuntimeException("Crawler is shutdown already");
 
    final ExecutorCompletionService<Collection<FetchItem>> e;
    // Completed batches arrive on q as Futures in completion order, not submission order. The
    // cached service is reused for the first queue ever seen. Any other queue gets a fresh
    // ExecutorCompletionService on the same fetch pool each call.
    if (q == this.fetchQueue)
      e = this.fetchECS;
    else {
      synchronized (fetchSetupLock) {
        // Double-checked under the lock: another thread may have cached a queue between the
        // unsynchronized test and acquiring the lock.
        if (null == this.fetchQueue) {
          // fetchECS is written before the volatile fetchQueue, so a thread that sees fetchQueue
          // == q without the lock also sees the matching fetchECS.
          this.fetchECS = new ExecutorCompletionService<Collection<FetchItem>>(this.fetchExecutor, q);
          this.fetchQueue = q;
          e = this.fetchECS;
        }
        else if (q == this.fetchQueue)
          e = this.fetchECS;
        else
          e = new ExecutorCompletionService<Collection<FetchItem>>(this.fetchExecutor, q);
      }
    }
    
    // Counting before submit means the batch is visible to stopFetching before it can run, so its
    // decrement in FetchCallable can never come before the increment.
    this.pendingFetches.incrementAndGet();
    
    e.submit(new FetchCallable(c)); 
  }
  
  
  /**
   * Fetches a batch sequentially on one fetch-pool thread and updates each FetchItem in place with
   * its outcome. It returns the same collection, so the ExecutorCompletionService puts it on the
   * caller's queue.
   */
  private class FetchCallable implements Callable<Collection<FetchItem>> {

    private final Collection<FetchItem> fetchItems;
    
    private FetchCallable(final Collection<FetchItem> fetchItems) {
      this.fetchItems = fetchItems;
    }

    @Override
    public Collection<FetchItem> call() {
       
      // The finally block decrements pendingFetches on every exit, including an unexpected
      // exception, so stopFetching cannot wait forever on a crashed batch.
      try {
      for (final FetchItem fi : this.fetchItems) {
        
        // if this crawler has been stopped, suppress further fetches
        if (stopped) {
          // A stop does not cut the batch short: the remaining items are marked unfetched and the
          // whole collection is still returned.
          fi.setFetched(false);
          continue;
        }
        
        // Stays 0 if the delay wait fails before the clock is read; that 0 is what the failure
        // branch then records.
        long fetchedDate = 0;
        final Content content;
        
        try {
          // Example with fetchDelayMS=500: thread A takes the token at t=0 and adds one expiring
          // at t=500. Thread B, fetching at t=100, waits until t=500 for that token.
          if (fetchDelayMS >= 1)  {
            Utils.dequeue(delayQueue);
            delayQueue.add(new DelayedFetch(fetchDelayMS));
          }
            
          fetchedDate = System.currentTimeMillis();
          
          // Passes the item's previously recorded lastModified and contentSignature along with its
          // ID.
          content = fetcher.fetch(
              fi.getID(), 
              fi.getLastModified(), 
              fi.getContentSignature());
          
          // harmless check to ensure Fetcher adheres to null-contract
          if (null == content)
            throw new IllegalStateException("fetch() returned null");
          
        }
        // app code -> fetch() -> safe
        catch (Exception e) {
          // A failed fetch records the attempt time, replaces links with an empty set and attaches
          // a FETCH-phase error. The item counts as both fetched and failed, and content and
          // lastModified are left untouched.
          fi.setFetchedDate(fetchedDate);
          fi.setLinks(Collections.emptySet());
          fi.setError(new CrawlItemException(
                "This item failed during fetch()", e, CrawlPhase.FETCH));
          
          LOG.info("fetch() failure: {}{}", Utils.NEWLINE, Utils.tab(fi.toString(), 1)); 
           
          counters.inc("fetchedItems");
          counters.inc("failedItems");
          
          continue;
        }
        
        
        // increment fetchedItems -> we know the fetch succeeded on the target
        counters.inc("fetchedItems");
        
        // IMPORTANT to increment before resetting the lastFetched date
        if (0 == fi.getFetchedDate())
          counters.inc("newItems");
        
        
        // IMPORTANT: RE-LOAD THE SUPPLIED ID TO ABSORB ANY CANONICALIZATION PERFORMED BY THE FETCHER
        // e.g. file:///foo would be reloaded with file:/foo
        
        
        // first set the fetchedID
        fi.setFetchedID(content.getID());
        
        // reqTime is measured from fetchedDate, so it includes the fetcher call but not the
        // delay-queue wait.
        if (fi.isAlias()) // alias
          LOG.info("fetch() (alias): [ {} -> {} ] reqTime={}ms", 
              fi.getID(), fi.getFetchedID(), System.currentTimeMillis() - fetchedDate);
        else
          LOG.info("fetch(): [ {} ] reqTime={}ms ", 
              fi.getFetchedID(), System.currentTimeMillis() - fetchedDate);
             
        
        // check for exclusion
        if (content.isDiscarded())
          fi.discard(content.getDiscardMessage(), counters.getCounter("discardedItems"));
        
        
        // set links if any
        if (content.hasLinks())
          fi.setLinks(content.getLinks());
        

        // IMPORTANT: must set the fetchedDate AFTER setting lastModified and contentSignature, etc...
        fi.setContent(content);

        
        // These are taken from the freshly fetched content, replacing the values that were passed
        // into fetch() above.
        fi.setLastModified(content.getLastModified());
        fi.setContentSignature(content.getSignature());
        // Example: if the item was new, getFetchedDate() was 0 above and newItems was counted;
        // only now does it take the time of this fetch.
        fi.setFetchedDate(fetchedDate);
        // now we can clear the error
        fi.clearError();
        
        // These fields are written into the Content itself, which is the object later handed to
        // the emitters by makeContentList.
        content.setString("parent", fi.getParentID());
        content.setLong("fetchedDate", fi.getFetchedDate());
      }
      
      // Returns the same collection it was given, with each item mutated in place.
      return this.fetchItems;
    }
    finally {
      // Runs after the return value is computed, so the count drops only once the whole batch is
      // done.
      pendingFetches.decrementAndGet();
    }
    }
  }
  
  
  // this method will be called by multiple threads
  public void doParse(final Collection<CrawlItem> c, final BlockingQueue<Future<Collection<CrawlItem>>> q) {
    // Also refuses work when no parser is configured, with the same message as for a shut-down
    // crawler.
    if (!isActive() || !hasParser())
      throw new RuntimeException("Crawler is shutdown already");
 
    final ExecutorCompletionService<Collection<CrawlItem>> e;
    if (q == this.parseQueue)
      e = this.parseECS;
    else {
      // Same first-queue caching as in doFetch: the first queue is paired with parseECS, and later
      // different queues get a fresh service on the parse pool.
      synchronized (this.parseSetupLock) {
        if (null == this.parseQueue) {
          this.parseQueue = q;
          this.parseECS = new ExecutorCompletionService<Collection<CrawlItem>>(this.parseExecutor, this.parseQueue);
          e = this.parseECS;
        }
        else if (q == this.parseQueue)
          e = this.parseECS;
        else
          e = new ExecutorCompletionService<Collection<CrawlItem>>(this.parseExecutor, q);
      }
    }
    
    // Parse batches are not counted in pendingFetches, so stopFetching does not wait for them.
    e.submit(new ParseCallable(c));
  }
  
  
  /**
   * Parses and then transforms each item of a batch sequentially on one parse-pool thread,
   * recording errors per item. One item's failure does not stop the others.
   */
  private class ParseCallable implements Callable<Collection<CrawlItem>> {

    private final Collection<CrawlItem> crawlItems;
    
    private ParseCallable(final Collection<CrawlItem> crawlItems) {
      this.crawlItems = crawlItems;
    }

    @Override
    public Collection<CrawlItem> call() {
      
      // An item skips parse and validate when it has no content or its content has no raw bytes.
      for (final CrawlItem ci : this.crawlItems) {
        
        // check parse
        try {
          // if there was no text-data discovered, don't attempt to 
          // parse; also pre-check the args passed to parse
          if (ci.hasContent() && ci.getContent().hasRawContent()) {
            
            // parse content
            parser.parse(ci.getContent());
            
            // validate the result
            ci.getContent().validate();
          }
        }
        // app code -> parse() -> safe
        // app code -> validate() -> unsafe
        catch (Exception e) {
          // A parse or validate failure attaches a PARSE-phase error and drops the item's content,
          // so it is neither transformed nor counted as parsed.
          ci.setError(
              new CrawlItemException("This item failed during parse()", e, CrawlPhase.PARSE));
          
          ci.nullifyContent();
          
          LOG.info("parse() failure: {}{}", Utils.NEWLINE, Utils.tab(ci.toString(), 1));
          counters.inc("failedItems");
          
          continue;
        }
        
        // now it's safe to increment parsedItems as validation passed
        counters.inc("parsedItems");
        
        // nullify the raw-content as we have finished parsing
        ci.getContent().nullifyRawContent();
        
        // now run any transformers across the parsed-content
        if (transformers.size() > 0 && !ci.isDiscarded()) {
          
          // Transformers run in configuration order on the same Content, each seeing the previous
          // one's output.
          for (int i = 0; i < transformers.size(); i++)
            
            try {
              // first, transform the content
              transformers.get(i).transform(ci.getContent());
            }
            catch (Exception e) {
              // The stored index is 0-based while the message is 1-based: a failure at i=1 with
              // three transformers reads "Transformer #2 of 3" and records index 1.
              ci.setError(
                  new CrawlItemException("Transformer #" + (i+1) + " of " + transformers.size() + 
                      ": this item failed during transform()", e, CrawlPhase.TRANSFORM, i));
              
              ci.nullifyContent();
              
              LOG.info("transform() failure: {}{}", Utils.NEWLINE, Utils.tab(ci.toString(), 1));
              counters.inc("failedItems");
              
              break;
              
              // !!! IMPORTANT: note the break above !!! //
              // we don't attempt to run subsequent transformers
            }
            
    
          // we know that the transformations succeeded when dealing with the last transformer 
          // also ensure that we are not dealing with discarded content as then the ci would 
          // contain a null entry which would generate a critical error
          if (!ci.isError())
            counters.inc("transformedItems");
        }
      }
      
      // return for potential future Future<Collection<FetchItem>>
      return this.crawlItems;      
    }
  }
  
  
  // this method will be called by multiple threads
  // note that we use the same set of threads for both emit and delete
  public void doEmit(final Collection<CrawlItem> c, final BlockingQueue<Future<Collection<CrawlItem>>> q) {
    if (!isActive())
      throw new RuntimeException("Crawler is shutdown already");
 
    final ExecutorCompletionService<Collection<CrawlItem>> e;
    if (q == this.emitQueue)
      e = this.emitECS;
    else {
      synchronized (this.emitSetupLock) {
        if (null == this.emitQueue) {
          this.emitQueue = q;
          this.emitECS = new ExecutorCompletionService<Collection<CrawlItem>>(this.emitExecutor, this.emitQueue);
          e = this.emitECS;
        }
        else if (q == this.emitQueue)
          e = this.emitECS;
        else
          e = new ExecutorCompletionService<Collection<CrawlItem>>(this.emitExecutor, q);
      }
    }
    
    e.submit(new EmitCallable(c)); 
  }
  
  
  /**
   * Sends a batch to each emitter in turn on an emit-pool thread. It then clears all content and
   * stamps an emittedDate on the items that survived every emitter.
   */
  private class EmitCallable implements Callable<Collection<CrawlItem>> {

    private final Collection<CrawlItem> crawlItems;
    
    private EmitCallable(final Collection<CrawlItem> crawlItems) {
      this.crawlItems = crawlItems;
    }

    @Override
    public Collection<CrawlItem> call() {
      // Works on a copy so that failed items can be removed from it while the original batch is
      // still returned intact.
      final List<CrawlItem> itemsToEmit = new ArrayList<CrawlItem>(this.crawlItems);
      
      // Each emitter receives only the items that survived the emitters before it; once the copy
      // is empty, later emitters are skipped.
      for (int i = 0; i < emitters.size(); i++)
        if (!itemsToEmit.isEmpty()) { // only proceed if there are items to emit
          final boolean success = doEmit(emitters.get(i), i, emitters.size(), itemsToEmit, retryEmit);
          // Without retry, one batch failure marks every item in error and empties the list, so no
          // later emitter runs and the whole batch counts as failed.
          if (!success && !retryEmit) 
            itemsToEmit.clear(); // bail out, clear out the rest
        }
      
      // update emittedDate
      final long emitDate = System.currentTimeMillis();
      
      // Content is released for every item, whether or not it was emitted.
      for (final CrawlItem ci : this.crawlItems)
        ci.nullifyContent();
      
      for (final CrawlItem ci : itemsToEmit)
        ci.setEmittedDate(emitDate);
      
      
      // update counters
      counters.inc("emittedItems", itemsToEmit.size());
      // Example: 50 items where 3 fail their individual retry gives emittedItems +47 and
      // failedItems +3.
      counters.inc("failedItems", this.crawlItems.size() - itemsToEmit.size());
      
      if (!itemsToEmit.isEmpty())
        LOG.info("emit(): {} item{} emitted successfully", 
            itemsToEmit.size(), itemsToEmit.size() > 1 ? "s" : "");
      
      // return for potential future Future<Collection<FetchItem>>
      return this.crawlItems;
    }
    
    // return true if the caller should continue, false otherwise
    private boolean doEmit(
        final Emitter emitter, final int nthEmitter, final int emitterCount, 
        final Collection<CrawlItem> itemsToEmit, final boolean retry) {
      
      // Returns false when any item failed. With retry, each item is re-sent alone through a
      // nested call with retry=false, so it gets exactly one more try. Items that fail again get
      // an EMIT error from the nested call and are removed from itemsToEmit.
      boolean success = true;
      
      try {
        emitter.emit(makeContentList(itemsToEmit));
      }
      // app code -> emit() -> unknown
      catch (Exception e) {
        // An OutOfMemoryError wrapped as the cause is rethrown rather than being recorded as an
        // item failure.
        if (e.getCause() instanceof OutOfMemoryError) // propagate this
          throw (OutOfMemoryError)e.getCause();
      
        
        if (retry) { // retry one by one...
          
          LOG.info("Emitter #" + (nthEmitter+1) + " of " + emitterCount + ": " +
              "failed batch emit(), retrying each individual item", e);
          
          final Iterator<CrawlItem> itr = itemsToEmit.iterator();
          
          while (itr.hasNext())
            if (!doEmit(emitter, nthEmitter, emitterCount, Collections.singletonList((CrawlItem)itr.next()), false)) {
              itr.remove();
              success = false;
            }
        }
        else {
          // In a nested single-item call, this marks only that one item.
          for (final CrawlItem ci : itemsToEmit) {
            ci.setError(
                new CrawlItemException("Emitter #" + (nthEmitter+1) + " of " + emitterCount +
                  ": this item failed during emit()", e, CrawlPhase.EMIT, nthEmitter));
            
            ci.nullifyContent();
            
            LOG.warn("emit() failure: {}{}", Utils.NEWLINE, Utils.tab(ci.toString(), 1));
          }
          
          success = false;
        }
      }
      
      return success;
    }
    
    /**
     * Builds the emitter input in the same order as the items, one Content per item, reading each
     * item's current content.
     */
    private List<Content> makeContentList(final Collection<CrawlItem> crawlItems) {
      final List<Content> contentList = new ArrayList<Content>(crawlItems.size());
      
      for (final CrawlItem crawlItem : crawlItems)
        contentList.add(crawlItem.getContent());
      
      return contentList;
    }
  }
  
  
  // this method will be called by multiple threads
  // note that we use the same set of threads for both emit and delete
  public Future<Collection<DeleteItem>> doDelete(final Collection<DeleteItem> deletes) {
    // Unlike the other stages, no queue is involved; the caller gets the Future directly, and the
    // task runs on the emit pool.
    if (!isActive())
      throw new RuntimeException("Crawler is shutdown already");
 
    return this.emitExecutor.submit(new DeleteCallable(deletes));
  }
  
  /**
   * Deletes a batch of IDs from every emitter as a single unit: it either fully succeeds or every
   * item shares the same error.
   */
  private class DeleteCallable implements Callable<Collection<DeleteItem>> {

    private final Collection<DeleteItem> deletes;
    
    private DeleteCallable(final Collection<DeleteItem> deletes) {
      this.deletes = deletes;
    }

    @Override
    public Collection<DeleteItem> call() {
    
      DeleteItemException ex = null;
      // Built once and passed unchanged to each emitter.
      final List<String> deleteIDs = makeIDList(deletes);
      
      for (int i = 0; i < emitters.size(); i++)
        try {
          emitters.get(i).delete(deleteIDs);
        }
        // app code -> delete() -> unknown
        catch (Exception e) {
          if (e.getCause() instanceof OutOfMemoryError) // propagate this
            throw (OutOfMemoryError)e.getCause();
          
          // The first failing emitter stops the loop, so later emitters never receive the delete;
          // the recorded index is 0-based.
          ex = new DeleteItemException("Emitter #" + (i+1) + " of " + emitters.size() +
              ": the batch of items containing this item failed during delete()", e, i);
          break;
        }

      // see if it was a total success or total failure?
      final boolean success = null == ex;      
      
      // now go through the items, print out logs and update their status
      for (final DeleteItem di : deletes) {
        // Every item is marked as deleted whether or not the delete succeeded; on failure the
        // shared error is attached afterwards.
        di.markAsDeleted();
        
        if (success)
          LOG.info("delete(): [ {} ]", di.getID());
        else {
          di.setDeleteError(ex);

          LOG.warn("delete() failure: {} {}", Utils.NEWLINE, Utils.tab(di.toString(), 1));
        }
      } 
      
      // update counters and logs on success
      if (success) {
        // deletedItems grows only on full success; a failed batch updates no counter here.
        counters.inc("deletedItems", deletes.size());
        LOG.info("Successfully deleted {} item{}", deletes.size(), deletes.size() > 1 ? "s" : "");
      }

      // return for potential future Future<Collection<FetchItem>>
      return this.deletes;
    }
    
    
    /**
     * Keeps the order of the DeleteItem collection.
     */
    private List<String> makeIDList(final Collection<DeleteItem> deletes) {
      final List<String> deleteIDs = new ArrayList<String>(deletes.size());
      
      for (final DeleteItem di : deletes)
        deleteIDs.add(di.getID());
      
      return deleteIDs;
    }
  }
  
  
  // stop fetching on a best-effort basis, waiting until pending fetches have drained
  public void stopFetching() {
    // Blocks the caller while polling every 100 ms until no fetch batch is pending or the crawler
    // is shut down. Batches already running finish by marking their remaining items unfetched.
    // stopped is then cleared, so later doFetch batches fetch normally.
    this.stopped = true;
    
    while (this.active && 0 != pendingFetches.get())
      Utils.sleep(100);
    
    this.stopped = false;
  }

  
  @Override
  public synchronized void shutdown() {
    
    // A null controller means init failed early, so there is nothing to drain and the shutdown
    // aborts.
    boolean abort = null == getCrawlController();
    
    if (!abort) {
      final CrawlController.Status status = getCrawlController().getStatus().getCrawlControllerStatus();
      
      // READY through STOPPED allow a graceful shutdown, ERROR forces an abort, and any other
      // status throws. This check runs before the active test, so even a repeated call with such a
      // status throws.
      switch (status) {
        case READY :
        case FINISHING :
        case FINISHED :
        case STOPPING :
        case STOPPED : break;
        case ERROR : abort = true; break;
        default : throw new RuntimeException("status=" + status + "; improper shutdown() call, use " +
        		"getCrawlController().shutdown()");
      }
    }
    
    // Because the method is synchronized and active is cleared first, concurrent or repeated calls
    // perform the teardown only once.
    if (this.active) { // prevent re-shutdown
        
      this.active = false;
      
      if (null != this.fetchExecutor) {
        LOG.info("Waiting for the 'fetchExecutor' to terminate...");
        
        // Aborting interrupts running tasks and discards queued ones; stopped makes a fetch batch
        // still in its loop skip its remaining items.
        if (abort) {
          this.stopped = true; // set this flag so any pending fetches are skipped
          this.fetchExecutor.shutdownNow();
        }
        else
          this.fetchExecutor.shutdown();
        
        // Each component is shut down only after Utils.waitForTermination has been called on the
        // pool whose tasks use it.
        Utils.waitForTermination(this.fetchExecutor);
      }
      
      if (null != this.fetcher)
        this.fetcher.shutdown();
      
      // The parse pool is handled after the fetch pool and before the emit pool, following the
      // order in which items move through the stages.
      if (null != this.parseExecutor) {
        LOG.info("Waiting for the 'parseExecutor' to terminate...");
        
        if (abort) 
          this.parseExecutor.shutdownNow();
        else
          this.parseExecutor.shutdown();
        
        Utils.waitForTermination(this.parseExecutor);
      }
      
      if (null != this.parser)
        this.parser.shutdown();
      
      // Transformers are called only from parse tasks, so they are shut down once the parse pool
      // has been handled.
      if (null != this.transformers)
        for (final Transformer transformer : this.transformers)
          transformer.shutdown();
      
      // The emit pool also runs delete tasks, so pending deletes are drained or discarded here
      // too.
      if (null != this.emitExecutor) {
        LOG.info("Waiting for the 'emitExecutor' to terminate...");
        
        if (abort)
          this.emitExecutor.shutdownNow();
        else
          this.emitExecutor.shutdown();
        
        Utils.waitForTermination(this.emitExecutor);
      }
      
      if (null != this.emitters)
        for (final Emitter emitter : this.emitters)
          emitter.shutdown();
    }
  }
  
  
  // helper class, instances of which go into the fetch "delay-queue"
  private static class DelayedFetch implements Delayed {
    /**
     * Absolute expiry time in epoch milliseconds, fixed at construction.
     */
    private long start;
    
    /**
     * A delay of 0 makes the token available at once; this is how the seed token lets the first
     * fetch start without waiting.
     */
    public DelayedFetch(final long delay) {
        this.start = System.currentTimeMillis() + delay;
    }
    
    @Override
    public long getDelay(final TimeUnit unit) {
        // Reports the remaining time, which turns zero or negative once expired; for example,
        // start=1000 at now=1200 gives -200 ms, so the DelayQueue may release it.
        return unit.convert(this.start - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    @CoverageIgnore
    public int compareTo(final Delayed o) {
    	// Orders by expiry so the soonest token is at the head; the cast assumes the queue holds
    	// only DelayedFetch instances.
    	if (this.start < ((DelayedFetch)o).start)
    		return -1;
    	
    	if (this.start > ((DelayedFetch)o).start)
            return 1;
        
        return 0;
    }
  }
}
