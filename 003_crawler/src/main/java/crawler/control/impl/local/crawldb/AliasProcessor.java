package crawler.control.impl.local.crawldb;

import crawler.common.AliasTarget;
import crawler.common.Aliases;
import crawler.common.Counters;
import crawler.common.CrawlItem;
import crawler.common.DeleteItem;
import crawler.common.FetchItem;
import crawler.common.config.CrawlConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the alias map and its inverse in step with the crawl DB's item maps, so a fetched ID that
 * resolved to another ID is tracked once.
 */
public class AliasProcessor {
  private static final Logger LOG = LoggerFactory.getLogger(AliasProcessor.class);
  
  private CrawlDB crawlDB;
  private Counters counters;
  
  private Map<String, AliasTarget> aliasMap;
  private Map<String, Aliases> inverseAliasMap;

  private Map<String, CrawlItem> candidateItemsMap;
  private Map<String, CrawlItem> finishedItemsMap;
  private Map<String, CrawlItem> errorItemsMap;
  private Map<String, DeleteItem> deletedItemsMap;
  
  private final int aliasExpiration;
  private final boolean hasDedupe;
  
  AliasProcessor(CrawlConfig config) {
    this.aliasExpiration = config.getGlobalInteger("aliasExpiration");
    this.hasDedupe = config.getGlobalBoolean("dedupe");
  }
  
  void setCrawlDBAndCounters(CrawlDB crawlDB, Counters counters) {
    this.crawlDB = crawlDB;
    this.counters = counters;
    
    this.aliasMap = crawlDB.aliasMap;
    this.inverseAliasMap = crawlDB.inverseAliasMap;

    this.candidateItemsMap = crawlDB.candidateItemsMap;
    this.finishedItemsMap = crawlDB.finishedItemsMap;
    this.errorItemsMap = crawlDB.errorItemsMap;
    this.deletedItemsMap = crawlDB.deletedItemsMap;
  }

  /**
   * Expires stale aliases.
   */
  void expireAliases() {
    LOG.info("Expiring stale aliases...");
    
    int expiredAliasCount = 0;
    Iterator<Map.Entry<String, AliasTarget>> aItr = aliasMap.entrySet().iterator();
    while (aItr.hasNext()) {
      Map.Entry<String, AliasTarget> me = aItr.next();
      final String alias = me.getKey();
      final AliasTarget at = me.getValue();
      // Every surviving alias ages one step per call, so a non-embedded alias expires after
      // aliasExpiration calls; with aliasExpiration 3, the third call removes it.
      at.incAge();
      final boolean isEmbedded = CrawlDB.isEmbedded(alias);
      // Embedded aliases never age out; they are kept exactly while dedupe is on and dropped on
      // the first call when it is off.
      boolean shouldExpire = isEmbedded ? !hasDedupe : at.getAge() >= aliasExpiration;
      if (shouldExpire) {
        // Assumes every alias target has an inverse entry; a target missing from the inverse map
        // would throw here.
        final Aliases inverseAliases = inverseAliasMap.get(at.getID());
        inverseAliases.remove(alias);
        inverseAliasMap.put(at.getID(), inverseAliases);
        expiredAliasCount++;
        aItr.remove();
        LOG.info("Expired alias: [ {} -> {} ]", alias, at.getID());
      } else {
        if (!isEmbedded) {
          // Self-healing: unlink aggregated aliases on each cycle
          at.unlink();
        }
        // Removing through the iterator is the only safe removal during this loop; the put
        // replaces the value of an existing key, so the map is not structurally changed.
        aliasMap.put(alias, at);
      }
    }
    // If we're not supposed to dedupe, remove all embedded entries from
    // _inverseAliasMap_, leaving them orphaned; they should all be leaf.
    Iterator<String> invItr = inverseAliasMap.keySet().iterator();
    while (invItr.hasNext()) {
      String canonical = invItr.next();
      if (!hasDedupe && CrawlDB.isEmbedded(canonical)) {
        invItr.remove();
      }
    }
    
    LOG.info("{} alias{} expired", expiredAliasCount, 1 == expiredAliasCount ? "" : "es");
  }
  
  /**
   * Processes a <code>FetchItem</code>, checking for matching aliases.
   * If the ID is a known alias for another, a number of tests are made
   * to determine what action to take (if any) and the item (well, its ID)
   * is aliased to the known canonical item.
   * @param fi The <code>FetchItem</code> to be processed
   * @return <code>true</code> if the <code>FetchItem</code> can be skipped
   * (and does not, therefore, need further processing), <code>false</code>
   * otherwise.
   */
  boolean unalias(FetchItem fi) {
    boolean skippable = false;
    boolean doDiscard = false;
    // If the alias is known, the canonical ID for fetchedID will be its target;
    // otherwise, fetchedID is canonical. We calculate a corresponding
    // AliasTarget ID to update the inverse alias map with.
    String aliasTargetID = aliasMap.containsKey(fi.getFetchedID()) ? 
        aliasMap.get(fi.getFetchedID()).getID() : fi.getFetchedID();
    // In any case, we add the alias to the alias map
    aliasMap.put(fi.getID(), new AliasTarget(aliasTargetID, fi.getParentID(), fi.getDepth()));
    // Then proceed to figure out whether we track fetchedID and add _id_ as an alias
    if (!crawlDB.isLegalLink(fi.getFetchedID())) {
      // Illegal items are skipped
      if (0L == fi.getBatchID() && 1 == crawlDB.crawlCycle) {
        throw new RuntimeException("Discarded start-link: [ " + fi.getID() + " -> " + fi.getFetchedID() + " ]; msg='Alias to illegal ID'");
      }
      fi.discard("Alias to illegal ID", counters.getCounter("discardedItems"));
      skippable = true;
    } else if (aliasMap.containsKey(fi.getFetchedID()) ||
               inverseAliasMap.containsKey(fi.getFetchedID()) ||
               errorItemsMap.containsKey(fi.getFetchedID()) ||
               finishedItemsMap.containsKey(fi.getFetchedID()) ||
               deletedItemsMap.containsKey(fi.getFetchedID())) {
       // We have previously fetched (or errored, obsoleted, alias'ed) this ID; we skip
      skippable = true;
      doDiscard = true;
    } else if (candidateItemsMap.containsKey(fi.getFetchedID())) {
      CrawlItem ci = candidateItemsMap.get(fi.getFetchedID());
      if (ci.isFetched()) {
        // We've previously fetched this ID, but missed it when looking for errors/aliases; skip
        // (This will probably never happen, since fetchQueue shouldn't contain non-candidates)
        skippable = true;
        doDiscard = true;
      } else { // not yet fetched; merge CrawlItems
        // The still-pending candidate is folded into this fetch and removed, so the canonical ID
        // is not fetched a second time.
        mergeCIs(fi, ci);
        candidateItemsMap.remove(fi.getFetchedID());
      }
    }
    // Always maintain an inverse map as well:
    crawlDB.updateInverseAliasMap(aliasTargetID, fi.getID());
    // Finally, we discard FetchItem if skippable, after the inverse alias map
    // has been updated...
    if (skippable) {
      if (doDiscard) {
        fi.discard("Duplicate", counters.getCounter("discardedItems"));
      }
      // ...we need to make sure the alias is issued a crawl ASAP, in case it never
      // gets crawled again and we don't have a source for its metadata
      if (inverseAliasMap.containsKey(fi.getID())) {
        expireAndRecrawlAlias(fi);
      }
    }
    
    return skippable;
  }

  /**
   * Expires the given alias, sanitizing and issuing a crawl for each of its
   * in-links, even for non-expired aliases. If the alias itself is not
   * sanitary, it is culled without recrawl.
   * @param fi The {@link FetchItem} representing the extant alias.
   */
  private void expireAndRecrawlAlias(FetchItem fi) {
    final String id = fi.getID();
    final Aliases aliases = inverseAliasMap.get(id);

    Aliases embeddedAliases = new Aliases();
    List<CrawlItem> newCIs = new ArrayList<CrawlItem>(aliases.size());
    // Embedded aliases stay under this ID; every other alias is removed from the alias map whether
    // or not its rewritten link is legal.
    for (String alias : aliases) {
      if (CrawlDB.isEmbedded(alias)) {
        embeddedAliases.add(alias);
      } else {
        String rewrittenLink = crawlDB.rewriteLink(alias);
        if (crawlDB.isLegalLink(rewrittenLink)) {
          // Reads the alias entry before it is removed below, to keep its parent, depth and link
          // state on the new candidate.
          AliasTarget at = aliasMap.get(alias);
          CrawlItem newCI = new CrawlItem(rewrittenLink, at.getParentID());
          newCI.setBatchID(fi.getBatchID());
          newCI.setDepth(at.getDepth());
          if (!at.isLinked()) {
            newCI.unlink();
          }
          newCIs.add(newCI);
        }
        aliasMap.remove(alias);
      }
    }
    if (!embeddedAliases.isEmpty()) {
      // Replaces rather than edits the set, so only embedded aliases remain; an empty set removes
      // the key entirely.
      inverseAliasMap.put(id, embeddedAliases);
    } else {
      inverseAliasMap.remove(id);
    }
    if (!newCIs.isEmpty()) {
      crawlDB.insertCandidateBatch(newCIs);
    }
  }
  
  /**
   * Merges the signature and emitted date of <code>ci</code> into
   * <code>fi</code>, and discards an emitted <code>fi</code> as
   * unmodified if it appears unchanged.
   * @param fi <code>FetchItem</code> to merge into
   * @param ci <code>CrawlItem</code> whose contents should be merged
   */
  private void mergeCIs(FetchItem fi, CrawlItem ci) {
    LOG.info("Merging canonical item into alias: [ {} -> {} ]", fi.getID(), fi.getFetchedID());
    
    fi.setSignature(ci.getSignature());
    fi.setEmittedDate(ci.getEmittedDate());
    
    // Possibly detect unmodified items
    long fiLM = fi.getLastModified(), ciLM = ci.getLastModified();
    String fiCS = fi.getContentSignature(), ciCS = ci.getContentSignature();
    
    // Either an equal nonzero last-modified time or an equal non-null content signature is enough;
    // a zero time or null signature never counts as a match.
    if (!fi.isDiscarded() && fi.isEmitted() && 
      ((0 != fiLM && 0 != ciLM && fiLM == ciLM) ||
       (null != fiCS && null != ciCS && fiCS.equals(ciCS)))
    ) {
      fi.discard("Unmodified", counters.getCounter("discardedItems"));
    }
  }
  
}
