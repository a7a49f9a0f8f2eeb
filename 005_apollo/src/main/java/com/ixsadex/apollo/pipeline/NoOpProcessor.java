package com.ixsadex.apollo.pipeline;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

/**
 * Leaves the exchange as it is; the only step of a route built for a pipeline without stages.
 */
public final class NoOpProcessor implements Processor {

  public static final NoOpProcessor INSTANCE = new NoOpProcessor();

  private NoOpProcessor() {
  }

  @Override
  public void process(Exchange exchange) throws Exception {
  }
}
