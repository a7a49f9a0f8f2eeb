/*
 * Checks that HyperdriveTab attaches to a live UI with prefix holodesk and name Holodesk, and that
 * HyperdrivePage renders HTML with a GlobleInfo heading.
 */
package org.apache.spark.ui.hyperdrive

import org.apache.spark.LocalSpark
import org.apache.spark.ui.SparkUI
import org.apache.spark.ui.storage.HolodeskTab
import org.junit.Assert._
import org.junit.Test

class HyperdriveTabTest {

  @Test def tabAttachesAndPageRenders(): Unit = {
    val sc = LocalSpark.sc
    // A separate live UI is built because the shared LocalSpark context runs with spark.ui.enabled
    // set to false.
    val ui = SparkUI.createLiveUI(sc, sc.conf, sc.listenerBus, sc.jobProgressListener,
      sc.env.securityManager, sc.appName)
    ui.attachTab(new HyperdriveTab(ui))
    assertTrue(ui.getTabs.exists(t => t.prefix == "holodesk" && t.name == "Holodesk"))

    val html = new HyperdrivePage(new HolodeskTab(ui)).render(null).toString
    assertTrue(html.contains("<h4>GlobleInfo</h4>"))
  }
}
