/*
 * Each instance adds itself by id to one shared concurrent map when constructed, so its text can
 * be looked up later.
 */
package org.apache.spark.ui

import java.util.concurrent.ConcurrentHashMap

abstract class InceptorUIData(val id: String) {
  // Runs before subclass fields are set; a later instance with the same id replaces the earlier
  // entry.
  InceptorUIData.incDataPool.put(this.id, this)
  def getStringContext(): String
}

object InceptorUIData {
  val incDataPool = new ConcurrentHashMap[String, InceptorUIData]
}
