/*
 * Keeps the crawl's state in named maps of a Store: candidate, finished, error and deleted items,
 * aliases and their inverse, content signatures and defunct signatures, plus a map of candidate
 * batches keyed by batch ID. open() must run first. It loads or creates the maps, checks the start
 * links against the stored info map, seeds or recycles candidates for the current crawl cycle, and
 * then groups candidates into batches. Callers pull batches with getFirstBatchID, getBatch and
 * removeBatch, pass fetched items to processFetchedItems, and complete them with finishItems and
 * finishEmbeddedItems. processFetchedItems unaliases, dedupes, deletes and queues newly found
 * links. finishCrawl processes defunct signatures and runs deletion, and shutdown closes the
 * store.
 */
package crawler.control.impl.local.crawldb;

import crawler.Crawler;
import crawler.common.AliasTarget;
import crawler.common.AliasTargetMap;
import crawler.common.Aliases;
import crawler.common.ComponentInitException;
import crawler.common.Counters;
import crawler.common.CrawlItem;
import crawler.common.CrawlPhase;
import crawler.common.DeleteItem;
import crawler.common.DeleteItemFutures;
import crawler.common.EmbeddedContentContainer;
import crawler.common.EmbeddedFetchItem;
import crawler.common.FetchItem;
import crawler.common.Version;
import crawler.common.config.CrawlConfig;
import crawler.common.util.Utils;
import crawler.control.impl.local.LocalCrawlController;
import crawler.crawldb.Store;
import crawler.crawldb.StoreAccessor;
import crawler.crawldb.StoreException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrawlDB {

  private static final Logger LOG =
    LoggerFactory.getLogger(CrawlDB.class);
  /**
   * Keys of the info map written by updateInfoMap; the keys "startLinks" and "maxItems" and every
   * counter name are stored there too.
   */
  public static final String INFO_MAP_MAJOR_VERSION = "MAJOR_VERSION";
  public static final String INFO_MAP_MINOR_VERSION = "MINOR_VERSION";
  public static final String INFO_MAP_CURRENT_CRAWL_CYCLE = "CURRENT_CRAWL_CYCLE";
  public static final String INFO_MAP_COMPLETED_CRAWL_CYCLE = "COMPLETED_CRAWL_CYCLE";
  /**
   * Names under which each map is kept in the store; CANDIDATE_BATCHES_MAP is created anew on
   * every open instead of being reloaded.
   */
  public static final String ALIAS_MAP = "ALIAS_MAP";
  public static final String INVERSE_ALIAS_MAP = "INVERSE_ALIAS_MAP";
  public static final String CANDIDATES_MAP = "CANDIDATES_MAP";
  public static final String CANDIDATE_BATCHES_MAP = "CANDIDATE_BATCHES_MAP";
  public static final String FINISHED_MAP = "FINISHED_MAP";
  public static final String ERRORS_MAP = "ERRORS_MAP";
  public static final String SIGNATURES_MAP = "SIGNATURES_MAP";
  public static final String DELETED_MAP = "DELETED_MAP";
  public static final String DEFUNCT_SIGNATURES_MAP = "DEFUNCT_SIGNATURES_MAP";
  /**
   * Key class per map name; DEFUNCT_SIGNATURES_MAP and CANDIDATE_BATCHES_MAP have no entry, so a
   * lookup for them yields null.
   */
  public static final Map<String, Class> MAP_KEY_TYPES = new HashMap<String, Class>() {{
    put(ALIAS_MAP, String.class);
    put(INVERSE_ALIAS_MAP, String.class);
    put(CANDIDATES_MAP, String.class);
    put(FINISHED_MAP, String.class);
    put(ERRORS_MAP, String.class);
    put(SIGNATURES_MAP, Long.class);
    put(DELETED_MAP, String.class);
  }};
  /**
   * Value class per map name, with the same two names absent as in MAP_KEY_TYPES.
   */
  public static final Map<String, Class> MAP_VALUE_TYPES = new HashMap<String, Class>() {{
    put(ALIAS_MAP, AliasTarget.class);
    put(INVERSE_ALIAS_MAP, Aliases.class);
    put(CANDIDATES_MAP, CrawlItem.class);
    put(FINISHED_MAP, CrawlItem.class);
    put(ERRORS_MAP, CrawlItem.class);
    put(SIGNATURES_MAP, String.class);
    put(DELETED_MAP, DeleteItem.class);
  }};

  private final Store store;
  private final Crawler crawler;
  private final CrawlConfig config;
  private final Counters counters;
  /**
   * Read from config in open; ensureUnchangedStartLinks sorts this array in place when a stored
   * info map exists.
   */
  private String[] startLinks;
  private final int maxDepth;
  private final int chunkSize;
  private final boolean hasDedupe, hasDelete;
  /**
   * An error item is deleted once its error count reaches this value; zero or less turns
   * error-count deletion off.
   */
  private final int deleteErrorsAfter;
  private final boolean reevaluateCrawlDBOnStart;
  /**
   * Next batch ID to hand out; initItemBatches sets it one above the highest candidate batch ID,
   * and insertCandidateBatch increments it once per batch.
   */
  private long newBatchID;
  /**
   * Remaining budget of new items; each inserted start link, new candidate and recrawl candidate
   * decrements it, and at zero no more are added. A negative value is decremented but never
   * reaches zero, so it sets no limit; updateInfoMap stores it as -1.
   */
  private int maxItems;
  /**
   * Set by finishCrawl; while true, updateInfoMap also records the current cycle as completed,
   * which makes the next open start a new cycle.
   */
  private boolean finished;
  private int processDefunctSignaturesRound;
  private AliasProcessor aliasProcessor;
  private DedupeProcessor dedupeProcessor;
  private StoreAccessor accessor;

  /**
   * Zero for a fresh store; initItems turns 0 into 1, and increments it when the stored cycle was
   * completed.
   */
  int crawlCycle;
  ConcurrentMap<String, Object> infoMap;
  ConcurrentMap<String, CrawlItem> candidateItemsMap, finishedItemsMap, errorItemsMap;
  ConcurrentMap<String, DeleteItem> deletedItemsMap;
  ConcurrentMap<String, AliasTarget> aliasMap;
  ConcurrentMap<String, Aliases> inverseAliasMap;
  ConcurrentMap<Long, String> signaturesMap;
  /**
   * Batch ID to the fetch items of that batch; rebuilt from candidateItemsMap by initItemBatches
   * and may hold empty lists for IDs that have no items.
   */
  ConcurrentMap<Long, List<FetchItem>> candidateBatchesMap;
  ConcurrentMap<Long, AliasTargetMap> defunctSignaturesMap;
  /**
   * Name-to-map lookup used by getMapSize and reevaluateCrawlDB; it is empty until open fills it
   * after initItems.
   */
  private Map<String, ConcurrentMap> maps;
  /**
   * Guards the item maps and batches in the per-item methods, and is also taken inside
   * cleanupOnFailure and shutdown.
   */
  private final Object lock;

  /**
   * Outcome passed to finishEmbeddedItems; it picks how embedded IDs are merged and which map the
   * container item goes back into.
   */
  public enum EmbeddedStatus {
    FINISHED,
    STOPPED,
    ERROR
  }

  /**
   * Only reads settings and builds the processors; the store is not opened here, so open must
   * follow.
   */
  public CrawlDB(Crawler crawler, Store store) throws ComponentInitException {
    this.crawler = crawler;
    this.store = store;
    config = this.crawler.getConfig();
    counters = this.crawler.getCounters();
    lock =  new Object();
    maps = new HashMap<>();

    maxDepth           = config.getGlobalInteger("depth");
    maxItems           = config.getGlobalInteger("maxItems");
    chunkSize          = config.getGlobalInteger("chunkSize");
    hasDedupe          = config.getGlobalBoolean("dedupe");
    hasDelete          = config.getGlobalBoolean("delete");
    deleteErrorsAfter  = config.getGlobalInteger("deleteErrorsAfter");
    reevaluateCrawlDBOnStart = config.getGlobalBoolean("reevaluateCrawlDBOnStart");
    aliasProcessor     = new AliasProcessor(config);
    dedupeProcessor    = new DedupeProcessor(config);
  }

  /**
   * The order of steps matters. The store is opened before initMaps reads it, and the processors
   * get this instance before initItems calls aliasProcessor.expireAliases. reevaluateCrawlDB reads
   * the maps registry built just above it, and batches are built last from the final candidate
   * set. Throws when no start links are configured.
   */
  public synchronized void open() throws ComponentInitException, StoreException  {
      store.open();
    startLinks = config.getGlobalStringArray("startLinks");
    if (null == startLinks || 0 == startLinks.length) {
      throw new ComponentInitException(
        "startLinks is null or empty");
    }
    initMaps();
    LOG.info("Uninitialized crawldb: {}", store.toString());
    aliasProcessor.setCrawlDBAndCounters(this, counters);
    dedupeProcessor.setCrawlDBAndCounters(this, counters);
    initItems();
    // Filled only now, so getMapSize reports 0 for every name until open gets here.
    maps = new HashMap<>();
    maps.put(ALIAS_MAP, aliasMap);
    maps.put(INVERSE_ALIAS_MAP, inverseAliasMap);
    maps.put(CANDIDATES_MAP, candidateItemsMap);
    maps.put(FINISHED_MAP, finishedItemsMap);
    maps.put(SIGNATURES_MAP, signaturesMap);
    maps.put(ERRORS_MAP, errorItemsMap);
    maps.put(DELETED_MAP, deletedItemsMap);
    if (reevaluateCrawlDBOnStart) reevaluateCrawlDB();
    initItemBatches();
    LOG.info("Initialized crawldb: {}", store.toString());
  }

  /**
   * Drops the current batches and regroups whatever remains in candidateItemsMap, resetting
   * newBatchID from the highest batch ID found.
   */
  public synchronized void reopen() throws StoreException {
    candidateBatchesMap.clear();
    initItemBatches();
  }

  public synchronized boolean isOpen() throws StoreException {
    return store.isOpen();
  }

  public synchronized void persist() throws StoreException {
      store.persist();
  }

  /**
   * Writes a fresh info map holding version, cycle, start links, maxItems and every counter value,
   * and keeps the map the store returns as infoMap.
   */
  public synchronized void updateInfoMap() throws StoreException {
    Map<String, Object> infoMap = new HashMap<>();
    infoMap.put(INFO_MAP_MAJOR_VERSION, Version.CURRENT.getMajorVersion());
    infoMap.put(INFO_MAP_MINOR_VERSION, Version.CURRENT.getMinorVersion());
    infoMap.put(INFO_MAP_CURRENT_CRAWL_CYCLE, crawlCycle);
    if (finished) infoMap.put(INFO_MAP_COMPLETED_CRAWL_CYCLE, crawlCycle);
    infoMap.put("startLinks", startLinks);
    infoMap.put("maxItems", maxItems < 0 ? -1 : maxItems);
    if (null != counters) for (String counter : counters.getCounterNames()) {
      infoMap.put(counter, counters.get(counter));
    }
    this.infoMap = store.putInfoMap(infoMap);
  }

    /**
     * Creates the accessor on the first call; later calls return the same instance and ignore
     * maxEntries.
     */
    public synchronized StoreAccessor getAccessor(int maxEntries) throws StoreException {
        if (null == accessor) accessor = new StoreAccessor(store, maxEntries);
        return accessor;
    }

    /**
     * Clears the maps and shuts the store down without calling close, unlike shutdown; it does
     * nothing when the store is already closed.
     */
    public synchronized void cleanupOnFailure() throws StoreException {
    synchronized (lock) {
      if (store.isOpen()) {
        clearMaps();
        store.shutdown();
        if (null != accessor) accessor.close();
      }
    }
  }

  /**
   * A failure from close or shutdown is held while the accessor is still closed and the maps are
   * cleared, then rethrown; an accessor failure is only logged.
   */
  public synchronized void shutdown() throws StoreException {
    StoreException e = null;
    synchronized (lock) {
      if (store.isOpen()) {
        try {
          if (null != candidateBatchesMap) candidateBatchesMap.clear();
          store.close();
          store.shutdown();
        } catch (StoreException storeEx) {
          e = storeEx;
        }
        try {
          if (null != accessor) accessor.close();
        } catch (StoreException accessorEx) {
          LOG.error("Failed to close the crawldb accessor", accessorEx);
        }
      }
    }
    // Runs even when the store was already closed or closing it failed.
    clearMaps();
    if (null != e) throw e;
  }

  /**
   * Returns 0 for an unknown name, before open completes, and whenever the crawler is not active.
   */
  public int getMapSize(String mapName) {
    int s = 0;
    if (null != maps && crawler.isActive()) {
      Map m = maps.get(mapName);
      s = null == m ? 0 : m.size();
    }
    return s;
  }

  /**
   * Scans all keys for the smallest; with no batches left it returns Long.MAX_VALUE, so check
   * hasMoreBatches first.
   */
  public long getFirstBatchID() {
    long batchID, minBatchID = Long.MAX_VALUE;
    synchronized (lock) {
      for (long batchId : candidateBatchesMap.keySet()) {
        if ((batchID = batchId) < minBatchID) minBatchID = batchID;
      }
    }
    return minBatchID;
  }

  public boolean hasMoreBatches() {
    synchronized (lock) { return !candidateBatchesMap.isEmpty(); }
  }

  /**
   * Returns a copy of the batch in which every item still present in candidateItemsMap is marked
   * fetched, on both the fetch item and the stored crawl item. Items whose candidate is gone are
   * dropped from the copy. An unknown batch ID gives null, and the stored batch stays until
   * removeBatch.
   */
  public Collection<FetchItem> getBatch(long batchID) {
    Collection<FetchItem> batch = candidateBatchesMap.get(batchID);
    if (null != batch) {
      batch = new ArrayList<>(batch);
      synchronized (lock) {
        Iterator<FetchItem> itr = batch.iterator();
        FetchItem fi;
        CrawlItem ci;
        while (itr.hasNext()) {
          if (null == (ci = candidateItemsMap.get((fi = itr.next()).getID()))) itr.remove();
          else {
            fi.setFetched(true);
            ci.setFetched(true);
            // Put back so that a store-backed map keeps the changed flag.
            candidateItemsMap.put(ci.getID(), ci);
          }
        }
      }
    }
    return batch;
  }

  public void removeBatch(long batchID) {
    synchronized (lock) { candidateBatchesMap.remove(batchID); }
  }

  /**
   * Filters fetched items, records deletes and errors, and drops skippable items together with
   * their embedded content. New links from the remaining items become candidates, and then those
   * items are merged. The whole pass holds the lock, and it edits the caller's collection in
   * place.
   */
  public void processFetchedItems(Collection<FetchItem> fetchItems) {
    synchronized (lock) {
      boolean skippable;
      for (Iterator<FetchItem> itr = fetchItems.iterator(); itr.hasNext();) {
        FetchItem fi = itr.next();
        // Items that getBatch did not mark as fetched are removed from the collection and not
        // processed.
        if (!fi.isFetched()) {
          itr.remove();
          continue;
        } else {
          // Unaliasing can make the item skippable; dedupe receives that result and may also set
          // it.
          skippable = fi.isAlias() && aliasProcessor.unalias(fi);
          skippable |= hasDedupe && dedupeProcessor.dedupe(fi, skippable);
          // A start link (batch 0) failing in the first cycle aborts the crawl with its error as
          // the cause.
          if (fi.isError() && 0L == fi.getBatchID() && 1 == crawlCycle) {
            throw new RuntimeException("Failed start-link: [ " + fi.getID() + " ]", fi.getError()) ;
          }
          // With delete on, every skippable item takes this branch. Emitted items are queued for
          // deletion, unemitted error items are filed as errors, and the item is then skipped
          // either way.
          if (shouldDelete(fi, skippable)) {
            if (fi.isEmitted()) deletedItemsMap.put(fi.getID(), new DeleteItem(fi.getCrawlItem()));
            else if (fi.isError()) errorItemsMap.put(fi.getID(), fi.getCrawlItem());
            skippable = true;
          }
          // Skipped items lose their pre-populated embedded IDs; integer-numbered children are
          // removed by parent (null range) and leave the candidates and the collection.
          if (skippable) {
            // GET RID of pre-populated embeddeds
            clearEmbedded(
              fi.getCrawlItem(),
              fi.getEmbeddedIDs(),
              fi.getDiscardedEmbeddedIDs(),
              null,
              getRangedIntegerEmbeddedIDs(fi.getIntegerEmbeddedIDs()));
            candidateItemsMap.remove(fi.getID());
            itr.remove();
          }
        }
      }
      // Only items that were not skipped are searched for links and merged; aliased items have
      // their emitted date reset to 0 before the merge.
      if (!fetchItems.isEmpty()) {
        findNewCandidates(fetchItems);
        for (FetchItem fi : fetchItems) {
          if (fi.isAlias()) fi.setEmittedDate(0L);
          fi.merge();
        }
      }
    }
  }

  /**
   * Only with dedupe on: each non-error, dedupeable embedded item that dedupeEmbedded reports is
   * removed from items and its ID returned. Without dedupe the result is empty and items is
   * unchanged.
   */
  public Set<String> processEmbeddedItems(Collection<EmbeddedFetchItem> items) {
    Set<String> skippables = new HashSet<>();
    if (hasDedupe) {
      synchronized (lock) {
        for (Iterator<EmbeddedFetchItem> itr = items.iterator(); itr.hasNext();) {
          EmbeddedFetchItem eFI = itr.next();
          if (!eFI.isError() && eFI.isDedupeable() && dedupeProcessor.dedupeEmbedded(eFI)) {
            skippables.add(eFI.getID());
            itr.remove();
        } }
      }
    }
    return skippables;
  }

  /**
   * A non-embedded item takes its depth, linked flag and embedded ID sets from the candidate
   * stored under its original ID. That candidate is then removed, and the item is filed under its
   * own ID in errors or finished. Embedded items are recorded only when in error. The store is
   * persisted after each call, and a failure is rethrown unchecked.
   */
  public void finishItems(Collection<CrawlItem> ciColl) {
    synchronized (lock) {
      CrawlItem ciCandidate;
      for (CrawlItem ci : ciColl) {
        if (isEmbedded(ci.getID())) {
          if (ci.isError()) { errorItemsMap.put(ci.getID(),ci); }
        } else {
          ciCandidate = candidateItemsMap.get(ci.getOrigID());
          ci.setDepth(ciCandidate.getDepth());
          if (ciCandidate.isLinked()) ci.link();
          if (ciCandidate.hasEmbeddedIDs()) ci.setEmbeddedIDs(ciCandidate.getEmbeddedIDs());
          if (ciCandidate.hasDiscardedEmbeddedIDs()) ci.setDiscardedEmbeddedIDs(ciCandidate.getDiscardedEmbeddedIDs());
          if (ciCandidate.hasIntegerEmbeddedIDs()) ci.setIntegerEmbeddedIDs(ciCandidate.getIntegerEmbeddedIDs());
          candidateItemsMap.remove(ci.getOrigID());
          // Cleared once the candidate is removed, since the item is now filed under its own ID.
          ci.setOrigID(null);
          (ci.isError() ? errorItemsMap : finishedItemsMap).put(ci.getID(), ci);
        }
      }
      try {
          store.persist();
      } catch (StoreException e) {
        throw new RuntimeException(e);
    }
    }
  }

  /**
   * Looks for the container among candidates by its original ID first, then among finished and
   * error items by its fetched ID, and throws when none holds it.
   */
  public void finishEmbeddedItems(
      EmbeddedContentContainer container,
      Set<String> ids,
      Set<String> discardedIDs,
      Map<String, Integer> integerIDs,
      EmbeddedStatus status) {
    synchronized (lock) {
      String key;
      Map<String, CrawlItem> map;
      if (candidateItemsMap.containsKey(container.getContainerOrigID())) {
        key = container.getContainerOrigID();
        map = candidateItemsMap;
      } else if (finishedItemsMap.containsKey(container.getContainerFetchedID())) {
        key = container.getContainerFetchedID();
        map = finishedItemsMap;
      } else if (errorItemsMap.containsKey(container.getContainerFetchedID())) {
        key = container.getContainerFetchedID();
        map = errorItemsMap;
      } else {
        throw new RuntimeException(
          "Unable to locate parent for embedded items: [ " +
          container.getContainerOrigID() + " -> " +
          container.getContainerFetchedID() + " ]");
      }
      // Removed first so that STOPPED can move it into the candidates; the other statuses put it
      // back under the same key.
      CrawlItem ci = map.remove(key);
      switch (status) {
        case FINISHED:
          // Clears the embedded IDs that the previous parse had but this one lacks, then stores
          // the new sets.
          mergeEmbeddedIDsOnFinish(ci, ids, discardedIDs, integerIDs);
          map.put(key, ci);
          break;
        case STOPPED:
          // Keeps the union of old and new embedded IDs and resets the item, so it is fetched
          // again as a candidate.
          mergeEmbeddedIDsOnNonFinish(ci, ids, discardedIDs, integerIDs);
          candidateItemsMap.put(ci.getID(), ci); // note: different map!
          break;
        case ERROR:
          mergeEmbeddedIDsOnNonFinish(ci, ids, discardedIDs, integerIDs);
          map.put(key, ci);
          break;
      }
    }
  }

  /**
   * Returns false while processDefunctSignatures still returns true, and each call logs the next
   * round number. Deletion runs only once the crawl counts as finished and delete is on.
   */
  public boolean finishCrawl() {
    finished = true;
    if (hasDedupe) {
      synchronized (lock) {
        LOG.info(
          "Processing defunct signatures... (round {})",
          ++processDefunctSignaturesRound);
        finished = !dedupeProcessor.processDefunctSignatures();
      }
    }
    if (finished && hasDelete) runDeletion();
    return finished;
  }

  private void findNewCandidates(Collection<FetchItem> fetchItems) {
    // first rewrite/remove illegal URLs to make sure they will never be
    // added to our maps below; if that doesn't result in _any_ new links,
    // there is nothing more to do
    boolean foundNewLinks = false;
    for (FetchItem fi : fetchItems) {
      if (!fi.hasLinks()) continue;
      Set<String> rewrittenLinks = new HashSet<>();
      for (String link : fi.getLinks()) {
        String rewrittenLink = rewriteLink(link);
        if (isLegalLink(rewrittenLink)) rewrittenLinks.add(rewrittenLink);
      }
      fi.setLinks(rewrittenLinks);
      foundNewLinks |= !fi.getLinks().isEmpty();
    }
    // New candidates are gathered per fetch item and inserted as batches after that item's links
    // are handled.
    if (!foundNewLinks) return;
    List<CrawlItem> newCIs = new ArrayList<>();
    for (FetchItem fi : fetchItems) {
      // With the budget at zero the whole pass stops; batches inserted for earlier items stay.
      if (0 == maxItems) return;
      // maxDepth -1 means no depth limit; with maxDepth 2, links found on an item at depth 2 would
      // be at depth 3 and are skipped.
      if (!fi.hasLinks() || maxDepth > -1 && fi.getDepth() + 1 > maxDepth) continue;
      for (String legalRewrittenLink : fi.getLinks()) {
        // A known link only updates the existing entry's depth or linked state, and a link that is
        // an alias updates its alias target. Links that are inverse-alias keys or pending deletes
        // are ignored.
        if (candidateItemsMap.containsKey(legalRewrittenLink)) {
          updateExistingCI(candidateItemsMap, legalRewrittenLink, fi.getDepth() + 1);
        } else if (finishedItemsMap.containsKey(legalRewrittenLink)) {
          updateExistingCI(finishedItemsMap, legalRewrittenLink, fi.getDepth() + 1);
        } else if (errorItemsMap.containsKey(legalRewrittenLink)) {
          updateExistingCI(errorItemsMap, legalRewrittenLink, fi.getDepth() + 1);
        } else if (aliasMap.containsKey(legalRewrittenLink)) {
          updateAliasMap(legalRewrittenLink, fi.getFetchedID(), fi.getDepth() + 1);
        } else if (!inverseAliasMap.containsKey(legalRewrittenLink) && !deletedItemsMap.containsKey(legalRewrittenLink)) {
          // link not known yet, so it becomes a new candidate
          CrawlItem newCI = new CrawlItem(legalRewrittenLink, fi.getFetchedID());
          newCI.setDepth(fi.getDepth() + 1);
          newCIs.add(newCI);
          // Budget used up: stop this item's links; the check at the top of the next outer
          // iteration then returns.
          if (0 == --maxItems) break;
        }
      }
      if (!newCIs.isEmpty()) { insertCandidateBatch(newCIs); newCIs = new ArrayList<>(); }
    }
  }

  /**
   * Splits pending deletes into chunks of at most chunkSize, skipping items already deleted and
   * dropping ones that are finished again, and sends each chunk to crawler.doDelete. It then polls
   * every 100 ms until all futures are done, writing each returned item back.
   */
  private void runDeletion() {
    if (deletedItemsMap.isEmpty()) return;
    LOG.info("Running deletion...");
    List<DeleteItem> deletes;
    // Counts down per visited entry; used only to size the next chunk list.
    int remaining = deletedItemsMap.size();
    DeleteItemFutures diFutures = new DeleteItemFutures();
    for (Iterator<DeleteItem> diItr = deletedItemsMap.values().iterator(); diItr.hasNext(); ) {
      deletes = new ArrayList<>(Math.min(chunkSize, remaining));
      for (DeleteItem di; diItr.hasNext() && deletes.size() < chunkSize; remaining--) {
        di = diItr.next();
        // An item now present in finishedItemsMap under the same ID is no longer deleted and
        // leaves the queue.
        if (finishedItemsMap.containsKey(di.getID())) diItr.remove();
        else if (!di.isDeleted()) deletes.add(di);
      }
      if (!deletes.isEmpty()) diFutures.add(crawler.doDelete(deletes));
    }
    Collection<DeleteItem> deletes2;
    while (!diFutures.isEmpty()) {
      Utils.sleep(100);
      for (Iterator<Future<Collection<DeleteItem>>> dfItr = diFutures.iterator(); dfItr.hasNext(); ) {
        Future<Collection<DeleteItem>> diFuture = dfItr.next();
        if (!diFuture.isDone()) continue;
        else try {
          deletes2 = diFuture.get();
          for (DeleteItem di : deletes2) deletedItemsMap.put(di.getID(), di);
          dfItr.remove();
        } catch (ExecutionException | InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  /**
   * With an existing info map, the start links must match or the store is wiped; without one, a
   * fresh info map with cycle 0 is written. Each named map is reused when present, else created,
   * and the batch map is always created new.
   */
  private void initMaps() throws StoreException {
    infoMap = store.getInfoMap();
    if (null != infoMap) ensureUnchangedStartLinks();
    else updateInfoMap();
    store.persist();

    aliasMap = store.hasMap(ALIAS_MAP) ? store.getMap(ALIAS_MAP) : store.makeNewMap(ALIAS_MAP);
    inverseAliasMap = store.hasMap(INVERSE_ALIAS_MAP) ? store.getMap(INVERSE_ALIAS_MAP) : store.makeNewMap(INVERSE_ALIAS_MAP);
    candidateItemsMap = store.hasMap(CANDIDATES_MAP) ? store.getMap(CANDIDATES_MAP) : store.makeNewMap(CANDIDATES_MAP);
    finishedItemsMap = store.hasMap(FINISHED_MAP) ? store.getMap(FINISHED_MAP) : store.makeNewMap(FINISHED_MAP);
    errorItemsMap = store.hasMap(ERRORS_MAP) ? store.getMap(ERRORS_MAP) : store.makeNewMap(ERRORS_MAP);
    signaturesMap = store.hasMap(SIGNATURES_MAP) ? store.getMap(SIGNATURES_MAP) : store.makeNewMap(SIGNATURES_MAP);
    defunctSignaturesMap =  store.hasMap(DEFUNCT_SIGNATURES_MAP) ? store.getMap(DEFUNCT_SIGNATURES_MAP) : store.makeNewMap(DEFUNCT_SIGNATURES_MAP);
    deletedItemsMap = store.hasMap(DELETED_MAP) ? store.getMap(DELETED_MAP) : store.makeNewMap(DELETED_MAP);
    candidateBatchesMap = store.makeNewMap(CANDIDATE_BATCHES_MAP);
    // Cast relies on the cycle being stored as an Integer, as updateInfoMap writes it.
    crawlCycle = (Integer)infoMap.get(INFO_MAP_CURRENT_CRAWL_CYCLE);
    store.persist();
  }

  /**
   * Picks the starting state from the cycle: seeds a fresh store, starts a new cycle after a
   * completed one, or resumes an interrupted one. It then writes the info map and persists.
   */
  private void initItems() throws StoreException {
    // Fresh store: seed the start links as batch 0 and begin cycle 1.
    if (0 == crawlCycle) {
      insertStartLinks();
      crawlCycle = 1;
    } else {
      int completedCrawlCycle = 0;
      if (infoMap.containsKey(INFO_MAP_COMPLETED_CRAWL_CYCLE)) completedCrawlCycle = (Integer)infoMap.get(INFO_MAP_COMPLETED_CRAWL_CYCLE);
      // Previous cycle completed. Refreshable finished and error items go back to candidates, and
      // the start links are seeded again if none are left. Aliases are expired, pending deletes
      // are forgotten, and start links that are neither candidate nor alias pass through the
      // refresh policy before the cycle number rises.
      if (crawlCycle == completedCrawlCycle) {
        insertRecrawlCandidates(finishedItemsMap);
        insertRecrawlCandidates(errorItemsMap);
        if (candidateItemsMap.isEmpty()) insertStartLinks();
        aliasProcessor.expireAliases();
        deletedItemsMap.clear();
        Map<String, CrawlItem> m = new HashMap<>();
        for (String startLink : startLinks) {
          startLink = rewriteLink(startLink);
          if (!candidateItemsMap.containsKey(startLink) && !aliasMap.containsKey(startLink)) {
            CrawlItem ci = new CrawlItem(startLink, null);
            ci.setBatchID(0L);
            m.put(ci.getID(), ci);
          }
        }
        insertRecrawlCandidates(m);
        crawlCycle++;
      } else {
        if (infoMap.containsKey("maxItems")) maxItems = (Integer)infoMap.get("maxItems");
        for (String counter : LocalCrawlController.COUNTERS) {
          if (!infoMap.containsKey(counter)) LOG.warn("Missing counter in infoMap: '{}'", counter);
          else counters.set(counter, (Long) infoMap.get(counter));
        }
        candidateBatchesMap.clear();
      }
    }
    // Without dedupe, stored and defunct signatures are discarded.
    if (!hasDedupe) { signaturesMap.clear(); defunctSignaturesMap.clear(); }
    updateInfoMap();
    store.persist();
  }

  /**
   * Groups every candidate into a FetchItem list by its batch ID and adds empty lists for missing
   * IDs between the lowest and highest. It sets newBatchID one above the highest. For example,
   * candidates in batches 0, 1 and 4 give entries 0 through 4, with 2 and 3 empty, and newBatchID
   * 5.
   */
  private void initItemBatches() {
    long minBatchID = Integer.MAX_VALUE, maxBatchID = Integer.MIN_VALUE, batchID;
    // Initial capacity is at least 1000, or the number of chunks when that is larger.
    Map<Long,List<FetchItem>> cbm = new HashMap<>(Math.max(1000, candidateItemsMap.size() / chunkSize));
    long i;
    for (CrawlItem ci : candidateItemsMap.values()) {
      if (ci.isError() && !ci.getError().getPhase().equals(CrawlPhase.FETCH)) {
        // failed after the fetch phase, so the item has to be fetched again
        ci.setLastModified(0L);
        ci.setContentSignature(null);
        ci.markAsFailedEmit();
      }
      batchID = ci.getBatchID();
      List<FetchItem> batch = cbm.get(batchID);
      if (null == batch) batch = new ArrayList<>();
      batch.add(new FetchItem(ci));
      cbm.put(batchID, batch);
      if (batchID < minBatchID) minBatchID = batchID;
      if (batchID > maxBatchID) maxBatchID = batchID;
    }
    for (i = minBatchID; i < maxBatchID; i++)
      if (!cbm.containsKey(i))
        cbm.put(i, Collections.<FetchItem>emptyList());
    newBatchID = maxBatchID + 1;
    candidateBatchesMap.putAll(cbm);
  }

  /**
   * Applies the current link rewriter and checker to every candidate, finished and error item. An
   * illegal item loses its signature when dedupe is on and is queued for deletion under its old ID
   * if it was emitted. Its embedded items are then cleared and the item removed. A legal item
   * whose ID changed is moved to the new key.
   */
  private void reevaluateCrawlDB() {
    LOG.info("Reevaluating the crawldb...");
    for (String mapKey : new String[] { CANDIDATES_MAP, FINISHED_MAP, ERRORS_MAP }) {
      Map<String, CrawlItem> m = maps.get(mapKey);
      for (Iterator<Map.Entry<String, CrawlItem>> itr = m.entrySet().iterator(); itr.hasNext();) {
        Map.Entry<String, CrawlItem> e = itr.next();
        CrawlItem ci = e.getValue();
        String oID = ci.getID();
        ci.setID(rewriteLink(oID));
        if (!isLegalLink(ci.getID())) {
          if (hasDedupe && ci.hasSignature()) dedupeProcessor.expireSignature(ci.getSignature());
          if (ci.isEmitted() && !deletedItemsMap.containsKey(oID)) {
            // Restores the old ID so that the delete targets what was emitted.
            ci.setID(oID);
            deletedItemsMap.put(ci.getID(), new DeleteItem(ci));
          }
          clearEmbedded(ci, ci.getEmbeddedIDs(), ci.getDiscardedEmbeddedIDs(), null, getRangedIntegerEmbeddedIDs(ci.getIntegerEmbeddedIDs()));
          itr.remove();
        } else if (!oID.equals(ci.getID())) {
          m.put(ci.getID(), ci);
          itr.remove();
        }
      }
    }
  }

  static boolean isEmbedded(CrawlItem ci) { return isEmbedded(ci.getID()); }

  /**
   * An ID containing '#' is treated as embedded content of another item and is never recrawled on
   * its own.
   */
  static boolean isEmbedded(String id) { return id.contains("#"); }

  /**
   * Unions the stored embedded IDs into the new sets and keeps the larger counter per integer
   * parent; for example, stored p=5 and new p=3 give p=5. No embedded ID is cleared. The passed
   * sets and map are modified, then stored on the item, and lastModified and the signature are
   * reset.
   */
  private void mergeEmbeddedIDsOnNonFinish(
      CrawlItem ci,
      Set<String> ids,
      Set<String> discardedIDs,
      Map<String, Integer> integerIDs) {
    if (ci.hasEmbeddedIDs()) ids.addAll(ci.getEmbeddedIDs());
    if (ci.hasDiscardedEmbeddedIDs()) discardedIDs.addAll(ci.getDiscardedEmbeddedIDs());
    if (ci.hasIntegerEmbeddedIDs()) for (Map.Entry<String, Integer> e : ci.getIntegerEmbeddedIDs().entrySet()) {
      integerIDs.put(e.getKey(), integerIDs.containsKey(e.getKey())
        ? Math.max(e.getValue(), integerIDs.get(e.getKey())) : e.getValue());
    }
    ci.setLastModified(0L);
    ci.setContentSignature(null);
    ci.setEmbeddedIDs(ids);
    ci.setDiscardedEmbeddedIDs(discardedIDs);
    ci.setIntegerEmbeddedIDs(integerIDs);
  }

  /**
   * Finds the embedded IDs the previous parse had but the finished one lacks, and clears them. A
   * previous discarded ID that now appears in either new set is kept. An integer parent now absent
   * is marked null (the parent as a whole). A lower counter yields the range of vanished numbers;
   * for example, stored p=7 and new p=4 give [5, 7].
   */
  private void mergeEmbeddedIDsOnFinish(
      CrawlItem ci,
      Set<String> ids,
      Set<String> discardedIDs,
      Map<String, Integer> integerIDs) {
    Set<String> prevIDs = new HashSet<>(), prevDiscardedIDs = new HashSet<>();
    Map<String, Integer[]> prevIntegerIDs = new HashMap<>();
    String parent;
    int counter, newCounter;
    if (ci.hasEmbeddedIDs()) {
      prevIDs.addAll(ci.getEmbeddedIDs());
      prevIDs.removeAll(ids); // find out which have been left out
    }
    if (ci.hasDiscardedEmbeddedIDs()) {
      prevDiscardedIDs.addAll(ci.getDiscardedEmbeddedIDs());
      prevDiscardedIDs.removeAll(ids); // find out which have been left out
      prevDiscardedIDs.removeAll(discardedIDs);
    }
    if (ci.hasIntegerEmbeddedIDs()) for (Map.Entry<String, Integer> e : ci.getIntegerEmbeddedIDs().entrySet()) {
      parent = e.getKey();
      counter = e.getValue();
      if (!integerIDs.containsKey(parent)) prevIntegerIDs.put(parent, null); // was removed
      else if ((newCounter = integerIDs.get(parent)) < counter) // parent parsed successfully, but was shorter than before
        prevIntegerIDs.put(parent, new Integer[]{++newCounter, counter}); // range of ids that are gone now
    }
    // Passing the new discarded set stops a previous canonical ID that is now discarded from being
    // cleared as canonical.
    clearEmbedded(ci, prevIDs, prevDiscardedIDs, discardedIDs, prevIntegerIDs);
    ci.setEmbeddedIDs(ids);
    ci.setDiscardedEmbeddedIDs(discardedIDs);
    ci.setIntegerEmbeddedIDs(integerIDs);
  }

  /**
   * A previous ID is removed from the alias maps (as canonical unless it is now discarded) and
   * queued for deletion. A previously discarded ID only loses its alias entries. For integer
   * ranges, null deletes the parent ID itself, otherwise each parent#i in the inclusive range is
   * deleted.
   */
  private void clearEmbedded(
      CrawlItem ci,
      Set<String> prevIDs,
      Set<String> prevDiscardedIDs,
      Set<String> discardedIDs,
      Map<String, Integer[]> prevIntegerIDs) {
    if (null != prevIDs) for (String prevID : prevIDs) {
      if (null == discardedIDs || !discardedIDs.contains(prevID)) clearEmbeddedID(prevID, true);
      deleteEmbeddedID(ci, prevID);
    }
    if (null != prevDiscardedIDs) for (String prevDiscardedID : prevDiscardedIDs) {
      clearEmbeddedID(prevDiscardedID, false);
    }
    String parent;
    int start, end;
    if (null != prevIntegerIDs) {
      for (Map.Entry<String, Integer[]> e : prevIntegerIDs.entrySet()) {
        parent = e.getKey();
        if (null == e.getValue()) deleteEmbeddedID(ci, parent);
        else {
          start = e.getValue()[0];
          end = e.getValue()[1];
          for (int i = start; i <= end; i++) deleteEmbeddedID(ci, parent + "#" + i);
        }
      }
    }
  }

  /**
   * Removes the ID as an alias, taking it out of its target's alias set. If canonical and it has
   * aliases, dedupe expires their signature; without dedupe, every alias and the inverse entry are
   * removed.
   */
  private void clearEmbeddedID(String embeddedID, boolean isCanonical) {
    AliasTarget at;
    Aliases aliases;
    if (null != (at = aliasMap.remove(embeddedID))) {
      aliases = inverseAliasMap.get(at.getID());
      aliases.remove(embeddedID);
      inverseAliasMap.put(at.getID(), aliases);
    }
    if (isCanonical && null != (aliases = inverseAliasMap.get(embeddedID))) {
      if (hasDedupe) dedupeProcessor.expireSignature(aliases.getSignature());
      else {
        for (String alias : aliases) aliasMap.remove(alias);
        inverseAliasMap.remove(embeddedID);
      }
    }
  }

  /**
   * Only with delete on: queues a delete for the ID, created with the parent's ID and carrying the
   * parent's error when there is one.
   */
  private void deleteEmbeddedID(CrawlItem parent, String id) {
    if (hasDelete) {
      CrawlItem dCI = new CrawlItem(id, parent.getID());
      if (parent.isError()) dCI.setError(parent.getError());
      deletedItemsMap.put(id, new DeleteItem(dCI));
    }
  }

  /**
   * Turns per-parent counters into entries with a null range, which clearEmbedded treats as
   * deleting each parent ID; null input gives null.
   */
  private static Map<String, Integer[]> getRangedIntegerEmbeddedIDs(Map<String, Integer> m) {
    Map<String, Integer[]> r = null;
    if (null != m) {
      r = new HashMap<>(m.size());
      for (Map.Entry<String, Integer> me : m.entrySet()) r.put(me.getKey(), null);
    }
    return r;
  }

  /**
   * Without a configured link checker every link is legal.
   */
  boolean isLegalLink(String link) { return !config.hasLinkChecker() || config.getLinkChecker().isLegalLink(link); }

  /**
   * Without a configured rewriter links are returned unchanged.
   */
  String rewriteLink(String link) { return !config.hasLinkRewriter() ? link : config.getLinkRewriter().rewriteLink(link); }

  boolean shouldDelete(FetchItem fi) { return hasDelete && shouldDelete(fi.getCrawlItem()); }

  /**
   * With delete on, a skippable item is always deleted; otherwise only an error item that reached
   * the error threshold is.
   */
  boolean shouldDelete(FetchItem fi, boolean skippable) { return hasDelete && (skippable || shouldDelete(fi.getCrawlItem())); }

  boolean shouldDelete(CrawlItem ci) {
    // For example, with deleteErrorsAfter 3 an error item with a count of 3 or more is deleted,
    // and with 0 none are.
    return hasDelete && ci.isError() && deleteErrorsAfter > 0 && ci.getErrorCount() >= deleteErrorsAfter;
  }

  /**
   * Splits the items into consecutive batches of at most chunkSize, each with a new ID from
   * newBatchID; for example, 250 items with chunkSize 100 give batches of 100, 100 and 50. An item
   * takes the batch ID only if its own is -1, and every item is put in candidateItemsMap.
   */
  void insertCandidateBatch(Collection<CrawlItem> crawlItems) {
    List<FetchItem> batch;
    long batchID;
    Iterator<CrawlItem> itr = crawlItems.iterator();
    for (int batchSize, i = 0; itr.hasNext();) {
      batchID = newBatchID++;
      batchSize = Math.min(chunkSize, crawlItems.size() - i);
      batch = new ArrayList<>(batchSize);
      for (CrawlItem ci; itr.hasNext() && batch.size() < batchSize;) {
        ci = itr.next();
        if (-1L == ci.getBatchID()) ci.setBatchID(batchID);
        candidateItemsMap.put(ci.getID(), ci);
        batch.add(new FetchItem(ci));
      }
      candidateBatchesMap.put(batchID, batch);
      i += batch.size();
    }
  }

  /**
   * The first link to an unlinked item marks it linked and sets the depth, and later links only
   * lower the depth. The entry is put back so the map keeps the change.
   */
  void updateExistingCI(Map<String, CrawlItem> map, String key, int newDepth) {
    CrawlItem eci = map.get(key);
    if (eci.isLinked()) { if (newDepth < eci.getDepth()) { eci.setDepth(newDepth); map.put(key, eci); } }
    else { eci.link(); eci.setDepth(newDepth); map.put(key, eci); }
  }
  
  /**
   * Does nothing when the alias is absent; otherwise it marks the alias linked and re-parents it
   * when the new depth is lower.
   */
  void updateAliasMap(String alias, String parent, int depth) {
    AliasTarget at = aliasMap.get(alias);
    if (null != at) {
      at.link();
      if (depth < at.getDepth()) { at.setParentID(parent); at.setDepth(depth); }
      aliasMap.put(alias, at);
    }
  }

  /**
   * A null alias is ignored; otherwise it is added to the key's alias set, creating the set when
   * the key is new.
   */
  void updateInverseAliasMap(String key, String newAlias) {
    if (null != newAlias) {
      Aliases aliases = inverseAliasMap.containsKey(key) ? inverseAliasMap.get(key) : new Aliases();
      aliases.add(newAlias);
      inverseAliasMap.put(key, aliases);
    }
  }

  /**
   * Start links are inserted rewritten, as batch 0, each costing one item from the budget.
   */
  private void insertStartLinks() {
    for (String startLink : startLinks) {
      if (0 == maxItems) break;
      CrawlItem ci = new CrawlItem(rewriteLink(startLink), null);
      ci.setBatchID(0L);
      candidateItemsMap.put(ci.getID(), ci);
      --maxItems;
    }
  }

  /**
   * Compares stored and configured start links regardless of order; any difference removes every
   * map in the store and writes a fresh info map. A stored info map without start links is an
   * error.
   */
  private void ensureUnchangedStartLinks() throws StoreException {
    String[] oldStartLinks = (String[])infoMap.get("startLinks");
    if (null == oldStartLinks) throw new StoreException(
      "Incomplete crawldb info: startLinks=null");
    Arrays.sort(oldStartLinks);
    Arrays.sort(startLinks);
    if (!Arrays.equals(oldStartLinks, startLinks)) {
      LOG.warn("################################################################################");
      LOG.warn("###                                                                          ###");
      LOG.warn("###   WARNING: {} changed in-between crawls, clearing the crawldb!   ###", "startLinks");
      LOG.warn("###                                                                          ###");
      LOG.warn("################################################################################");
      for (String mapName : store.getMapNames()) store.removeMap(mapName);
      updateInfoMap();
    }
  }
  /**
   * Embedded items are removed from the source map. Other items that fit the budget and pass the
   * refresh policy are reset, moved to candidates, and removed from the source.
   */
  private void insertRecrawlCandidates(Map<String, CrawlItem> map) {
    for(Iterator<CrawlItem> itr = map.values().iterator(); itr.hasNext();) {
      CrawlItem ci = itr.next();
      if (isEmbedded(ci)) {
        // embedded items are not recrawled on their own
        itr.remove();
      } else {
        if (0 != maxItems && config.getRefreshPolicy().shouldRefresh(ci)) {
          ci.reset();
          candidateItemsMap.put(ci.getID(), ci);
          --maxItems;
          itr.remove();
        }
      }
    }
  }

  private void clearMaps() {
    // clearing the store's maps can fail with an IllegalAccessError, which is ignored
    try {
      // The null checks let this run when open did not get far enough to load every map.
      if (null != infoMap) infoMap.clear();
      if (null != aliasMap) aliasMap.clear();
      if (null != inverseAliasMap) inverseAliasMap.clear();
      if (null != candidateItemsMap) candidateItemsMap.clear();
      if (null != candidateBatchesMap) candidateBatchesMap.clear();
      if (null != finishedItemsMap) finishedItemsMap.clear();
      if (null != errorItemsMap) errorItemsMap.clear();
      if (null != signaturesMap) signaturesMap.clear();
      if (null != defunctSignaturesMap) defunctSignaturesMap.clear();
      if (null != deletedItemsMap) deletedItemsMap.clear();
    } catch (IllegalAccessError e) {
    }
  }

}
