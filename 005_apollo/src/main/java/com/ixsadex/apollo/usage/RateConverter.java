package com.ixsadex.apollo.usage;

import com.google.common.base.Ticker;
import com.ixsadex.apollo.common.models.MetricValue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Turns RATE metrics, which carry running totals, into events per second since the previous
 * total seen for the same name. The first total of a name gives no rate (null). A total lower
 * than the previous one means the counter started again, so it counts from 0.
 */
public class RateConverter {
  private final Ticker ticker;
  private final Map<String, long[]> previous = new HashMap<>();

  public RateConverter() {
    this(Ticker.systemTicker());
  }

  RateConverter(Ticker ticker) {
    this.ticker = ticker;
  }

  public synchronized Double convertToRate(MetricValue metric) {
    long total = ((Number) metric.getValue()).longValue();
    long now = ticker.read();
    long[] last = previous.put(metric.getName(), new long[]{total, now});
    if (last == null || now <= last[1]) {
      return null;
    }
    long delta = total >= last[0] ? total - last[0] : total;
    double seconds = (now - last[1]) / (double) TimeUnit.SECONDS.toNanos(1);
    return delta / seconds;
  }
}
