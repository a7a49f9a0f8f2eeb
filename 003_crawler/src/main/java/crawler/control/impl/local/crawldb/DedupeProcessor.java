/*
 * Detects duplicate content through the crawl DB's maps: signaturesMap gives a signature's
 * canonical ID, aliasMap gives each duplicate its AliasTarget, and inverseAliasMap holds a
 * canonical item's aliases. dedupe() and dedupeEmbedded() compute a signature and either claim it
 * for the item or record the item as an alias of the holder. When a holder fails or its signature
 * changes, expireSignature() moves its aliases into defunctSignaturesMap, and
 * processDefunctSignatures() later turns them back into candidates. setCrawlDBAndCounters() must
 * be called before the other methods, which all read the crawl DB.
 */
package crawler.control.impl.local.crawldb;

import crawler.common.AliasTarget;
import crawler.common.AliasTargetMap;
import crawler.common.Aliases;
import crawler.common.ComponentInitException;
import crawler.common.Content;
import crawler.common.Counters;
import crawler.common.CrawlItem;
import crawler.common.EmbeddedContent;
import crawler.common.EmbeddedFetchItem;
import crawler.common.FetchItem;
import crawler.common.config.CrawlConfig;
import crawler.common.util.ScriptFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Skips items whose content has the signature of another live item, making them aliases of it. The signature is
 * computed from the 'dedupeField' field, from the 'dedupeScript' function genSignature(content), or else from the
 * raw content. When a canonical item changes or fails, its signature becomes defunct and its aliases are crawled
 * again (for embedded aliases: their container).
 */
class DedupeProcessor {
  private static final Logger LOG = LoggerFactory.getLogger(DedupeProcessor.class);

  private final String dedupeField;
  private final ScriptFunction dedupeScript;
  private final boolean saveSignature;

  private CrawlDB crawlDB;
  private Counters counters;

  DedupeProcessor(CrawlConfig config) throws ComponentInitException {
    this.dedupeField = config.getGlobalString("dedupeField");
    final String script = config.getGlobalString("dedupeScript");
    // The script function is built only when the global 'dedupe' flag is on and a script is set;
    // otherwise signature() falls back to the field or to the raw content.
    this.dedupeScript = config.getGlobalBoolean("dedupe") && null != script ? 
        new ScriptFunction(script, "genSignature") : null;
    this.saveSignature = config.getGlobalBoolean("dedupeSaveSignature");
  }

  void setCrawlDBAndCounters(CrawlDB crawlDB, Counters counters) {
    this.crawlDB = crawlDB;
    this.counters = counters;
  }

  /**
   * @return true if the item duplicates another live item and can be skipped
   */
  boolean dedupe(FetchItem fi, boolean alreadySkippable) {
    // An item already skippable for another reason keeps its signature untouched and is not
    // reported as a duplicate here.
    if (alreadySkippable)
      return false;
    final String id = fi.getFetchedID();
    final Long oldSignature = fi.getSignature();
    // A failed item gives up its old signature if it held it, so that signature's aliases get
    // crawled again.
    if (fi.isError()) {
      expireIfCanonical(oldSignature, id);
      return false;
    }
    // unmodified (discarded) items keep their signature
    if (fi.isDiscarded() || null == fi.getContent())
      return false;
    final Long signature = signature(fi.getContent());
    if (null == signature)
      return false;
    // Changed content means the old signature no longer describes this item; it is released only
    // if this item was its holder.
    if (!signature.equals(oldSignature))
      expireIfCanonical(oldSignature, id);
    fi.setSignature(signature);
    final String canonical = this.crawlDB.signaturesMap.get(signature);
    // The item claims the signature when nobody holds it, when it already holds it, or when the
    // holder's item is neither a candidate nor finished, for example one that has moved to the
    // error map.
    if (null == canonical || canonical.equals(id) || !isLive(canonical)) {
      this.crawlDB.signaturesMap.put(signature, id);
      return false;
    }
    // Otherwise the item becomes an alias of the holder and is discarded, which counts in
    // discardedItems.
    addAlias(id, canonical, fi.getParentID(), fi.getDepth(), signature);
    fi.discard("Duplicate of [ " + canonical + " ]", this.counters.getCounter("discardedItems"));
    return true;
  }

  /**
   * @return true if the embedded item duplicates another live item and can be skipped
   */
  boolean dedupeEmbedded(EmbeddedFetchItem efi) {
    // Unlike dedupe(), an embedded item has no previous signature to release; it only claims the
    // signature or becomes an alias.
    final Long signature = signature(efi.getContent());
    if (null == signature)
      return false;
    efi.setSignature(signature);
    final String canonical = this.crawlDB.signaturesMap.get(signature);
    if (null == canonical || canonical.equals(efi.getID()) || !isLive(canonical)) {
      this.crawlDB.signaturesMap.put(signature, efi.getID());
      return false;
    }
    final CrawlItem ci = efi.getCrawlItem();
    addAlias(efi.getID(), canonical, ci.getParentID(), ci.getDepth(), signature);
    this.counters.inc("discardedItems");
    LOG.info("Duplicate embedded item: [ {} -> {} ]", efi.getID(), canonical);
    return true;
  }

  /**
   * Crawls the aliases of defunct signatures again.
   * @return true if this added candidates, i.e. the crawl is not finished yet
   */
  boolean processDefunctSignatures() {
    if (this.crawlDB.defunctSignaturesMap.isEmpty())
      return false;
    final List<CrawlItem> newCIs = new ArrayList<CrawlItem>();
    for (final AliasTargetMap atm : this.crawlDB.defunctSignaturesMap.values())
      for (final Map.Entry<String, AliasTarget> e : atm.entrySet()) {
        final String alias = e.getKey();
        final AliasTarget at = e.getValue();
        // A null from remove means the alias was already dealt with, for instance when it is
        // listed under two defunct signatures, so each alias is re-crawled at most once.
        if (null == this.crawlDB.aliasMap.remove(alias))
          continue;
        final Aliases aliases = this.crawlDB.inverseAliasMap.get(at.getID());
        if (null != aliases) {
          aliases.remove(alias);
          // The alias set is written back with put after the change, and the entry is dropped once
          // no alias is left.
          if (aliases.isEmpty())
            this.crawlDB.inverseAliasMap.remove(at.getID());
          else
            this.crawlDB.inverseAliasMap.put(at.getID(), aliases);
        }
        // An embedded alias cannot be fetched on its own, so its container is crawled again
        // instead; "a.zip#x.csv" re-crawls "a.zip".
        final String crawlID = CrawlDB.isEmbedded(alias) ? containerID(alias) : alias;
        if (this.crawlDB.candidateItemsMap.containsKey(crawlID))
          continue;
        // A known item is taken out of the finished or error map so that it can be inserted again
        // as a candidate.
        CrawlItem ci = this.crawlDB.finishedItemsMap.remove(crawlID);
        if (null == ci)
          ci = this.crawlDB.errorItemsMap.remove(crawlID);
        if (null != ci) {
          // fetch it again in full
          ci.reset();
          ci.setLastModified(0L);
          ci.setContentSignature(null);
        }
        else if (!CrawlDB.isEmbedded(alias)) {
          // An alias with no stored item is rebuilt from its target's parent, depth and linked
          // flag; an embedded alias whose container is unknown is skipped.
          ci = new CrawlItem(alias, at.getParentID());
          ci.setDepth(at.getDepth());
          if (!at.isLinked())
            ci.unlink();
        }
        else
          continue;
        LOG.info("Re-crawling alias of a defunct signature: [ {} ]", ci.getID());
        newCIs.add(ci);
      }
    // All defunct signatures are cleared after this pass, including those whose aliases added no
    // candidate.
    this.crawlDB.defunctSignaturesMap.clear();
    if (!newCIs.isEmpty())
      this.crawlDB.insertCandidateBatch(newCIs);
    return !newCIs.isEmpty();
  }

  /**
   * The signature's canonical item is gone or changed: its aliases are kept for re-crawling.
   */
  void expireSignature(Long signature) {
    if (null == signature)
      return;
    // Removing the mapping first lets the next item with this signature claim it in dedupe().
    final String canonical = this.crawlDB.signaturesMap.remove(signature);
    if (null == canonical)
      return;
    final Aliases aliases = this.crawlDB.inverseAliasMap.get(canonical);
    if (null == aliases || aliases.isEmpty())
      return;
    // Aliases already pending for this signature are merged with the new ones rather than
    // replaced.
    AliasTargetMap atm = this.crawlDB.defunctSignaturesMap.get(signature);
    if (null == atm)
      atm = new AliasTargetMap();
    for (final String alias : aliases) {
      final AliasTarget at = this.crawlDB.aliasMap.get(alias);
      // Aliases that no longer have an entry in aliasMap are left out, since there is no target to
      // rebuild them from.
      if (null != at)
        atm.put(alias, at);
    }
    if (!atm.isEmpty())
      this.crawlDB.defunctSignaturesMap.put(signature, atm);
  }

  private void expireIfCanonical(Long signature, String id) {
    // Only the current holder may expire a signature; an item whose stale signature now belongs to
    // another item leaves the mapping alone.
    if (null != signature && id.equals(this.crawlDB.signaturesMap.get(signature)))
      expireSignature(signature);
  }

  private void addAlias(String id, String canonical, String parentID, int depth, Long signature) {
    this.crawlDB.aliasMap.put(id, new AliasTarget(canonical, parentID, depth));
    // After updateInverseAliasMap records the alias, the holder's alias set is read back, tagged
    // with the shared signature and stored again.
    this.crawlDB.updateInverseAliasMap(canonical, id);
    final Aliases aliases = this.crawlDB.inverseAliasMap.get(canonical);
    aliases.setSignature(signature);
    this.crawlDB.inverseAliasMap.put(canonical, aliases);
  }

  /** A canonical ID is live while it (or, if embedded, its container) is a candidate or finished. */
  private boolean isLive(String canonical) {
    final String id = CrawlDB.isEmbedded(canonical) ? containerID(canonical) : canonical;
    return this.crawlDB.candidateItemsMap.containsKey(id) || this.crawlDB.finishedItemsMap.containsKey(id);
  }

  private static String containerID(String embeddedID) {
    // The container is everything before the first SEP_CHAR, so a nested ID such as
    // "a.zip#b.zip#c" maps to "a.zip".
    return embeddedID.substring(0, embeddedID.indexOf(EmbeddedContent.SEP_CHAR));
  }

  private Long signature(Content content) {
    final String s;
    if (null != this.dedupeScript) {
      final Object r = this.dedupeScript.call(content);
      s = null == r ? null : r.toString();
    }
    else if (null != this.dedupeField)
      s = null == content.getFields().get(this.dedupeField) ? null : content.getFields().get(this.dedupeField).toString();
    else
      s = content.hasRawContent() ? content.getSignature() : null;
    if (null == s)
      return null;
    // With dedupeSaveSignature set, the signature string is kept on the content as the field
    // "signature" before it is reduced.
    if (this.saveSignature)
      content.setString("signature", s);
    // Content.longSignature reduces the string to the Long used as the key of signaturesMap.
    return Content.longSignature(s);
  }
}
