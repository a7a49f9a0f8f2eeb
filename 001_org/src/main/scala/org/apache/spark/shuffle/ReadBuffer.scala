package org.apache.spark.shuffle

/**
  * Staging buffer used while copying chunks to an output stream.
  */
class ReadBuffer() {

  /**
   * 32 * 1024 = 32768 bytes staged per copy.
   */
  val readBufCapacity = 32 * 1024
  val readBuf = new Array[Byte](readBufCapacity)
  var readBufOffset = 0

  def reset() = {
    readBufOffset = 0
  }

}
