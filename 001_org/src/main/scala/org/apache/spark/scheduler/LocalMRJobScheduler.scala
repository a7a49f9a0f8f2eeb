package org.apache.spark.scheduler

import org.apache.spark.Logging

private[spark] trait LocalMRJobScheduler extends Logging {
  /**
   * Looks up by job group id; None means no location is known.
   */
  def getLocation(jobGroupId: String): Option[String]
}
