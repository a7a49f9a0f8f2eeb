/*
 * Without the plug-in, DockerUtils reports not being in Docker and returns a host name as given.
 */
package org.apache.spark.network

import org.junit.Assert._
import org.junit.Test

class DockerUtilsTest {

  @Test def withoutThePlugInTheHostNameStays(): Unit = {
    assertFalse(DockerUtils.isInDocker())
    assertEquals("worker-7.cluster", DockerUtils.getDockerHostByName("worker-7.cluster"))
  }
}
