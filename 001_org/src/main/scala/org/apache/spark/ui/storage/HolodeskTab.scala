package org.apache.spark.ui.storage

import org.apache.spark.ui.{SparkUI, SparkUITab}

/** The "holodesk" tab of the web UI, the parent of HyperdrivePage. */
private[ui] class HolodeskTab(parent: SparkUI) extends SparkUITab(parent, "holodesk")
