/*
 * Checks that clearing a resource id stops the thread started under it. The thread is launched
 * while job-server-session-1 is current, is seen alive, and must be dead within 10 s of
 * clearAllCustomerResourcesForResource.
 */
package org.apache.spark.resource

import java.util.concurrent.{CountDownLatch, TimeUnit}

import org.junit.Assert._
import org.junit.Test

class ResourceManagerTest {

  @Test def clearingAResourceStopsItsThreads(): Unit = {
    val started = new CountDownLatch(1)
    @volatile var loopThread: Thread = null
    ResourceSession.setCurrentResourceId("job-server-session-1")
    try {
      ResourceManager.newGlobalJavaCollection(new java.util.ArrayList[String]())
      ResourceManager.runDeamonThreadByFunc(() => {
        loopThread = Thread.currentThread()
        started.countDown()
        Thread.sleep(10)
      })
    } finally {
      // Reset in finally so the id does not carry over to whatever runs next on this thread.
      ResourceSession.setCurrentResourceId(null)
    }
    assertTrue(started.await(10, TimeUnit.SECONDS))
    assertTrue(loopThread.isAlive)

    ResourceManager.clearAllCustomerResourcesForResource("job-server-session-1")
    loopThread.join(10000)
    assertFalse(loopThread.isAlive)
  }
}
