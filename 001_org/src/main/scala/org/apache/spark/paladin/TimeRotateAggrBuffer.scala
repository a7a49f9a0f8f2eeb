package org.apache.spark.paladin

import scala.reflect.ClassTag

/**
 * Implementations keep the running aggregate themselves; getValue returns it, and the buffer only
 * feeds slice values in and out.
 */
private[paladin] trait AggrAlgorithm[T] {
  def initValue(idx: Int): T
  def mergeValue(idx: Int, now: T): T
  def deleteValue(idx: Int, old: T): T
  def getValue(): T
}

private[paladin] class SumAggrAlgorithm() extends AggrAlgorithm[Long] {
  var v: Long = 0L

  override def getValue() = v

  override def initValue(idx: Int) = 0L
  override def deleteValue(idx: Int, od: Long) = {
    v -= od
    v
  }
  override def mergeValue(idx: Int, nw: Long) = {
    v += nw
    v
  }
}

/*
 * This buffer aggregates values over the last n slices.
 * There are n slices,
 * cursor point to the latest slice
 * every time cursor move forward, add will execute first, then delete 
 */
private[paladin] class TimeRotateAggrBuffer[T: ClassTag](
  var length: Int, aggr: AggrAlgorithm[T]) {

  // The current slice is merged only when it ends, so n merged slices need n + 1 slots
  length += 1
  // The latest value is in headIdx
  val buffer = new Array[T](length)
  // Every slot starts at initValue, so deleting a tail slot that was never filled removes nothing
  // from the sum.
  for (i <- 0 until length) {
    buffer(i) = aggr.initValue(i)
  }

  private var headIdx = 0
  private var tailIdx = length - 1

  def getCurrSlice(): T = buffer(headIdx)

  def setCurrSlice(value: T) = {
    buffer(headIdx) = value
  }

  @inline def formatIdx(idx: Int): Int = {
    if (idx == -1) length - 1
    else if (idx == length) 0
    else idx
  }

  /**
   * The head slice joins the aggregate only here, so values set on it earlier are not counted
   * until then. The tail is deleted before head reaches it and resets it, so each merged slice is
   * subtracted once.
   */
  def nextSlice(): Unit = {

    // firstly, add
    aggr.mergeValue(headIdx, buffer(headIdx))

    // secondly, delete
    aggr.deleteValue(tailIdx, buffer(tailIdx))

    // move forward
    headIdx = formatIdx(headIdx + 1)
    buffer(headIdx) = aggr.initValue(headIdx)
    if (headIdx == tailIdx) {
      // means buffer full, move tail forward
      tailIdx = formatIdx(tailIdx + 1)
    }
  }

  def getCurrValue(): T = {
    aggr.getValue()
  }
}
