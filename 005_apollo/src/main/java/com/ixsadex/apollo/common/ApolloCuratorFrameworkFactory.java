package com.ixsadex.apollo.common;

import org.apache.curator.RetryPolicy;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;

/**
 * Builds the (not yet started) Curator clients of the service.
 */
public class ApolloCuratorFrameworkFactory {

  public static CuratorFramework newClient(String connectString, RetryPolicy retryPolicy) {
    return CuratorFrameworkFactory.builder()
      .connectString(connectString)
      .retryPolicy(retryPolicy)
      .build();
  }
}
