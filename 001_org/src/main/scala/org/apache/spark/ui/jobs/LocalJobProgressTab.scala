package org.apache.spark.ui.jobs

import javax.servlet.http.HttpServletRequest

import org.apache.spark.SparkConf
import org.apache.spark.ui.{SparkUI, SparkUITab}

/** Web UI showing job progress in the local mode */
private[ui] class LocalJobProgressTab(parent: SparkUI) extends SparkUITab(parent, "local") {
  val live = parent.live

  val sc = parent.sc

  /**
   * Without a SparkContext, a default SparkConf is used, so killEnabled falls back to true.
   */
  val conf = sc.map(_.conf).getOrElse(new SparkConf())
  val killEnabled = conf.getBoolean("spark.ui.killEnabled", true)
  val listener = new LocalJobProgressListener(conf)

  attachPage(new LocalJobProgressPage(this))
  parent.registerListener(listener)

  def isFairScheduler: Boolean = false
  def handleKillRequest(request: HttpServletRequest): Unit = {
    if (killEnabled &&
      parent.securityManager.checkModifyPermissions(request.getRemoteUser)) {
      // A missing "terminate" counts as false; any value other than true or false throws.
      val killFlag = Option(request.getParameter("terminate")).getOrElse("false").toBoolean
      // A missing id becomes -1, which the check below ignores.
      val jobId = Option(request.getParameter("id")).getOrElse("-1").toInt
      if (jobId >= 0) {
        if (killFlag) {
          sc.map(_.cancelLocalJob(jobId))
        }
      }
      // Do a quick pause here. Note that this will block the serving thread so the
      // time should be limited in duration.
      Thread.sleep(100)
    }
  }
}
