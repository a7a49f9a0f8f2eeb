package com.ixsadex.apollo.usage;

import com.google.common.base.Ticker;
import com.ixsadex.apollo.common.models.MetricValue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RateConverterTest {

  private static class FakeTicker extends Ticker {
    long nanos;

    @Override
    public long read() {
      return nanos;
    }
  }

  @Test
  public void ratesAreDeltasPerSecondAndRestartCountsFromZero() {
    FakeTicker ticker = new FakeTicker();
    RateConverter converter = new RateConverter(ticker);

    // the first total of a name has nothing to compare with
    assertNull(converter.convertToRate(MetricValue.rate("solr.search.requests", 1000)));

    ticker.nanos += TimeUnit.SECONDS.toNanos(10);
    assertEquals(50.0, converter.convertToRate(MetricValue.rate("solr.search.requests", 1500)), 1e-9);

    // the total went down: Solr restarted, so the new total is all new
    ticker.nanos += TimeUnit.SECONDS.toNanos(4);
    assertEquals(5.0, converter.convertToRate(MetricValue.rate("solr.search.requests", 20)), 1e-9);

    // names are tracked apart
    assertNull(converter.convertToRate(MetricValue.rate("solr.search.time", 7)));
  }
}
