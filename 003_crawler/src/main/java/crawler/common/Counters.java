/*
 * Keeps a fixed set of named counters built once from an array of names, each an AtomicLong
 * starting at zero, in the names' order. Every accessor goes through getCounter, so an unknown
 * name fails the same way everywhere.
 */
package crawler.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A fixed set of named, thread-safe counters.
 */
public class Counters {

  /**
   * Unmodifiable, so the set of names is fixed after construction; a name repeated in the array
   * yields a single counter.
   */
  private final Map<String, AtomicLong> counters;

  public Counters(final String[] names) {
    final Map<String, AtomicLong> m = new LinkedHashMap<String, AtomicLong>();
    for (final String name : names)
      m.put(name, new AtomicLong(0));
    this.counters = Collections.unmodifiableMap(m);
  }

  public AtomicLong getCounter(final String name) {
    final AtomicLong c = this.counters.get(name);
    // A null or unlisted name throws IllegalArgumentException instead of creating a counter.
    if (null == c)
      throw new IllegalArgumentException("Unknown counter: '" + name + "'");
    return c;
  }

  public void inc(final String name) {
    getCounter(name).incrementAndGet();
  }

  public void inc(final String name, final long n) {
    getCounter(name).addAndGet(n);
  }

  public void set(final String name, final long value) {
    getCounter(name).set(value);
  }

  public long get(final String name) {
    return getCounter(name).get();
  }

  public Iterable<String> getCounterNames() {
    return this.counters.keySet();
  }

  public Counters deepCopy() {
    // Each value is read separately, so a copy taken while other threads increment need not match
    // any one moment across counters.
    final Counters copy = new Counters(this.counters.keySet().toArray(new String[this.counters.size()]));
    for (final Map.Entry<String, AtomicLong> e : this.counters.entrySet())
      copy.set(e.getKey(), e.getValue().get());
    return copy;
  }

  @Override
  public String toString() {
    return this.counters.toString();
  }
}
