package crawler.control;

import crawler.Crawler;
import crawler.common.Component;
import crawler.common.ComponentInitException;
import crawler.common.CrawlStatus;
import crawler.crawldb.Store;

import java.util.List;
import java.util.Map;

/**
 * Starts, stops and aborts a crawler's crawl, reports its status and gives read access to its crawl DB.
 */
public interface CrawlController extends Component<CrawlController> {

  enum Status { READY, STARTING, RUNNING, STOPPING, STOPPED, FINISHING, FINISHED, ERROR }

  void setCrawlerAndStore(Crawler crawler, Store store) throws ComponentInitException;

  void start() throws CrawlControllerException;

  void stop() throws CrawlControllerException;

  void abort() throws CrawlControllerException;

  CrawlStatus getStatus();

  /** @return the errors recorded so far, or null if none */
  List<CrawlControllerException> getExceptions();

  int getAccessibleMapSize(String mapName) throws CrawlControllerException;

  <K, V> Map.Entry<K, V> getMapEntry(String mapName, Class<K> keyType, Class<V> valueType, K key) 
      throws CrawlControllerException;

  <K, V> List<Map.Entry<K, V>> getMapEntries(String mapName, Class<K> keyType, Class<V> valueType, int start, 
      int rows) throws CrawlControllerException;
}
