package org.apache.spark.resource

class DeamonTaskRunner extends TaskRunner{
  override def run(): Unit = {
    taskThread = Thread.currentThread()
    preRun()
    // Repeat the body until the runner is killed or the thread is interrupted
    while (true) {
      if (killed) {
        postRun()
        return
      }
      // Thread.interrupted also clears the interrupt flag, and unlike the killed exit, this one
      // skips postRun.
      if (Thread.interrupted()) {
        return
      }
      try {
        body()
      } catch {
        case e: InterruptedException =>
          logError(s"Thread has been interrupted due to " +
            s"${e.getMessage}")
          return
      }
    }
  }
}
