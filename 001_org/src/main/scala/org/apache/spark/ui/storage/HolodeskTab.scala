package org.apache.spark.ui.storage

import org.apache.spark.ui.{SparkUI, SparkUITab}
import org.apache.spark.ui.hyperdrive.HyperdrivePage

/** The "holodesk" tab of the web UI, the parent of HyperdrivePage. */
private[ui] class HolodeskTab(parent: SparkUI) extends SparkUITab(parent, "holodesk") {
  attachPage(new HyperdrivePage(this))
}
