/*
 * Holds one resource id per thread; a thread that never set one reads null.
 */
package org.apache.spark.resource

object ResourceSession {

  private val resourceId = new ThreadLocal[String]
  
  def getCurrentResourceId: String = {
    resourceId.get;
  }

  def setCurrentResourceId(id: String): Unit = resourceId.set(id)
}
