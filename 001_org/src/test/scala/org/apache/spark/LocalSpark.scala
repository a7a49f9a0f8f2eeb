package org.apache.spark

/** The host: one local Spark 1.2.2 context shared by this module's tests (one per JVM). */
object LocalSpark {
  lazy val sc: SparkContext = new SparkContext(new SparkConf()
    .setMaster("local[2]")
    .setAppName("spark-addons-test")
    .set("spark.ui.enabled", "false")
    .set("spark.ui.showConsoleProgress", "false")
    .set("spark.driver.host", "127.0.0.1")
    .set("spark.shuffle.ring.buffer.mb", "1"))
}
