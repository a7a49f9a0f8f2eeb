/*
 * Hands out ascending integer ids by keeping a counter as decimal text in one ZooKeeper node. The
 * constructor builds a comma-separated host:port connection string and opens a session. initIdNode
 * creates the node and any missing parents before getAndIncrementId is used; if the node is
 * missing, the increment hits a non-retryable error and returns -1. The increment reads the value
 * with its version and writes value+1 only if that version is unchanged, so concurrent clients
 * never get the same id. Connection-level errors reopen the session and spend one of 100 retries,
 * and failures return null or -1 instead of throwing.
 */
package org.apache.spark;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * Get one executor id after each allocation, so the ids are in ascending order.
 * 
 * The id is stored in zookeeper.
 * 
 */
public class ExecutorID {
  private static final int MAX_RETRY = 100;
  /**
   * A new node holds "-1", so the first getAndIncrementId on it returns 0.
   */
  private static final byte[] DEFAULT_INIT_ID = String.valueOf(-1).getBytes();
  private ZooKeeper zk;
  private DefaultWatcher watcher = new DefaultWatcher();
  private String zkServerPort;
  private Logger logger;

  // the id node path in zookeeper
  private String zkPath;
  // session timeout passed to the zookeeper client
  private int timeout;

  public ExecutorID(String zkServer, String zkPort, String zkPath, int timeout) {
    this.zkServerPort = concatServerPort(zkServer, zkPort);
    this.zkPath = zkPath;
    this.timeout = timeout;
    logger = Logger.getLogger(this.getClass());
    
    ConnectZooKeeper();
    
    logger.info("executor ID zookeeper node Path :" + zkPath);
    logger.info("executor ID zookeeper server :" + zkServer);
    logger.info("executor ID zookeeper server client port :" + zkPort);
    logger.info("executor ID zookeeper server timeout :" + timeout);
  }
  
  private String concatServerPort(String zkServer, String zkPort) {
    // Recurses on the text after each comma, e.g. ("a,b", "2181") gives "a:2181,b:2181".
    int pos = zkServer.indexOf(",", 0);
    if(pos == -1) {
      return zkServer.concat(":").concat(zkPort);
    }
    return zkServer.substring(0, pos) + ":" + zkPort + "," +
        concatServerPort(zkServer.substring(pos + 1, zkServer.length()), zkPort);
  }
  
  /**
   * Closes any earlier session before opening a new one; if construction throws, zk keeps its
   * previous value, which is null on the first connect and is what initIdNode checks.
   */
  private void ConnectZooKeeper() {
    if (zk != null) {
      try {
        zk.close();
      } catch (InterruptedException e) {
        // Restores the interrupt flag that catching InterruptedException cleared.
        Thread.currentThread().interrupt();
      }
    }
    try {
      zk = new ZooKeeper(zkServerPort, timeout, watcher);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  /**
   * create zk node (and its missing parents) with the default init id if the node not exists.
   */
  private String createIfNotExists(String path) throws KeeperException, InterruptedException {
    String finalPath = null;
    if (zk.exists(path, false) == null) {
      // Parents are created first, from the top down: for "/a/b" the index is 2, so "/a" is
      // handled before "/a/b"; recursion stops at a top-level path, whose only slash is at index
      // 0. Returns null when the node already existed.
      int parentEndIndex = path.lastIndexOf("/");
      if (parentEndIndex != 0) {
        String parentZNode = path.substring(0, parentEndIndex);
        createIfNotExists(parentZNode);
      }
      finalPath = zk.create(path, DEFAULT_INIT_ID, ZooDefs.Ids.OPEN_ACL_UNSAFE,
          CreateMode.PERSISTENT);
    }
    return finalPath;
  }

  public String initIdNode() {
    if (zk == null) {
      return null;
    }
    int retry = MAX_RETRY;
    while (retry != 0) {
      try {
        // A new node starts at -1; an existing one keeps its counter, so ids keep ascending.
        createIfNotExists(zkPath);
        return zkPath;
      } catch (KeeperException e) {
        // Session errors reconnect and spend a retry. NODEEXISTS means another client created a
        // node between the exists check and create, so the loop repeats without spending a retry
        // and finds it present.
        switch (e.code()) {
        case CONNECTIONLOSS:
        case SESSIONEXPIRED:
        case OPERATIONTIMEOUT:
          ConnectZooKeeper();
          retry--;
          break;
        case NODEEXISTS:
          break;
        default:
          e.printStackTrace();
          retry = 0;
          break;
        }
      } catch (InterruptedException e) {
        retry = 0;
      }
    }
    // The loop ends only after retry is set or counted down to zero, whether by exhaustion, a
    // non-retryable error or an interrupt.
    if (retry == 0) {
      return null;
    } else {
      return zkPath;
    }
  }

  public int getAndIncrementId() {
    int retry = MAX_RETRY;
    try {
      while (retry != 0) {
        try {
          Stat stat = new Stat();
          // Example: the node holds "4" at version 7, so 5 is written only if the version is still
          // 7. Otherwise the write fails with BADVERSION and the loop re-reads.
          String res = new String(zk.getData(zkPath, false, stat), "UTF-8");
          int id = Integer.parseInt(res) + 1;
          zk.setData(zkPath, String.valueOf(id).getBytes(), stat.getVersion());
          return id;
        } catch (KeeperException e) {
          switch (e.code()) {
          case CONNECTIONLOSS:
          case SESSIONEXPIRED:
          case OPERATIONTIMEOUT:
            ConnectZooKeeper();
            retry--;
            break;
          // A lost race with another writer re-reads without spending a retry.
          case BADVERSION:
            logger.info("get and increment executor id conflict, retry again");
            break;
          default:
            retry = 0;
            logger.info("get and increment executor id failed:" + e.getMessage());
            break;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return -1;
  }

  /**
   * Ignores every session event, so reconnection happens only when a call reports a connection
   * error.
   */
  private class DefaultWatcher implements Watcher {
    public void process(WatchedEvent event) {
    }
  }
}
