/*
 * Chooses how to perform a call from the scheme of its URI. Builders injected as a set are
 * registered under each scheme they report, more can be added later, and buildCall looks up the
 * builder for the URI's scheme and delegates to it.
 */
package com.ixsadex.apollo.call;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.ixsadex.apollo.common.models.CallParams;
import com.netflix.governator.annotations.AutoBindSingleton;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

@AutoBindSingleton
@Singleton
public class CallFactory {
  private static final Logger LOG = LoggerFactory.getLogger(CallFactory.class);
  /**
   * Keyed by scheme as written in the URI; a later registration for the same scheme replaces the
   * earlier one.
   */
  Map<String, CallBuilder> builderMap = new HashMap<>();

  @Inject
  public CallFactory(Set<CallBuilder> builders) {
    for (CallBuilder builder : builders) {
      for (String scheme : builder.getSchemes()) {
        builderMap.put(scheme, builder);
        LOG.info("Adding CallBuilder for scheme '{}'", scheme);
      }
    }
    LOG.info("Initialized {}", this);
  }

  public void registerCallBuilder(String scheme, CallBuilder builder) {
    builderMap.put(scheme, builder);
  }

  public Call buildCall(CallParams callParams) throws Exception {
    if (callParams == null) {
      throw new Exception("Call params is null - unable to build a call.");
    }

    if (callParams.uri == null) {
      throw new Exception("Call params URI is null - unable to determine the call type, callParams=" + callParams.toString());
    }

    // Determine schema to use call builder
    URI u = new URI(callParams.uri);
    CallBuilder builder = builderMap.get(u.getScheme());
    if (builder == null) {
      throw new Exception("Call scheme " + u.getScheme() + " for uri " + callParams.uri + " not supported.");
    }

    return builder.build(callParams);
  }

  @Override
  public String toString() {
    return "CallFactory{" +
        "builders: " + builderMap +
        '}';
  }
}
