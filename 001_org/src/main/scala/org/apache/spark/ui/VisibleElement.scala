/*
 * A data source hands out a content object, which renders itself as a string.
 */
package org.apache.spark.ui

trait VisibleContent {
  def getInfomation(): String
}

trait VisibleDatasource {
  def getVisibleContent(): VisibleContent
}
