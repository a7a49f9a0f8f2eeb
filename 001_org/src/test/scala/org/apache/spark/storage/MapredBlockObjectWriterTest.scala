/*
 * Checks that the ring-buffer shuffle writer's output, once compacted, holds one readable segment
 * per bucket, with the byte metric matching the finished file's length.
 */
package org.apache.spark.storage

import java.io.{ByteArrayInputStream, File, RandomAccessFile}

import org.apache.spark.LocalSpark
import org.apache.spark.executor.ShuffleWriteMetrics
import org.apache.spark.io.LZFCompressionCodec
import org.apache.spark.serializer.JavaSerializer
import org.apache.spark.shuffle.ShuffleRingBuffer
import org.junit.Assert._
import org.junit.Test

class MapredBlockObjectWriterTest {

  /** Four buckets' records go through the ring-buffer writers into one file, which spills more than once and is
   *  compacted to one segment per bucket; each segment reads back to its bucket's records in order. */
  @Test def spillsCompactsAndReadsEachBucketBack(): Unit = {
    val conf = LocalSpark.sc.getConf
    val codec = new LZFCompressionCodec(conf)
    val serializer = new JavaSerializer(conf)
    val file = File.createTempFile("shuffle_1_0_", ".data")
    file.deleteOnExit()
    val disk = new MapredDiskWriter(file, 4, new ShuffleRingBuffer(4), codec.compressedOutputStream, true, 1)
    val metrics = new ShuffleWriteMetrics
    val writers = MapredBlockObjectWriter.getMapredBlockObjectWriters(file, 1, 0, serializer, 4, 0, true, 1, disk,
      metrics)
    // Bucket b gets b, b+4, b+8 and so on in order, which is the list each segment is compared
    // with.
    for (i <- 0 until 200000) writers(i % 4).write(i -> ("record-" + i))
    // The commit-then-flush-then-updateMetrics-then-close order leaves metrics matching the
    // complete file, as the equality check below requires.
    writers.foreach(_.commitAndClose())
    disk.flush()
    disk.updateMetrics()
    disk.close()

    // After compaction, spillTimes is 1, so each bucket is a single segment and only start(0) and
    // offset(0) are read below.
    assertTrue(writers.forall(w => w._timeCompaction > 0 && w.spillTimes == 1))
    assertEquals(file.length, metrics.shuffleBytesWritten)
    val raf = new RandomAccessFile(file, "r")
    // offset(0) is the segment's length in bytes and start(0) its position in the file.
    try for (b <- 0 until 4) {
      val bytes = new Array[Byte](writers(b).offset(0))
      raf.seek(writers(b).start(0))
      raf.readFully(bytes)
      val in = codec.compressedInputStream(new ByteArrayInputStream(bytes))
      assertEquals((b until 200000 by 4).map(i => i -> ("record-" + i)).toList,
        serializer.newInstance().deserializeStream(in).asIterator.toList)
    } finally raf.close()
  }
}
