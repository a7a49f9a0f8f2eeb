package crawler.common.util;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Small helpers for logging and for waiting on threads and queues.
 */
public final class Utils {

  public static final String NEWLINE = System.getProperty("line.separator");

  private Utils() {}

  /**
   * @return the string with every line indented by n tabs
   */
  public static String tab(final String s, final int n) {
    final StringBuilder indent = new StringBuilder();
    for (int i = 0; i < n; i++)
      indent.append('\t');
    return indent + String.valueOf(s).replace("\n", "\n" + indent);
  }

  /**
   * Takes the head of the queue, waiting until one is due.
   * @throws IllegalStateException if interrupted while waiting
   */
  public static <E extends Delayed> E dequeue(final DelayQueue<E> q) {
    try {
      return q.take();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while waiting on the delay-queue", e);
    }
  }

  /** Sleeps; an interrupt ends the sleep early. */
  public static void sleep(final long ms) {
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException e) {
      // the callers re-check their own conditions
    }
  }

  /** Waits until the (shut down) executor has terminated. */
  public static void waitForTermination(final ExecutorService es) {
    boolean done = false;
    while (!done)
      try {
        done = es.awaitTermination(1, TimeUnit.SECONDS);
      }
      catch (InterruptedException e) {
        // keep waiting
      }
  }

  /** Waits until the thread has ended. */
  public static void doThreadJoin(final Thread t) {
    if (Thread.currentThread() == t)
      return;
    while (t.isAlive())
      try {
        t.join();
      }
      catch (InterruptedException e) {
        // keep waiting
      }
  }
}
