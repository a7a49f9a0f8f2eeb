/*
 * Runs on its own thread and drives one crawl through the shared status reference. Each loop pass
 * takes the crawl DB's first batch, fetches it, lets the crawl DB process the results, splits
 * containers, parses and emits, and finishes the items; when no batch is left it asks the crawl DB
 * to finish, persists and sets FINISHED. Every stage spreads its items over threads with
 * partition(), hands each part to the crawler with a result queue, and collect() waits for one
 * future per part while watching for abort or ERROR. stopCleanly() and abort() set flags checked
 * between batches; any other throwable, unless aborted, goes to the controller's fatalError().
 */
package crawler.control.impl.local.run;

import crawler.Crawler;
import crawler.common.Content;
import crawler.common.CrawlItem;
import crawler.common.CrawlItemException;
import crawler.common.CrawlPhase;
import crawler.common.EmbeddedContent;
import crawler.common.EmbeddedFetchItem;
import crawler.common.FetchItem;
import crawler.common.config.CrawlConfig;
import crawler.common.splitter.Splitter;
import crawler.control.CrawlController.Status;
import crawler.control.impl.local.LocalCrawlController;
import crawler.control.impl.local.crawldb.CrawlDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The crawl loop: takes the crawl DB's batches in order, fetches each across the fetch threads, lets the crawl DB
 * process the results (aliases, dedupe, deletes, new links), splits containers into embedded items, parses and
 * emits, and finishes the items; when no batch is left, finishes the crawl (FINISHING, then FINISHED).
 * {@link #stopCleanly()} ends the loop after the current batch, leaving the status as the controller set it.
 */
public class Runner extends Thread {

  private static final Logger LOG = LoggerFactory.getLogger(Runner.class);

  private final Crawler crawler;
  private final CrawlDB crawlDB;
  private final AtomicReference<Status> status;
  private final AtomicLong endTime;
  private final CrawlConfig config;
  private final int fetchThreads, parseThreads, emitThreads;
  private final boolean shutdownOnFinish;

  /**
   * The queues are reused for every batch; collect() takes one future for each part that was
   * handed to the crawler.
   */
  private final BlockingQueue<Future<Collection<FetchItem>>> fetchQueue = 
      new LinkedBlockingQueue<Future<Collection<FetchItem>>>();
  private final BlockingQueue<Future<Collection<CrawlItem>>> parseQueue = 
      new LinkedBlockingQueue<Future<Collection<CrawlItem>>>();
  private final BlockingQueue<Future<Collection<CrawlItem>>> emitQueue = 
      new LinkedBlockingQueue<Future<Collection<CrawlItem>>>();

  /**
   * These are volatile because stopCleanly() and abort() may be called from other threads while
   * this thread reads them in its loop.
   */
  private volatile boolean stopRequested;
  private volatile boolean aborted;

  public Runner(final Crawler crawler, final CrawlDB crawlDB, final AtomicReference<Status> status, 
      final AtomicLong endTime) {
    super(crawler.getID() + "-runner");
    this.crawler = crawler;
    this.crawlDB = crawlDB;
    this.status = status;
    this.endTime = endTime;
    this.config = crawler.getConfig();
    this.fetchThreads = this.config.getGlobalInteger(Crawler.FETCH_THREADS_PROP);
    this.parseThreads = this.config.getGlobalInteger(Crawler.PARSE_THREADS_PROP);
    this.emitThreads = this.config.getGlobalInteger(Crawler.EMIT_THREADS_PROP);
    this.shutdownOnFinish = this.config.getGlobalBoolean(Crawler.SHUTDOWN_ON_FINISH_PROP);
  }

  /** Ends the crawl loop after the current batch; pending fetches are skipped. */
  public void stopCleanly() {
    this.stopRequested = true;
    this.crawler.stopFetching();
  }

  /** Ends the crawl loop as soon as possible, dropping the current batch. */
  public void abort() {
    this.aborted = true;
  }

  private boolean isHalted() {
    return this.stopRequested || this.aborted || Status.ERROR == this.status.get();
  }

  @Override
  public void run() {
    // Only STARTING becomes RUNNING; if the controller has already changed the status, it stays as
    // set.
    this.status.compareAndSet(Status.STARTING, Status.RUNNING);
    LOG.info("crawler='{}'; RUNNING", this.crawler.getID());
    try {
      while (!isHalted()) {
        if (this.crawlDB.hasMoreBatches()) {
          runBatch();
          continue;
        }
        // If the status is no longer RUNNING, for example after a stop or an error, the thread
        // returns without finishing the crawl.
        if (!this.status.compareAndSet(Status.RUNNING, Status.FINISHING))
          return;
        if (!this.crawlDB.finishCrawl()) {
          // more work was found (defunct dedupe signatures)
          this.status.compareAndSet(Status.FINISHING, Status.RUNNING);
          continue;
        }
        // The info map and the persisted state are written before the status becomes FINISHED and
        // the end time is set.
        this.crawlDB.updateInfoMap();
        this.crawlDB.persist();
        this.endTime.set(System.currentTimeMillis());
        this.status.compareAndSet(Status.FINISHING, Status.FINISHED);
        LOG.info("crawler='{}'; FINISHED: {}", this.crawler.getID(), this.crawler.getCounters());
        if (this.shutdownOnFinish)
          this.crawler.getCrawlController().shutdown();
        return;
      }
    }
    catch (Throwable t) {
      // After abort() a failure is ignored; otherwise it is reported to the controller, which is
      // cast to LocalCrawlController for fatalError().
      if (!this.aborted)
        ((LocalCrawlController) this.crawler.getCrawlController()).fatalError("The crawl failed: " + t, t);
    }
  }

  private void runBatch() {
    final long batchID = this.crawlDB.getFirstBatchID();
    final Collection<FetchItem> batch = this.crawlDB.getBatch(batchID);
    // The batch leaves the crawl DB as soon as it is read, so the next pass takes the following
    // batch even when this one returns early.
    this.crawlDB.removeBatch(batchID);
    if (null == batch || batch.isEmpty())
      return;
    LOG.info("crawler='{}'; batch {}: {} item{}", this.crawler.getID(), batchID, batch.size(), 
        1 == batch.size() ? "" : "s");

    // fetch
    final List<FetchItem> fetchItems = new ArrayList<FetchItem>(batch.size());
    final List<List<FetchItem>> parts = partition(batch, this.fetchThreads);
    for (final List<FetchItem> part : parts)
      this.crawler.doFetch(part, this.fetchQueue);
    // A null result means the crawl was aborted or failed meanwhile; the fetched items of this
    // batch are then not processed.
    final List<Collection<FetchItem>> fetched = collect(this.fetchQueue, parts.size());
    if (null == fetched)
      return;
    for (final Collection<FetchItem> c : fetched)
      fetchItems.addAll(c);
    // The crawl DB sees the fetch results (aliases, dedupe, deletes, new links) before any
    // splitting, parsing or emitting.
    this.crawlDB.processFetchedItems(fetchItems);

    // split containers
    final List<CrawlItem> crawlItems = new ArrayList<CrawlItem>(fetchItems.size());
    final Map<CrawlItem, List<EmbeddedFetchItem>> containers = new LinkedHashMap<CrawlItem, List<EmbeddedFetchItem>>();
    final Map<CrawlItem, Set<String>> skipped = new HashMap<CrawlItem, Set<String>>();
    final List<CrawlItem> work = new ArrayList<CrawlItem>();
    for (final FetchItem fi : fetchItems) {
      final CrawlItem ci = fi.getCrawlItem();
      crawlItems.add(ci);
      // Failed, discarded and content-less items are still finished at the end but are not split,
      // parsed or emitted.
      if (ci.isError() || ci.isDiscarded() || !ci.hasContent())
        continue;
      final EmbeddedContent[] children = split(ci);
      // This check follows split() because a failed split marks the item as an error.
      if (!ci.isError())
        work.add(ci);
      if (null == children) {
        // An unsplit item that already has recorded embedded IDs still goes into containers with
        // an empty list, so the finish step calls finishEmbeddedItems for it with no current IDs.
        if (!ci.isError() && (null != ci.getEmbeddedIDs() || null != ci.getDiscardedEmbeddedIDs() || 
            null != ci.getIntegerEmbeddedIDs()))
          containers.put(ci, new ArrayList<EmbeddedFetchItem>(0));
        continue;
      }
      // The container's raw bytes are dropped once its children exist, since each child carries
      // its own content.
      ci.getContent().nullifyRawContent();
      final List<EmbeddedFetchItem> efis = new ArrayList<EmbeddedFetchItem>(children.length);
      for (final EmbeddedContent child : children)
        efis.add(new EmbeddedFetchItem(ci, child, ci.getFetchedDate()));
      // The ID set returned by processEmbeddedItems is kept per container and later passed as its
      // discarded IDs.
      skipped.put(ci, this.crawlDB.processEmbeddedItems(efis));
      containers.put(ci, efis);
      for (final EmbeddedFetchItem efi : efis) {
        work.add(efi.getCrawlItem());
        crawlItems.add(efi.getCrawlItem());
      }
    }

    // parse (and transform), then emit
    if (this.crawler.hasParser() && !work.isEmpty())
      if (!runStage(work, this.parseThreads, true))
        return;
    // Items that parsing failed or discarded are left out of emitting.
    final List<CrawlItem> toEmit = new ArrayList<CrawlItem>(work.size());
    for (final CrawlItem ci : work)
      if (!ci.isError() && !ci.isDiscarded() && ci.hasContent())
        toEmit.add(ci);
    if (!toEmit.isEmpty() && !runStage(toEmit, this.emitThreads, false))
      return;

    // finish
    for (final Map.Entry<CrawlItem, List<EmbeddedFetchItem>> e : containers.entrySet()) {
      final CrawlItem container = e.getKey();
      final Set<String> ids = new HashSet<String>();
      // Containers that were not split have no entry in skipped, so they get an empty discarded
      // set.
      final Set<String> discardedIDs = skipped.containsKey(container) ? skipped.get(container) : new HashSet<String>();
      final Map<String, Integer> integerIDs = new HashMap<String, Integer>();
      // Numbered IDs are folded into integerIDs and only named ones go into ids; CSV rows
      // "f.csv#1" to "f.csv#500" become the single entry f.csv -> 500.
      for (final EmbeddedFetchItem efi : e.getValue())
        if (!addIntegerID(efi.getID(), integerIDs))
          ids.add(efi.getID());
      // Discarded numbered IDs also raise their parent's highest number; discarded named IDs stay
      // only in discardedIDs.
      for (final String id : discardedIDs)
        addIntegerID(id, integerIDs);
      this.crawlDB.finishEmbeddedItems(container, ids, discardedIDs, integerIDs, 
          container.isError() ? CrawlDB.EmbeddedStatus.ERROR : CrawlDB.EmbeddedStatus.FINISHED);
    }
    // Every crawl item of the batch, embedded ones included, is finished after the containers'
    // embedded IDs are recorded.
    this.crawlDB.finishItems(crawlItems);
  }

  /**
   * An embedded ID ending in '#' and a number counts under its parent, which keeps the highest number.
   * @return whether the ID is such an integer ID
   */
  private static boolean addIntegerID(final String id, final Map<String, Integer> integerIDs) {
    // For "a.zip#data.csv#12" the last SEP_CHAR gives n = "12" and parent "a.zip#data.csv";
    // capping n at nine digits keeps Integer.parseInt from overflowing.
    final int i = id.lastIndexOf(EmbeddedContent.SEP_CHAR);
    final String n = id.substring(i + 1);
    if (n.isEmpty() || n.length() > 9 || !n.matches("[0-9]+"))
      return false;
    final String parent = id.substring(0, i);
    final Integer prev = integerIDs.get(parent);
    integerIDs.put(parent, null == prev ? Integer.parseInt(n) : Math.max(prev, Integer.parseInt(n)));
    return true;
  }

  /**
   * @return the content's embedded contents (from the fetcher, else from the splitter), or null if none; a failed
   *   split marks the item as failed
   */
  private EmbeddedContent[] split(final CrawlItem ci) {
    final Content content = ci.getContent();
    // Embedded content supplied by the fetcher takes precedence, and the configured splitter is
    // not consulted.
    if (content.hasEmbeddedContent())
      return content.getEmbeddedContent();
    final Splitter splitter = this.config.getSplitter();
    if (null == splitter)
      return null;
    try {
      return splitter.split(content);
    }
    catch (Exception e) {
      // A failed split marks the item as failed in the PARSE phase, drops its content and counts
      // it in failedItems, so later stages skip it.
      ci.setError(new CrawlItemException("This item failed during split()", e, CrawlPhase.PARSE));
      ci.nullifyContent();
      LOG.info("split() failure: [ {} ] {}", ci.getID(), e.toString());
      this.crawler.getCounters().inc("failedItems");
      return null;
    }
  }

  /**
   * Runs the items through parse (or emit) across the threads and waits for them.
   * @return false if the crawl was aborted meanwhile
   */
  private boolean runStage(final List<CrawlItem> items, final int threads, final boolean parse) {
    final List<List<CrawlItem>> parts = partition(items, threads);
    for (final List<CrawlItem> part : parts)
      if (parse)
        this.crawler.doParse(part, this.parseQueue);
      else
        this.crawler.doEmit(part, this.emitQueue);
    // A null from collect() means the crawl was aborted or failed, and the caller then ends the
    // batch.
    return null != collect(parse ? this.parseQueue : this.emitQueue, parts.size());
  }

  /**
   * @return the results of n tasks from the queue, or null if the crawl was aborted meanwhile
   */
  private <T> List<T> collect(final BlockingQueue<Future<T>> q, final int n) {
    final List<T> results = new ArrayList<T>(n);
    try {
      while (results.size() < n) {
        // Polling every 100 ms lets the loop notice abort or ERROR while tasks are still running;
        // f.get() then waits for that one task.
        final Future<T> f = q.poll(100, TimeUnit.MILLISECONDS);
        if (null != f)
          results.add(f.get());
        else if (this.aborted || Status.ERROR == this.status.get())
          return null;
      }
    }
    catch (InterruptedException e) {
      // An interrupt ends the wait like an abort does, with null.
      return null;
    }
    catch (ExecutionException e) {
      // A task's exception is rethrown unchecked with its own cause and reaches run()'s catch,
      // which ends the crawl through fatalError().
      throw new IllegalStateException("A crawl task failed", e.getCause());
    }
    return results;
  }

  private static <T> List<List<T>> partition(final Collection<T> items, final int n) {
    // The part count is n clamped to between 1 and the item count; 10 items over 4 threads are
    // dealt round-robin into parts of 3, 3, 2 and 2, and no items give one empty part.
    final int parts = Math.max(1, Math.min(n, items.size()));
    final List<List<T>> l = new ArrayList<List<T>>(parts);
    for (int i = 0; i < parts; i++)
      l.add(new ArrayList<T>(items.size() / parts + 1));
    int i = 0;
    for (final T item : items)
      l.get(i++ % parts).add(item);
    return l.isEmpty() ? Collections.<List<T>>emptyList() : l;
  }
}
