/*
 * Each timer tick passes the current secondClock to every registered callback, updates stats when
 * enabled, and then advances the clock by the interval.
 */
package org.apache.spark.paladin

import java.util.TimerTask

class PaladinUpdateTimer(p: Paladin) extends TimerTask {
  val aggrPerSecond = scala.collection.mutable.ArrayBuffer[Long => Unit]()
  val interval = Paladin.updateInterval

  override def run(): Unit = {
    for (aggr <- aggrPerSecond) aggr(p.secondClock)
    if (Paladin.enable) p.paladinStatsUpdate()
    p.secondClock += interval
  }

  def addCallerPerSecond(aggr: Long => Unit): Unit = {
    aggrPerSecond += aggr
  }
}
