package crawler.control.impl.local;

import crawler.Crawler;
import crawler.common.ComponentInitException;
import crawler.common.CrawlStatus;
import crawler.common.LinkChecker;
import crawler.common.LinkRewriter;
import crawler.common.config.CrawlConfig;
import crawler.common.config.CrawlConfigException;
import crawler.common.config.annotations.CoverageIgnore;
import crawler.common.refresh.ChainedRefreshPolicy;
import crawler.common.refresh.RefreshPolicy;
import crawler.common.refresh.impl.AllOrNothingRefreshPolicy;
import crawler.common.refresh.impl.ErrorsRefreshPolicy;
import crawler.common.refresh.impl.FetchedDateRefreshPolicy;
import crawler.common.refresh.impl.IDExactMatchRefreshPolicy;
import crawler.common.refresh.impl.IDRegexMatchRefreshPolicy;
import crawler.common.refresh.impl.IDStartsWithRefreshPolicy;
import crawler.common.refresh.impl.ScriptRefreshPolicy;
import crawler.common.splitter.RecursiveSplitter;
import crawler.common.splitter.Splitter;
import crawler.common.splitter.impl.ArchiveSplitter;
import crawler.common.splitter.impl.CSVSplitter;
import crawler.common.util.Utils;
import crawler.control.CrawlController;
import crawler.control.CrawlControllerException;
import crawler.control.impl.local.crawldb.CrawlDB;
import crawler.control.impl.local.run.Runner;
import crawler.crawldb.Store;
import crawler.crawldb.StoreAccessor;
import crawler.crawldb.StoreException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A local {@link CrawlController} using a {@link CrawlDB} on top of a {@link Store} for persisting and
 * reading back crawl-states; the crawl itself is performed by a {@link Runner} thread, while status changes
 * and stop-/abort-signals are handled here
 */
public class LocalCrawlController implements CrawlController {

	// LOGGER
	private static final Logger LOG = LoggerFactory.getLogger(LocalCrawlController.class);

	// public constants
	public static final String LINK_QUEUE_COUNTER = "linkQueue";
	public static final String FETCHED_COUNTER = "fetchedItems";
	public static final String NEW_COUNTER = "newItems";
	public static final String PARSED_COUNTER = "parsedItems";
	public static final String TRANSFORMED_COUNTER = "transformedItems";
	public static final String EMITTED_COUNTER = "emittedItems";
	public static final String DISCARDED_COUNTER = "discardedItems";
	public static final String DELETED_COUNTER = "deletedItems";
	public static final String FAILED_COUNTER = "failedItems";

	public static final String[] COUNTERS = new String[] { LINK_QUEUE_COUNTER, FETCHED_COUNTER, NEW_COUNTER, PARSED_COUNTER, TRANSFORMED_COUNTER,
			EMITTED_COUNTER, DISCARDED_COUNTER, DELETED_COUNTER, FAILED_COUNTER };
	
	// local vars
	private CrawlConfig.View config;
	private Crawler crawler;
	private CrawlDB crawlDB;
	private AtomicLong startTime, endTime;
	private AtomicReference<Status> status;
	private Runner runner;

	// local/private vars
	private final Lock fatalErrorLock = new ReentrantLock();
	private boolean diagnosticMode;
	private boolean shutdownOnStop;
	private int maxAccessibleCrawlDBEntries;
	private StoreAccessor crawlDBAccessor;
	private Map<String, StoreAccessor.MapKey> mapKeys;
	private List<CrawlControllerException> exceptions;
		
	/** {@inheritDoc} */
	@Override
	public void init(CrawlConfig.View config) throws ComponentInitException {
		this.config = config;
		
		// initialize start/end-times to zero
		startTime = new AtomicLong(0l);
		endTime = new AtomicLong(0l);
		exceptions = new ArrayList<CrawlControllerException>();
		
		// set diagnostic-mode
		diagnosticMode = this.config.getGlobalBoolean("diagnosticMode");
		
		// shutdown on stop?
		shutdownOnStop = this.config.getGlobalBoolean("shutdownOnStop");
		
		// max accessible crawldb-entries
		maxAccessibleCrawlDBEntries = this.config.getGlobalInteger("maxAccessibleCrawlDBEntries");

		// set-up link-legality (if configured)
		setupLinkLegality();
		
		// set-up link-rewriting (if necessary)
		setupLinkRewriting();
		
		// set-up refresh-policy
		setupRefreshPolicy();
		
		// set-up splitters
		setupSplitter();
		
		// ready to start
		status = new AtomicReference<Status>(Status.READY);
	}

	/** {@inheritDoc} */
	@Override
	public void setCrawlerAndStore(Crawler crawler, Store store)
			throws ComponentInitException {
		// set crawler/store references
		this.crawler = crawler;
		crawlDB = new CrawlDB(crawler, store);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void start() throws CrawlControllerException {
		LOG.info("start() called");
		
		// check the current status
		changeStatus("start()", Status.STARTING, false, Status.READY, Status.STOPPED);
		
		// refuse if crawler not active anymore
		if (!crawler.isActive()) {
			status.set(Status.READY);
			throw new CrawlControllerException("start() cannot be called after shutdown() has" +
				" been called, make a new Crawler");
		}

		LOG.info("STARTING...");
		
		// set start-time; reset end-time
		startTime.set(System.currentTimeMillis());
		endTime.set(0l);

		try {
			// reopen the crawldb
			if (crawlDB.isOpen()) {
				// Calling start() after STOPPED reuses the existing CrawlDB instance, so an open
				// database is reopened rather than opened twice.
				crawlDB.reopen();
			} else {
				crawlDB.open();
			}
			
			// clear any existing accessor and loaded map-entries
			if (null != crawlDBAccessor) {
				// The accessor reflects the previous run's data. Dropping it forces
				// checkCrawlDBAccessor to rebuild it and the map keys on the next read after this
				// run.
				crawlDBAccessor.clearAllLoadedLists();
				crawlDBAccessor = null;
			}
		} catch (ComponentInitException | StoreException e) {
			status.set(Status.READY);
			throw new CrawlControllerException("Failed to open the crawldb", e);
		}
		
		// remember the current status, the runner is expected to change it
		Status waitStatus = Status.valueOf(status.get().name());
		
		// start the runner
		this.runner = new Runner(crawler, crawlDB, status, endTime);
		this.runner.start();

		// wait until the status changes from STARTING to something else
		while (status.get().equals(waitStatus)) Utils.sleep(100);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void stop() throws CrawlControllerException {
		LOG.info("stop() called");

		// check the current status
		if (!changeStatus("stop()", Status.STOPPING, true, Status.RUNNING)) {
			LOG.info("crawler is FINISHED already");
			return;
		}

		LOG.info("STOPPING...");
		
		// stop the runner
		runner.stopCleanly();
		
		// wait for the runner to finish
		Utils.doThreadJoin(runner);

		// perform cleanup
		if (status.get().equals(Status.STOPPING)) {
			try {
				// update the crawl-data
				crawlDB.updateInfoMap();
				
				// persist the crawldb
				crawlDB.persist();
			} catch (StoreException e) {
				throw fatalError("Failed to stop()", e);
			}
			
			// set the status to STOPPED
			status.set(Status.STOPPED);
			
			// shutdown
			if (shutdownOnStop) shutdown();
			
			// set the end-time (so that we can determine crawl-duration even when stopped)
			endTime.set(System.currentTimeMillis());
		}
		
		LOG.info("status={}", status.get().name());
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void abort() throws CrawlControllerException {
		LOG.info("abort() called");
		
		// check the current status
		if (!checkStatus("abort()", true, Status.RUNNING)) {
			LOG.info("crawler is FINISHED already");
			return;
		}
		
		LOG.info("ABORTING...");
		
		// fatal-error (triggers cleanup independently)
		fatalError("Aborted", null);
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void shutdown() {
		LOG.info("shutdown() called");
		
		// shut down only if the crawler has not been shut down before
		if (null != crawler && crawler.isActive()) {
			LOG.info("SHUTTING DOWN...");
			
			try {
				// if running, then stop()
				if (status.get().equals(Status.RUNNING)) stop();
				
				// The link checker is cleared before the crawler is shut down. Its caches are held
				// in the shared config, not in this controller.
				if (config.hasLinkChecker()) config.getLinkChecker().clearCaches();
				
				// close the CrawlDB
				crawlDB.shutdown();
				
				// close the crawler
				crawler.shutdown();
				
				LOG.info("SHUTDOWN complete");
			} catch (CrawlControllerException | StoreException e) {
				fatalError("Failed to shutdown()", e);
			}
			
		} else {
			LOG.info("shutdown() was already called");
		}
	}
	
	/**
	 * Call to trigger a "fatal error"; only the first call switches to ERROR and starts the cleanup,
	 * every call records its exception
	 * @param msg an error-message
	 * @param cause any nested exceptions to be wrapped, or null if no nested exception
	 * @return a {@link CrawlControllerException} corresponding to parameters
	 */
	public CrawlControllerException fatalError(String msg, Throwable cause) {
		// we *must* halt, so block until we're certain that we can halt, but only in case a fatal-error
		// has not been triggered in the mean-time (by checking the status between retries)
		boolean locked = false;
		// Loop until the lock is taken, or until another caller has already switched to ERROR. In
		// that case it proceeds without the lock, and the status check further down skips a second
		// cleanup. An interrupt during tryLock is swallowed and the wait simply retries, because
		// halting must not be abandoned.
		while (!locked && !status.get().equals(Status.ERROR)) {
			try {
				locked = fatalErrorLock.tryLock(100l, TimeUnit.MILLISECONDS);
				
			} catch (InterruptedException e) {
				// retry
			}
		}
		
		final CrawlControllerException exception;
		// The exception is recorded even when the status is already ERROR. Every caller therefore
		// appears in getExceptions(), but only the first caller starts the cleanup thread.
		try {
			exception = (null == cause) ? new CrawlControllerException(msg) : 
				new CrawlControllerException(msg, cause);
			
			// add the exception
			exceptions.add(exception);
			
			// only proceed if not already halted
			if (!status.get().equals(Status.ERROR)) {
				// switch to ERROR
				status.set(Status.ERROR);
				
				// start cleanup-thread to clean up afterwards
				Thread t = new Thread(config.getID() + "-fatal-error-handler") {					
					
					// This runs on its own thread and not on the caller's. A caller may be the
					// Runner itself, and joining the runner from inside the runner would block
					// forever.
					@Override
					public void run() {
						LOG.error("FATAL ERROR", exception);
						
						// shutdown the crawler
						if (null != crawler) crawler.shutdown();
						
						// abort & join the runner
						if (null != runner) {
							// The crawler is shut down before the runner is aborted and joined.
							// After the join, the crawldb can be cleaned up without the runner
							// still writing to it.
							runner.abort();
							Utils.doThreadJoin(runner);
						}
						
						// clean up the crawldb
						if (null != crawlDB) {
							try {
								crawlDB.cleanupOnFailure();
							} catch (StoreException e) {
								LOG.error("Failed to clean up the crawldb", e);
							}
						}
						
						// clear the runner
						runner = null;
						
						// set the end-time
						endTime.set(System.currentTimeMillis());
						
						LOG.error("status=ERROR", exception);
					}
				};
				
				// The method returns without waiting for cleanup. The status reads ERROR at once,
				// but endTime stays as it was until the handler thread finishes.
				t.start();
			}
			
		} finally {
			// release the lock
			if (locked) fatalErrorLock.unlock();
		}
		
		return exception;
	}
	
	/** {@inheritDoc} */
	@Override
	public CrawlStatus getStatus() {
		try {
		    // setup link-queue-count
		    if (null != crawlDB && crawlDB.isOpen()) {
		        // This refreshes the live candidate count before the counters are copied. When the
		        // crawldb is closed, the last stored value is reported.
		        crawler.getCounters().set(LINK_QUEUE_COUNTER, crawlDB.getMapSize("CANDIDATES_MAP"));
		    }
		    
		    // initialize a new crawl-status
		    CrawlStatus status = new CrawlStatus(config.getID(), this.status.get(), startTime.get(), endTime.get(), 
		            crawler.getCounters().deepCopy());
		    
		    return status;
			
		} catch (StoreException e) {
			// an exception here is fatal
			throw new RuntimeException(e);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public synchronized List<CrawlControllerException> getExceptions() {
		// This returns null, not an empty list, when no error has been recorded. It returns the
		// live list, not a copy.
		return exceptions.isEmpty() ? null : exceptions;
	}

	/**
	 * Validates a test-config; any validation problems throw an exception
	 * @param testConfig a {@link CrawlConfig.View} to be validated
	 */
	@Override
	public void validateConfig(CrawlConfig.View testConfig) throws CrawlConfigException {
		// maintain validation errors
		Map<String, String> errors = new LinkedHashMap<String, String>();
				
		// (1) check for empty start-link specified OR embedded-content separator
		String[] startLinks = testConfig.getGlobalStringArray("startLinks");
		if (null == startLinks) errors.put("startLinks", "No start-link specified");
		else for (String startLink : startLinks) {
			// A later bad start-link overwrites the message for an earlier one, because the errors
			// map keeps one message per property.
			if (startLink.length() < 1) errors.put("startLinks", "Blank start-link specified");
			if (startLink.contains("#"))
				errors.put("startLinks", "Start-link '" + startLink + "' contains '" + "#" + "' (the embedded-content separator)");
		}
		
		// (2) check for chunk-size < 1
		if (0 >= testConfig.getGlobalInteger("chunkSize")) errors.put("chunkSize", "chunkSize must be > 0");
		
		// (3) check regex
		for (String regexProp : new String[] { "includeRegexes", "excludeRegexes", "refreshIDRegexes" }) {
			String[] regexes = testConfig.getGlobalStringArray(regexProp);
			// A regex property that is not configured comes back as null and is skipped. Only the
			// last malformed regex per property is reported.
			if (null != regexes) for (String regex : regexes)
				try { Pattern.compile(regex); } 
				catch (PatternSyntaxException e) { errors.put(regexProp, "Mal-formatted regex specified: '" + regex + "'"); }
		}
		
		// (4) check for invalid CSV format
		boolean validFormat = false;
		String format = testConfig.getGlobalString("csvFormat");
		// The format comparison ignores case, so "excel" and "EXCEL" both match the same entry. A
		// null format never matches and is reported as invalid.
		for (String f : CSVSplitter.FORMATS) if (f.equalsIgnoreCase(format)) { validFormat = true; break; }
		if (!validFormat) errors.put("csvFormat", "Invalid CSV format: '" + format + "'; valid options: " + Arrays.toString(CSVSplitter.FORMATS));
		
		// if there were errors, then throw
		if (!errors.isEmpty()) throw new CrawlConfigException(errors);
	}

	/**
	 * Checks the current status and, if legal according to the parameters, will update the status
	 * @param method a string representing the operation
	 * @param newStatus the new status
	 * @param permitFinished if true and the current status is FINISHED, then nothing will happen and this
	 *   method will return false
	 * @param legalStatuses a list of legal origin statuses for the transition
	 * @return true if the status has been changed, or false if not necessary
	 * @throws CrawlControllerException if the status cannot be transitioned right now
	 */
	private boolean changeStatus(String method, Status newStatus, boolean permitFinished, Status... legalStatuses) throws CrawlControllerException {
		// iterate over the legal statuses; if we can find one then we've found the origin
		for (Status s : legalStatuses) if (status.compareAndSet(s, newStatus)) return true;
		
		// if we are FINISHED and that is okay, then return false
		if (permitFinished && status.get().equals(Status.FINISHED)) return false;
		
		// otherwise, cannot upgrade status
		throw new CrawlControllerException(method + " cannot be called right now, status=" + status.get().name());
	}
	
	/**
	 * Checks the current status, throwing an exception if not legal
	 * @param method a string representing the operation
	 * @param permitFinished if true and the current status is FINISHED, then nothing will happen and this
	 *   method will return false
	 * @param legalStatuses a list of legal statuses
	 * @return true if the status was found in the list of statuses, false if the status was FINISHED and
	 *   that was considered okay (as indicated by permitFinished parameter)
	 * @throws CrawlControllerException if the status is not legal right now
	 */
	private boolean checkStatus(String method, boolean permitFinished, Status... legalStatuses) throws CrawlControllerException {
		// iterate over the legal statuses; if we can find one return true
		for (Status s : legalStatuses) if (s.equals(status.get())) return true;
		
		// if we are FINISHED and that is okay, then return false
		if (permitFinished && status.get().equals(Status.FINISHED)) return false;
		
		// otherwise, illegal status
		throw new CrawlControllerException(method + " cannot be called right now, status=" + status.get().name());
	}
	
	/** {@inheritDoc} */
	@Override
	@CoverageIgnore
	public synchronized int getAccessibleMapSize(String mapName) throws CrawlControllerException {
		// Map data can only be read once the runner is no longer writing: FINISHED, STOPPED or
		// ERROR.
		checkStatus("getAccessibleMapSize()", true, Status.FINISHED, Status.STOPPED, Status.ERROR);
		
		int accessibleSize = 0;
		try {
			// create an accessor if not already
			checkCrawlDBAccessor();
			
			// check if the map was initialized, if so the return the current size
			if (mapKeys.containsKey(mapName)) accessibleSize = crawlDBAccessor.getIterableMapSize(mapKeys.get(mapName));
			
			return accessibleSize;
			
		} catch (StoreException e) {
			throw new CrawlControllerException("Failed to retrieve accessible map-size for '" + mapName + "'", e);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	@CoverageIgnore
	public synchronized <K,V> Map.Entry<K, V> getMapEntry(String mapName, Class<K> keyType, Class<V> valueType, K key)
			throws CrawlControllerException {
		checkStatus("getMapEntry()", true, Status.FINISHED, Status.STOPPED, Status.ERROR);
		
		try {
			// create an accessor if not already
			checkCrawlDBAccessor();
		
			// only go so far for known map-names
			if (!mapKeys.containsKey(mapName)) throw new CrawlControllerException("Unavailable or unknown map requested: '" + mapName + "'");
			
			// check the types
			StoreAccessor.MapKey mapKey = mapKeys.get(mapName);
			// This checks that the stored key and value types can be assigned to the requested
			// classes, so that the unchecked generic return does not fail later with a
			// ClassCastException at the caller.
			checkTypes(keyType, mapKey.getMapType().getKeyType(), valueType, mapKey.getMapType().getValueType());
					
			// get the map-entry
			Map.Entry<K, V> entry = crawlDBAccessor.getMapEntry(mapKey, key);
			
			return entry;

		} catch (StoreException e) {
			throw new CrawlControllerException("Failed to retrieve map-entry from '" + mapName + "'", e);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	@CoverageIgnore
	public synchronized <K,V> List<Map.Entry<K, V>> getMapEntries(String mapName, Class<K> keyType,
			Class<V> valueType, int start, int rows) throws CrawlControllerException {
		checkStatus("getMapEntries()", true, Status.FINISHED, Status.STOPPED, Status.ERROR);
		
		try {
			// create an accessor if not already
			checkCrawlDBAccessor();
			
			// only go so far for known map-names
			if (!mapKeys.containsKey(mapName)) throw new CrawlControllerException("Unavailable or unknown map requested: '" + mapName + "'");
			
			// check the types
			StoreAccessor.MapKey mapKey = mapKeys.get(mapName);
			checkTypes(keyType, mapKey.getMapType().getKeyType(), valueType, mapKey.getMapType().getValueType());
			
			// get a slice of the map-entries
			List<Map.Entry<K, V>> entries = crawlDBAccessor.getMapEntries(mapKey, start, rows);
			
			return entries;

		} catch (StoreException e) {
			throw new CrawlControllerException("Failed to retrieve map-entries from '" + mapName + "'", e);
		}
	}
	
	/**
	 * Performs a "sanity-check" on the key/value types
	 */
	@CoverageIgnore
	private static void checkTypes(Class<?> requestedKType, Class<?> kType, Class<?> requestedVType, Class<?> vType) throws CrawlControllerException {
		if (!requestedKType.isAssignableFrom(kType))
			throw new CrawlControllerException("Key type mis-match, expected " + requestedKType.getName() + " but found " + kType.getName());
		
		if (!requestedVType.isAssignableFrom(vType))
			throw new CrawlControllerException("Value type mis-match, expected " + requestedVType.getName() + " but found " + vType.getName());
	}
	
	/**
	 * Initializes the crawldb-accessor if not already
	 */
	@CoverageIgnore
	private void checkCrawlDBAccessor() throws StoreException {
		// create an accessor if not already
		if (null == crawlDBAccessor) {
			// The accessor and the map keys are created together. Only maps for which the accessor
			// returned a non-null key become accessible by name.
			mapKeys = new HashMap<String, StoreAccessor.MapKey>();
			crawlDBAccessor = crawlDB.getAccessor(maxAccessibleCrawlDBEntries);

			// open all the maps that may be accessible
			for (String mapName : new String[] { "CANDIDATES_MAP", "ALIAS_MAP", 
					"INVERSE_ALIAS_MAP", "SIGNATURES_MAP", 
					"FINISHED_MAP", "ERRORS_MAP", 
					"DELETED_MAP" }) {
				
				StoreAccessor.MapKey mapKey = crawlDBAccessor.getMapKey(mapName, CrawlDB.MAP_KEY_TYPES.get(mapName), CrawlDB.MAP_VALUE_TYPES.get(mapName));
				if (null != mapKey) mapKeys.put(mapName, mapKey);
			}
		}		
	}

	/**
	 * Sets up the refresh-policy according to the configuration
	 */
	private void setupRefreshPolicy() throws ComponentInitException {
		// if refresh-all is true, then always use the singleton AllOrNothingRefreshPolicy
		if (config.getGlobalBoolean("refreshAll")) {
			// refreshAll overrides every other refresh setting, including errors, prefixes,
			// regexes and scripts.
			config.getFullConfig().setRefreshPolicy(AllOrNothingRefreshPolicy.ALL);
			return;
		}
		
		// otherwise, add any non-null refresh-policies to a list of refresh-policies
		List<RefreshPolicy> policies = new ArrayList<RefreshPolicy>();
		
		// refresh all error-items
		if (config.getGlobalBoolean("refreshErrors")) policies.add(new ErrorsRefreshPolicy());
		
		// refresh all startLinks?
		if (config.getGlobalBoolean("refreshStartLinks")) policies.add(new IDExactMatchRefreshPolicy(config.getGlobalStringArray("startLinks")));
		
		// refresh if older than ...
		int refreshOlderThan = config.getGlobalInteger("refreshOlderThan");
		// A value of -1 means the age-based refresh is turned off. Any other value, including 0,
		// adds the policy.
		if (-1 != refreshOlderThan) policies.add(new FetchedDateRefreshPolicy(refreshOlderThan));
		
		// refresh all items with ID starting with a certain prefix
		String[] refreshIDPrefixes = config.getGlobalStringArray("refreshIDPrefixes");
		if (null != refreshIDPrefixes) policies.add(new IDStartsWithRefreshPolicy(refreshIDPrefixes));
		
		// refresh all items with ID matching a certain regex
		String[] refreshIDRegexes = config.getGlobalStringArray("refreshIDRegexes");
		if (null != refreshIDRegexes) policies.add(new IDRegexMatchRefreshPolicy(refreshIDRegexes));
		
		// refresh using a script
		String refreshScript = config.getGlobalString("refreshScript");
		if (null != refreshScript) policies.add(new ScriptRefreshPolicy(refreshScript));
		
		// if the policies list was not empty, then initialize the chained-policy, otherwise none
		config.getFullConfig().setRefreshPolicy(policies.isEmpty() ? AllOrNothingRefreshPolicy.NOTHING : 
			new ChainedRefreshPolicy(policies, diagnosticMode));
		
		if (policies.isEmpty()) LOG.warn("No refresh-policy configured, no items will be refreshed!");
	}
	
	/**
	 * Sets up the splitter according to the configuration
	 */
	private void setupSplitter() {
		// maintain a list of splitters
		List<Splitter> splitters = new ArrayList<Splitter>(2);
		
		// CSV splitter configured?
		if (config.getGlobalBoolean("splitCSV"))
			splitters.add(new CSVSplitter(config.getGlobalString("csvFormat"), config.getGlobalBoolean("csvWithHeader"), 
					config.getGlobalString("csvDelimeterOverride"), config.getGlobalString("csvCommentOverride"),
					config.getGlobalString("csvCharacterSetOverride")));
		
		// ArchiveSplitter?
		if (config.getGlobalBoolean("splitArchives")) 
			splitters.add(new ArchiveSplitter());
		
		// if there are any splitters, set them
		if (!splitters.isEmpty()) 
			config.getFullConfig().setSplitter(new RecursiveSplitter(splitters));
	}
	
	/**
	 * Sets up link-legality according to the configuration
	 */
	private void setupLinkLegality() throws ComponentInitException {
		// get required settings
		boolean restrictToTree = config.getGlobalBoolean("restrictToTree");
		String[] excludeExt = config.getGlobalStringArray("excludeExtensions");
		String[] includeExt = config.getGlobalStringArray("includeExtensions");
		String[] excludeRegexes = config.getGlobalStringArray("excludeRegexes");
		String[] includeRegexes = config.getGlobalStringArray("includeRegexes");
		
		// should we check at all?
		boolean checkLinkLegality = null != excludeExt || null != includeExt || null != excludeRegexes || null != includeRegexes || restrictToTree;
		
		// add at least one regex for checking?
		if (checkLinkLegality) {
			// The extension lists are turned into regexes. The boolean flag differs between
			// exclude (false) and include (true).
			LinkChecker linkChecker = new LinkChecker(10000, diagnosticMode);
			
			if (null != excludeExt) linkChecker.addExcludeExtRegexes(LinkChecker.makeExtRegexes(excludeExt, false));
			if (null != includeExt) linkChecker.addIncludeExtRegexes(LinkChecker.makeExtRegexes(includeExt, true));
			if (null != excludeRegexes) linkChecker.addExcludeRegexes(excludeRegexes);
			if (null != includeRegexes) linkChecker.addIncludeRegexes(includeRegexes);
			
			// add tree-restriction if set
			if (restrictToTree) {
				try {
					// Tree restriction is derived from the start links, so a start link that
					// cannot be parsed as a URI fails init().
					linkChecker.addTreeRegexes(LinkChecker.makeTreeRegexes(
							config.getGlobalStringArray("startLinks"), 
							config.getGlobalStringArray("legalURISchemes"), 
							config.getGlobalStringArray("restrictToTreeIgnoredHostPrefixes"),  
							config.getGlobalBoolean("restrictToTreeAllowSubdomains"),
							config.getGlobalBoolean("restrictToTreeUseHostAndPath")));
				} catch (URISyntaxException e) {
					throw new ComponentInitException("Failed to initialize the LinkChecker", e);
				}
			}
			
			// compile the link-checker
			linkChecker.compile();
			
			LOG.info("LinkChecker configuration: {}{} ", Utils.NEWLINE, Utils.tab(linkChecker.toString(), 1));
			config.getFullConfig().setLinkChecker(linkChecker);
		}
	}

	/**
	 * Sets up link-rewriting according to the configuration
	 */
	private void setupLinkRewriting() throws ComponentInitException {
		String rewriteLinkScript = config.getGlobalString("rewriteLinkScript");

		// only if there is a script should we initialize the link-rewriter
		if (null != rewriteLinkScript) {
			LinkRewriter linkRewriter = new LinkRewriter(rewriteLinkScript, diagnosticMode);
			config.getFullConfig().setLinkRewriter(linkRewriter);
		}
	}

}
