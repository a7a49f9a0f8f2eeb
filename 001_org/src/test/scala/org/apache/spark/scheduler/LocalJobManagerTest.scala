/*
 * Checks LocalJobManager's counters and the killing of one local job. After submit and start, the
 * counts are 1 and 1 with none pending. A hand-built ActiveJob 1000 is registered with a sleeping
 * thread. kill must end that thread and fail the waiter and the stage with Local job cancelled!.
 * markLocalJobStop must then return 0, count one failure and drop the id.
 */
package org.apache.spark.scheduler

import org.apache.spark.{LocalSpark, TaskContext}
import org.apache.spark.util.{CallSite, SystemClock}
import org.junit.Assert._
import org.junit.Test

class LocalJobManagerTest {

  @Test def countsLocalJobsAndKillsOne(): Unit = {
    val sc = LocalSpark.sc
    val manager = new LocalJobManager(sc.dagScheduler, 2)
    assertEquals(1, manager.submitLocalJob())
    assertEquals(1, manager.markLocalJobStart())
    assertEquals(0, manager.pendingTaskNums.get())

    val rdd = sc.parallelize(1 to 4, 2)
    val callSite = CallSite("local job", "local job")
    val stage = new Stage(1000, rdd, 2, None, Nil, 1000, callSite)
    val waiter = new JobWaiter[Int](sc.dagScheduler, 1000, 2, (_: Int, _: Int) => ())
    val job = new ActiveJob(1000, stage, (_: TaskContext, it: Iterator[_]) => it.size,
      Array(0, 1), callSite, waiter, null)
    val localJob = new LocalJob(job, sc.dagScheduler, SystemClock, manager)
    val worker = new Thread(new Runnable {
      // The interrupt from kill ends the sleep, and catching it lets the thread exit without an
      // uncaught-exception trace.
      override def run(): Unit = try Thread.sleep(60000) catch { case _: InterruptedException => }
    })
    worker.start()
    localJob.taskThread = worker
    manager.localJobIdToThread.put(1000, localJob)

    localJob.kill()
    worker.join(10000)
    assertFalse(worker.isAlive)
    waiter.awaitResult() match {
      case JobFailed(e) => assertEquals("Local job cancelled!", e.getMessage)
      case other => fail("unexpected " + other)
    }
    assertEquals(Some("Local job cancelled!"), stage.latestInfo.failureReason)

    assertEquals(0, manager.markLocalJobStop(1000, isSuccess = false))
    assertEquals(1, manager.failedTask)
    assertFalse(manager.localJobIdToThread.containsKey(1000))
  }
}
