package org.apache.spark

import java.util.Collections

import org.apache.curator.test.{InstanceSpec, TestingServer}
import org.junit.Assert._
import org.junit.{After, Before, Test}

class ExecutorIDTest {
  private var zk: TestingServer = _

  @Before def startZooKeeper(): Unit = {
    val props = Collections.singletonMap[String, AnyRef]("clientPortAddress", "127.0.0.1")
    // In InstanceSpec, null and -1 let Curator choose a temp directory and free ports, true
    // deletes the data on close, and props pins clientPortAddress. The last true starts the server
    // at once.
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1, props), true)
  }

  @After def stopZooKeeper(): Unit = zk.close()

  private def newClient() = new ExecutorID("127.0.0.1", zk.getPort.toString, "/spark/executor/id", 10000)

  @Test def idsAscendFromZero(): Unit = {
    val ids = newClient()
    assertEquals("/spark/executor/id", ids.initIdNode())
    assertEquals(Seq(0, 1, 2), Seq.fill(3)(ids.getAndIncrementId()))
  }

  @Test def anotherClientsInitDoesNotRestartTheIds(): Unit = {
    val first = newClient()
    first.initIdNode()
    assertEquals(0, first.getAndIncrementId())
    val second = newClient()
    second.initIdNode()
    assertEquals(1, second.getAndIncrementId())
    // first gets 2, not 1, because the counter lives on the server.
    assertEquals(2, first.getAndIncrementId())
  }
}
