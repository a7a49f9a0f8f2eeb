/*
 * Serializes records per shuffle bucket into a shared ring buffer and spills the buffered bytes of
 * all buckets into one append-only file. getMapredBlockObjectWriters calls MapredDiskWriter.init
 * before it builds the per-bucket writers, so the disk writer holds the same array they fill. Each
 * record write asks the disk writer to flush once the ring buffer is overcommitted. Each flush
 * records where each bucket's bytes landed as (start, length) segments. When buckets average too
 * many segments, the file is rewritten so each bucket occupies one contiguous segment.
 * updateMetrics finally folds per-writer byte and time totals into their ShuffleWriteMetrics.
 */
package org.apache.spark.storage

import java.io.{File, FileOutputStream, IOException, OutputStream, RandomAccessFile}

import scala.collection.mutable.ArrayBuffer

import it.unimi.dsi.fastutil.io.FastByteArrayOutputStream

import org.apache.spark.Logging
import org.apache.spark.executor.ShuffleWriteMetrics
import org.apache.spark.serializer.{SerializationStream, Serializer}
import org.apache.spark.shuffle.{ByteBuffersOutputStream, ShuffleRingBuffer}

private[spark] object MapredBlockObjectWriter {
  /**
   * Builds one writer per bucket, all sharing the disk writer and its ring buffer, with syncWrites
   * fixed to false.
   */
  def getMapredBlockObjectWriters(
      file: File,
      shuffleId: Int,
      mapId: Int,
      serializer: Serializer,
      numBuckets: Int,
      stageId: Int,
      compact: Boolean,
      compactRatio: Int,
      diskWriter: MapredDiskWriter,
      writeMetrics: ShuffleWriteMetrics
      ): Array[MapredBlockObjectWriter] = {
    val writers = new Array[MapredBlockObjectWriter](numBuckets)
    // The array is handed over while still empty; the assignments below fill that same array, so
    // flush later walks every bucket's writer.
    diskWriter.init(writers, writeMetrics)
    for (i <- 0 until numBuckets) {
      val blockId = ShuffleBlockId(shuffleId, mapId, i)
      writers(i) = new MapredBlockObjectWriter(blockId, i, diskWriter, serializer,
        diskWriter.ringBuffer, false, stageId, file, writeMetrics)
    }
    writers
  }
}

private[spark] class MapredDiskWriter(
  file: File,
  numBuckets: Int,
  val ringBuffer: ShuffleRingBuffer,
  compressStream: OutputStream => OutputStream,
  compact: Boolean,
  compactRatio: Int)
  extends  Logging{
  private var fos: FileOutputStream = _
  private var bos: FastByteArrayOutputStream = _
  var writers: Array[MapredBlockObjectWriter] = _
  var fileOffset: Long = 0
  var zbos: OutputStream = _
  var isClosed: Boolean = false
  var metrics:ShuffleWriteMetrics = _

  def init(writers: Array[MapredBlockObjectWriter], metrics: ShuffleWriteMetrics): Unit = {
    this.writers = writers
    this.metrics = metrics
    // Opened in append mode, so spills only ever add bytes after what the file already holds.
    fos = new FileOutputStream(file, true)
    // Initial capacity of 64*1024*2 = 131072 bytes.
    bos = new FastByteArrayOutputStream(64*1024*2)
    zbos = compressStream(bos)
    ringBuffer.initialize(zbos, bos)
  }

  /**
   * Spills buckets in index order, so a bucket's new bytes continue its previous segment only when
   * no other bucket spilled in between. Example: bucket 0 holds segment (0, 100) and fileOffset is
   * 100; spilling 50 more bytes turns it into (0, 150) instead of adding a second segment.
   */
  def flush(): Unit = {
    for( idx <- 0 until writers.length) {
      val innerwriter = writers(idx)
      val spillStart = System.nanoTime()
      val length = ringBuffer.spill(innerwriter.bos, fos)
      if(length > 0) {
        innerwriter._timeWriting += System.nanoTime() - spillStart
        // If this bucket's last recorded segment ends at the current file offset, the spill
        // extends that segment rather than adding a new one, so spillTimes counts only separate
        // segments.
        if(innerwriter.start.length != 0 && innerwriter.start(innerwriter.spillTimes - 1) +
            innerwriter.offset(innerwriter.spillTimes - 1) == fileOffset) {
          innerwriter.offset(innerwriter.spillTimes - 1) += length.toInt
        } else {
          innerwriter.start += fileOffset
          innerwriter.offset += length.toInt
          innerwriter.spillTimes += 1
        }
        fileOffset += length
        innerwriter._bytesWritten += length
      }
    }
    // Reset only after every bucket has been drained, so no bucket's buffered data is discarded.
    ringBuffer.reset()

    // Example: four buckets with 3, 2, 2 and 1 segments give 8 / 4 = 2, which exceeds a
    // compactRatio of 1 and triggers compaction.
    if (compact && getFlushTimesGeomean() > compactRatio) {
      log.info("Start compact map shuffle files.")
      compactShuffleFile()
    }
  }

  /**
   * Integer mean of segments per bucket; 0 before init has set the writers.
   */
  private def getFlushTimesGeomean(): Int = {
    if (writers != null) {
      val totalFlushTimeCounter = writers.map(_.spillTimes).sum
      totalFlushTimeCounter / writers.length
    } else {
      0
    }
  }

  // 1MB
  private val compactionRWBufSize = 1024 * 1024
  /**
   * One 1 MB copy buffer per disk writer, reused by every compaction.
   */
  private val compactionRWBuf = new Array[Byte](compactionRWBufSize)
  /**
   * Closes the output stream so every spilled byte is on disk, then copies each bucket's segments
   * in bucket order into a sibling file named with a trailing underscore. It then swaps that file
   * in for the original and leaves each bucket with a single segment.
   */
  private def compactShuffleFile(): Unit = {

    val tmpFileName = file.getAbsolutePath + "_"
    val tmpFile = new File(tmpFileName)
    var tmpFos: FileOutputStream = null
    var raf: RandomAccessFile = null

    try {
      fos.close()
      tmpFos = new FileOutputStream(tmpFile, true)
      raf = new RandomAccessFile(file, "r")

      var i = 0
      var offset = 0
      val newOffset = new Array[(Long, Int)](writers.length)

      // Seeks only when the pointer is not already at start, so back-to-back segments are read
      // without seeking. Returns the next position, the bytes still to read and the bytes just
      // read.
      def readToRwBuf(start: Long, offset: Int):(Long, Int, Int) = {
        // 将文件指针移动到start
        if (raf.getFilePointer != start) {
          raf.seek(start)
        }
        // 读取offset长度的数据,如果长度大于1M，则需要分多次读取写入
        val readLen = if (offset > compactionRWBufSize) {
          compactionRWBufSize
        } else {
          offset
        }

        raf.read(compactionRWBuf, 0, readLen)
        (start + readLen, offset - readLen, readLen)
      }

      while (i < writers.length) {

        // 将writers(i)的数据全部读取到tmpFile中
        val startTime = System.nanoTime()
        val writer = writers(i)
        if (writer != null && writer.start != null && writer.offset != null) {

          var bucketLen = 0
          var j = 0
          assert(writer.spillTimes == writer.start.length && writer.spillTimes == writer.offset.length)
          while (j < writer.spillTimes) {
            // Example: a 2.5 MB segment reads 1 MB, and the loop writes it and reads 1 MB more,
            // then writes that and reads the last 0.5 MB. Remaining data is then 0 and the final
            // chunk is written below.
            var (nextStart, remainData, readLen) = readToRwBuf(writer.start(j), writer.offset(j))
            // 当读取的数据大于1MB时，部分数据不会被写入，这里需要读取剩余的部分，然后再写入tmpFile
            while (remainData > 0) {
              tmpFos.write(compactionRWBuf, 0, readLen)
              val readRes = readToRwBuf(nextStart, remainData)
              nextStart = readRes._1
              remainData = readRes._2
              readLen = readRes._3
            }
            if (readLen > 0) {
              tmpFos.write(compactionRWBuf, 0, readLen)
            }

            bucketLen += writer.offset(j)
            j += 1
          }
          // New position is the running total of earlier buckets' lengths; lengths 300 and 200 for
          // buckets 0 and 1 give (0, 300) and (300, 200).
          newOffset(i) = (offset, bucketLen)
          offset += bucketLen

          val compactCost = System.nanoTime() - startTime
          writer._timeCompaction += compactCost
          // Compaction time is counted both as compaction and as write time.
          writer._timeWriting += compactCost
        }
        i += 1
      }

      fos.close()

      i = 0
      while (i < writers.length) {
        val writer = writers(i)
        // Buckets that never spilled keep their empty segment lists.
        if (writer.spillTimes > 0) {
          writer.start.clear()
          writer.offset.clear()

          writer.start += newOffset(i)._1
          writer.offset += newOffset(i)._2
          writer.spillTimes = 1
        }
        i += 1
      }

      // If delete or rename fails, an IOException propagates and the compacted copy remains under
      // the underscore name.
      if (!file.delete()) {
        throw new IOException("Can't delete orign file %s".format(file.getAbsolutePath))
      }

      if (!tmpFile.renameTo(file)) {
        throw new IOException("Can't rename %s to %s".format(tmpFile.getAbsolutePath,
          file.getAbsolutePath))
      }

      // Reopened in append mode so later spills land after the compacted data.
      fos = new FileOutputStream(file, true)

    } finally {
      if (raf != null) {
        raf.close()
      }
      if (tmpFos != null) {
        tmpFos.close()
      }
    }
  }

  /**
   * Called after every record; a flush spills every bucket, not only the caller's.
   */
  def checkAndFlush(): Unit = {
    if (ringBuffer.isOvercommit) {
      flush()
    }
  }

  /**
   * Guarded by isClosed so repeated calls close the stream and ring buffer once; it does not spill
   * bytes still buffered.
   */
  def close() {
    if(!this.isClosed) {
      this.isClosed = true
      fos.close()
      ringBuffer.close()
    }
  }

  /**
   * Each call adds the writers' running totals again, so it belongs after the last flush.
   */
  def updateMetrics(): Unit = {
    writers.foreach(writer => {
      val writeMetrics = writer.writeMetrics
      writeMetrics.shuffleBytesWritten += writer._bytesWritten
      writeMetrics.shuffleWriteTime += writer._timeWriting
    })
  }
}

/**
 * An on-disk writer for “map side” shuffle files with a memory buffer. Must call commit() or close()
 * after writing blocks to ensure that all data written is durably stored.
 *
 */

private[spark] class MapredBlockObjectWriter(
                                                       blockId: BlockId,
                                                       idxInDiskWriter: Int,
                                                       diskWriter: MapredDiskWriter,
                                                       serializer: Serializer,
                                                       ringBuffer: ShuffleRingBuffer,
                                                       syncWrites: Boolean,
                                                       stageId: Int,
                                                       file: File,
                                                       val writeMetrics: ShuffleWriteMetrics)
  extends BlockObjectWriter(blockId) with Logging
{
  /**
   * Stream obtained from the ring buffer; its bytes reach disk only when MapredDiskWriter.flush
   * spills them.
   */
  var bos: ByteBuffersOutputStream = _
  private var objOut: SerializationStream = null
  private var initialized = false

  var _timeWriting = 0L
  var _timeCompaction = 0L
  /**
   * Number of recorded segments, kept equal to the lengths of start and offset; compaction asserts
   * this.
   */
  var spillTimes: Int = _

  // File positions and lengths of the spilled segments of this bucket
  var start: ArrayBuffer[Long] = _
  var offset: ArrayBuffer[Int] = _
  var _bytesWritten: Long = _

  /**
   * Resets the segment lists and counters; write calls it lazily on the first record.
   */
  override def open(): BlockObjectWriter = {
    bos = ringBuffer.createOutputStream()
    objOut = serializer.newInstance().serializeStream(bos)
    start = new ArrayBuffer[Long]()
    offset = new ArrayBuffer[Int]()
    spillTimes = 0
    _bytesWritten = 0L
    initialized = true
    this
  }

  /**
   * With syncWrites, flush time is added to write time and any exception is only logged; neither
   * path spills to disk.
   */
  override def close() {
    if (initialized) {
      if (syncWrites) {
        // Force outstanding writes to disk and track how long it takes
        try {
          val start = System.nanoTime()
          objOut.flush()
          _timeWriting += (System.nanoTime() - start)
          objOut.close()
        } catch {
          case e: Exception => logDebug("Failed to force outstanding writes.")
        }
      } else {
        objOut.close()
      }
      objOut = null
      initialized = false
    }
  }

  /**
   * Pushes serialized bytes into the ring buffer stream; they stay buffered until the disk writer
   * flushes.
   */
  def flush(): Unit = {
    objOut.flush()
    bos.flush()
  }

  /**
   * Open state follows objOut, which close sets to null.
   */
  override def isOpen: Boolean = objOut != null

  override def commitAndClose(): Unit = {
    if (initialized) {
      close()
    }
  }

  override def revertPartialWritesAndClose() {

  }

  /**
   * Opens on first use, so records can be written without an explicit open.
   */
  override def write(value: Any) {
    if (!initialized) {
      open()
    }
    objOut.writeObject(value)
    diskWriter.checkAndFlush()
  }

  /**
   * Reports a segment from offset 0 whose length is the bytes spilled for this bucket.
   */
  override def fileSegment(): FileSegment = {
    new FileSegment(file, 0, _bytesWritten)
  }

  def timeWriting(): Long = _timeWriting
  def bytesWritten: Long = _bytesWritten
}
