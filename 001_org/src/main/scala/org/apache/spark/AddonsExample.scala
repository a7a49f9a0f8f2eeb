/*
 * Runs each add-on once against a local SparkContext and prints one labelled line per piece. main
 * builds the context, runs everything inside a Try so the context is stopped whatever happens,
 * then exits with 0 or 1 depending on the outcome. run goes through the pieces in a fixed order.
 * Some run inside real tasks (the iterators and the map-side shuffle writer), and others call
 * driver-side objects directly with hand-built scheduler objects. AddonsExampleUI sits in package
 * ui, where the private[ui] HolodeskTab is visible, and mapTask and PaladinListener are helpers
 * that run uses.
 */
package org.apache.spark

import java.io.{ByteArrayInputStream, File, RandomAccessFile}
import java.net.{HttpURLConnection, InetSocketAddress, URL}
import java.util.Properties
import java.util.concurrent.{CountDownLatch, TimeUnit}

import scala.collection.JavaConverters._
import scala.io.Source
import scala.util.Try

import org.apache.log4j.{BasicConfigurator, Level, Logger}
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}

import org.apache.spark.SparkContext.{rddToAsyncRDDActions, rddToPairRDDFunctions}
import org.apache.spark.broadcast.DeltaBroadcast
import org.apache.spark.executor.ShuffleWriteMetrics
import org.apache.spark.io.LZFCompressionCodec
import org.apache.spark.network.DockerUtils
import org.apache.spark.paladin.{Paladin, TestPaladinDecision}
import org.apache.spark.rdd.CombinedPartitionsRDD
import org.apache.spark.resource.{ResourceManager, ResourceSession}
import org.apache.spark.scheduler._
import org.apache.spark.serializer.JavaSerializer
import org.apache.spark.shuffle.ShuffleRingBuffer
import org.apache.spark.storage.{MapredBlockObjectWriter, MapredDiskWriter}
import org.apache.spark.util.{CallSite, InterruptableNextIterator, SystemClock, Utils}
import org.apache.spark.util.collection.StringRadixTrie
import org.apache.spark.util.timeoutiter.NextTimeoutIterator

/**
 * Does the host's part for the add-ons: starts a local Spark 1.2.2 context on 127.0.0.1 and calls
 * each built piece once, the way the modified Spark would, printing what each gives.
 */
object AddonsExample {
  /**
   * One-shot latches shared by the driver thread and the S2 reading task. readerStarted opens once
   * the task's iterator has produced an element, and readerClosed opens when its close runs. Local
   * mode runs tasks in this JVM, so the task touches the same objects the driver waits on.
   */
  private val readerStarted, readerClosed = new CountDownLatch(1)

  def main(args: Array[String]): Unit = {
    // Log4j gets a console appender and is limited to ERROR and above, so the S lines are not
    // buried in INFO output.
    BasicConfigurator.configure()
    Logger.getRootLogger.setLevel(Level.ERROR)
    // local[2] gives two task threads, so when S6 submits four one-task jobs, two run while two
    // wait.
    val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName("spark-addons-example")
      .set("spark.driver.host", "127.0.0.1").set("spark.ui.port", "44040").set("ngmr.paladin.strategy", "default")
      .set("spark.ui.showConsoleProgress", "false").set("spark.shuffle.ring.buffer.mb", "1"))
    // Try catches any failure in run so that sc.stop() still happens before the exit code is
    // chosen.
    val result = Try(run(sc))
    sc.stop()
    result.failed.foreach(_.printStackTrace())
    // NextTimeoutIterator's shared timer and Paladin's are non-daemon threads that nothing stops
    sys.exit(if (result.isSuccess) 0 else 1)
  }

  private def run(sc: SparkContext): Unit = {
    // S1: app, apple and application get the values 0, 1 and 2. The last lookup, appl, is only a
    // prefix and was never put.
    val trie = new StringRadixTrie
    Seq("app", "apple", "application").zipWithIndex.foreach { case (k, i) => trie.put(k, i.toString) }
    println(s"S1 StringRadixTrie: ${Seq("app", "apple", "application", "appl").map(k => k + "=" + trie.get(k))}")
    // S2: both iterators are built inside a task. The first wraps three elements with a 1000 ms
    // limit per next and sums to 6. The second's source sleeps 10 s per element against a 200 ms
    // limit, and the printed value is the message of the exception its next throws.
    val timed = sc.parallelize(Seq(0), 1).map { _ =>
      val slow = new NextTimeoutIterator(Iterator.continually { Thread.sleep(10000L); 0 }, 200L)
      (new NextTimeoutIterator(Iterator(1, 2, 3), 1000L).sum, Try(slow.next()).failed.map(_.getMessage))
    }.first()
    println(s"S2 NextTimeoutIterator in a task: sum of 1,2,3 = ${timed._1}; a slow source: ${timed._2.get}")
    // getNext never sets finished, and it sleeps 20 ms per element, so this partition has no end
    // and only cancelling the job stops it.
    val reading = sc.parallelize(Seq(0), 1).mapPartitions(_ => new InterruptableNextIterator[Int](TaskContext.get) {
      override protected def getNext(): Int = { readerStarted.countDown(); Thread.sleep(20L); 1 }
      override protected def close(): Unit = readerClosed.countDown()
    }).countAsync()
    // The job is cancelled only after the first element, so the kill reaches a task that is
    // already reading.
    readerStarted.await(30, TimeUnit.SECONDS)
    reading.cancel()
    // get on a cancelled future throws, and its message is kept; if get returned normally, the
    // line says not cancelled.
    val cancelled = Try(reading.get()).failed.map(_.getMessage).getOrElse("not cancelled")
    // await returns true only if close ran within 30 seconds.
    println(s"S2 InterruptableNextIterator: $cancelled; reader closed ${readerClosed.await(30, TimeUnit.SECONDS)}")
    // S3: an in-process ZooKeeper server on an ephemeral port (0) that accepts up to 10
    // connections per client, with fresh snapshot and log directories and a 2000 ms tick.
    val zk = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10)
    zk.startup(new ZooKeeperServer(Utils.createTempDir(), Utils.createTempDir(), 2000))
    // ExecutorID gets the host and the bound port as separate strings. ExecutorIDTest expects
    // initIdNode to return the node path and a fresh counter to give 0, 1, 2.
    val ids = new ExecutorID("127.0.0.1", zk.getLocalPort.toString, "/spark/executor/id", 10000)
    println(s"S3 ExecutorID (ZooKeeper on 127.0.0.1:${zk.getLocalPort}): node ${ids.initIdNode()}, " +
      s"ids ${Seq.fill(3)(ids.getAndIncrementId()).mkString(",")}")
    // @volatile lets the driver's polling loop below see the thread reference written from the
    // session thread.
    @volatile var loop: Thread = null
    // The resource id is set only for the duration of the call, and it is the same id that is
    // cleared later. The finally resets it even if the start throws, so later code on this thread
    // is not tied to the session.
    ResourceSession.setCurrentResourceId("job-server-session-1")
    try ResourceManager.runDeamonThreadByFunc(() => { loop = Thread.currentThread(); Thread.sleep(10L) })
    finally ResourceSession.setCurrentResourceId(null)
    // Polls until the function has run at least once and published its thread.
    while (loop == null) Thread.sleep(10L)
    val aliveBefore = loop.isAlive
    ResourceManager.clearAllCustomerResourcesForResource("job-server-session-1")
    // Waits at most 10 s; isAlive afterwards shows whether clearing the session ended the thread.
    loop.join(10000L)
    println(s"S4 ResourceManager: session thread alive $aliveBefore, after clearing the session ${loop.isAlive}")
    // S5: makeDelta keeps the entries of now whose key is missing from base or maps to another
    // value, and merge lets delta entries override base. With base {1->a, 2->b} and next {1->a,
    // 2->B, 3->c}, the delta is {2->B, 3->c}.
    type M = Map[Int, String]
    val makeDelta = (base: M, now: M) => now.filterNot(kv => base.get(kv._1).contains(kv._2))
    val merge = (base: M, delta: M) => base ++ delta
    val db = DeltaBroadcast(Map(1 -> "a", 2 -> "b"), sc, makeDelta, merge)
    val next = Map(1 -> "a", 2 -> "B", 3 -> "c")
    // needSerde = true gives a broadcast that tasks read. value(merge) rebuilds the full map in
    // each task, so keys 1, 2, 3 see a, B, c.
    val delta = db.createDelta(next, needSerde = true)
    val seen = sc.parallelize(1 to 3, 2).map(k => k -> delta.value.value(merge)(k)).collect()
    println(s"S5 DeltaBroadcast: base ${db.v}, next $next, broadcast delta ${makeDelta(db.v, next)}, " +
      s"tasks see ${seen.mkString(" ")}")
    val paladin = new Paladin
    paladin.init(sc.dagScheduler, new LocalJobManager(sc.dagScheduler, 2))
    sc.addSparkListener(new PaladinListener(paladin))
    // Polls every 50 ms until done holds or 20 s pass. It never fails, so an unmet condition just
    // shows up in the printed values.
    def waitFor(done: => Boolean): Unit = {
      val end = System.currentTimeMillis + 20000L
      while (!done && System.currentTimeMillis < end) Thread.sleep(50L)
    }
    // Four one-partition jobs that each sleep 1.5 s, submitted asynchronously so they overlap.
    val busy = Seq.fill(4)(sc.parallelize(Seq(1500L), 1).map(Thread.sleep).countAsync())
    // The first snapshot is taken only once Paladin's gear reports cluster mode, which is what the
    // overlapping jobs are meant to cause.
    waitFor(paladin.gear.isClusterMode)
    val whileBusy = paladin.getWebPageInfo().mkString(", ")
    // Waits for all four jobs, then for the monitor to count no pending jobs, so the second
    // snapshot shows the idle state.
    busy.foreach(_.get())
    waitFor(paladin.monitor.currentPenddingJobs == 0)
    // Key i % 20 lands in bucket i % 20, and its value has i % 20 characters. Each of the 20
    // buckets therefore gets 1000 records, and the bucket sizes grow with the bucket number.
    val shuffled = sc.parallelize(1 to 20000, 4).map(i => (i % 20, "x" * (i % 20))).partitionBy(new HashPartitioner(20))
    shuffled.count()
    // count has already run the map side, so the map output tracker has statuses for this shuffle
    // id.
    val shuffleId = shuffled.dependencies.head.asInstanceOf[ShuffleDependency[_, _, _]].shuffleId
    // For each reduce bucket r, the sizes reported by every map output are summed into that
    // bucket's byte total.
    val sizes = Array.tabulate(20)(r => sc.env.mapOutputTracker.getServerStatuses(shuffleId, r).map(_._2).sum)
    // Paladin reads ngmr.paladin.strategy once per JVM, so the test strategy is built on the same monitor
    val test = new TestPaladinDecision(paladin, paladin.monitor)
    // Both strategies get the same sizes and total. A null mapping prints as unchanged; otherwise
    // each group of buckets is joined with + and groups are separated by |.
    val decisions = Seq("default" -> paladin.paladinDecision, "test" -> test).map { case (name, d) =>
      // the stage is read only for debug logging
      val mapping = Option(d.getShuffleBucketMapping(sizes, sizes.sum, null))
      s"$name: compact ${d.mustCompactShuffle(sizes, sizes.sum)}, buckets -> " +
        mapping.fold("unchanged")(_.map(_.mkString("+")).mkString(" | "))
    }
    println(s"S6 Paladin (${Paladin.paladinDescisionStrategy}): while 4 jobs ran $whileBusy; " +
      s"after them ${paladin.getWebPageInfo().mkString(", ")}; shuffle of 20 buckets (${sizes.sum} bytes, " +
      s"${sizes.mkString(",")}): ${decisions.mkString("; ")}")
    // S7: eight parent partitions hold ten numbers each, and (x - 1) / 10 recovers each number's
    // parent partition; for example, 31 comes from partition 3.
    val groups = Array(Array(0, 3, 6), Array(1, 4, 7), Array(2, 5))
    // The function gives the parent indices for each combined partition, and 3 matches the number
    // of groups.
    val combined = CombinedPartitionsRDD.create(sc.parallelize(1 to 80, 8), i => groups(i), 3)
    val from = combined.glom().map(_.map(x => (x - 1) / 10).distinct.mkString("+")).collect()
    println(s"S7 CombinedPartitionsRDD: 8 -> ${combined.partitions.length} partitions, from ${from.mkString(" | ")}")
    // S8 runs in a task, where mapTask takes its conf from SparkEnv.get.
    val written = sc.parallelize(Seq(0), 1).map(_ => mapTask(200000, 4)).first()
    println(s"S8 MapredBlockObjectWriter in a map task: $written")
    println(s"S9 ConsistentDirectoryManager: ${storage.AddonsExampleDirs.show()}")
    // The task set has no tasks; its properties carry only the job group id.
    def taskSet(s: TaskSchedulerImpl, group: String) = new TaskSetManager(s,
      new TaskSet(Array(), 0, 0, 0, new Properties { setProperty(SparkContext.SPARK_JOB_GROUP_ID, group) }), 1)
    val live = sc.taskScheduler.asInstanceOf[TaskSchedulerImpl]
    // On the live local scheduler, JobGroupAwaredLocalMRJobManagerTest expects the driver
    // identifier for any group.
    val local = new JobGroupAwaredLocalMRJobManager(live).getExecutorLocations(taskSet(live, "g0"))
    // A second scheduler with two executor ids added by hand, so placement can be shown without
    // real executors.
    val sched = new TaskSchedulerImpl(sc)
    sched.activeExecutorIds ++= Seq("exec-1", "exec-2")
    val mr = new JobGroupAwaredLocalMRJobManager(sched)
    // g1 is asked twice. The test expects its second answer to equal the first, and g1 and g2 to
    // land on different executors.
    val g = Seq("g1", "g2", "g1").map(n => n -> mr.getExecutorLocations(taskSet(sched, n)).get)
    // Removing g1's executor from the active set makes the next lookup for g1 return None.
    sched.activeExecutorIds -= g.head._2
    println(s"S10 JobGroupAwaredLocalMRJobManager: local mode g0->${local.get}; ${g.mkString(" ")}; " +
      s"once ${g.head._2} is lost g1->${mr.getExecutorLocations(taskSet(sched, "g1"))}")
    // S11: submitLocalJob and markLocalJobStart bring one local job to the running state before
    // the hand-built job 1000 is registered.
    val manager = new LocalJobManager(sc.dagScheduler, 2)
    manager.submitLocalJob()
    manager.markLocalJobStart()
    val callSite = CallSite("local job", "local job")
    val stage = new Stage(1000, sc.parallelize(1 to 4, 2), 2, None, Nil, 1000, callSite)
    val waiter = new JobWaiter[Int](sc.dagScheduler, 1000, 2, (_: Int, _: Int) => ())
    // The result function only counts elements; the job is killed before it would run.
    val job = new ActiveJob(1000, stage, (_: TaskContext, it: Iterator[_]) => it.size, Array(0, 1), callSite, waiter,
      null)
    val localJob = new LocalJob(job, sc.dagScheduler, SystemClock, manager)
    // the driver thread the local job runs in
    localJob.taskThread = new Thread { override def run() = try Thread.sleep(60000L) catch { case _: Exception => } }
    localJob.taskThread.start()
    manager.localJobIdToThread.put(1000, localJob)
    // LocalJobManagerTest expects kill to end taskThread and fail the waiter with Local job
    // cancelled!. The thread's catch lets it exit quietly when interrupted.
    localJob.kill()
    localJob.taskThread.join(10000L)
    // With isSuccess false, the active count returns to 0 and one failure is counted, as printed
    // next.
    manager.markLocalJobStop(1000, isSuccess = false)
    println(s"S11 LocalJobManager: killed local job 1000 -> ${waiter.awaitResult()}, thread alive " +
      s"${localJob.taskThread.isAlive}, active ${manager.activeTaskNums} failed ${manager.failedTask}")
    println(s"S12 UI: ${ui.AddonsExampleUI.show(sc)}")
    println(s"S14 DockerUtils: in docker ${DockerUtils.isInDocker()}, " +
      s"worker-7 -> ${DockerUtils.getDockerHostByName("worker-7")}")
    println("S13 SparkContextSource is out of the build (README says why)")
  }

  /** A map task's part, as in the modified hash shuffle: each bucket's records go through its ring-buffer writer
   *  into one file, spilled and compacted; then each bucket's segments are read back as its reducer would. */
  private def mapTask(records: Int, buckets: Int): String = {
    // The codec that compresses the file must also be used to read it back below.
    val codec = new LZFCompressionCodec(SparkEnv.get.conf)
    val serializer = new JavaSerializer(SparkEnv.get.conf)
    val file = File.createTempFile("shuffle_0_0_", ".data")
    file.deleteOnExit()
    val disk = new MapredDiskWriter(file, buckets, new ShuffleRingBuffer(buckets), codec.compressedOutputStream,
      true, 1)
    val metrics = new ShuffleWriteMetrics
    // One writer per bucket, all sharing disk and metrics. With compact = true, a bucket's spilled
    // segments can be merged, which the result reports through _timeCompaction.
    val writers = MapredBlockObjectWriter.getMapredBlockObjectWriters(file, 0, 0, serializer, buckets, 0,
      compact = true, 1, disk, metrics)
    // Record i goes to bucket i % buckets, so 200000 records over 4 buckets give 50000 per bucket.
    for (i <- 0 until records) writers(i % buckets).write(i -> s"record-$i")
    // Order matters: every writer commits before the disk writer flushes, metrics are updated
    // after the flush, and the file is closed last. After this sequence,
    // MapredBlockObjectWriterTest checks that shuffleBytesWritten equals the file length.
    writers.foreach(_.commitAndClose())
    disk.flush()
    disk.updateMetrics()
    disk.close()
    val raf = new RandomAccessFile(file, "r")
    // start and offset are parallel per writer: segment k sits at start(k) and is offset(k) bytes
    // long. The segments are joined in order and decompressed as one stream, so each count should
    // equal the records written to that bucket.
    val counts = writers.map { w =>
      val bytes = w.start.zip(w.offset).flatMap { case (at, n) =>
        val b = new Array[Byte](n)
        raf.seek(at)
        raf.readFully(b)
        b
      }
      serializer.newInstance().deserializeStream(codec.compressedInputStream(new ByteArrayInputStream(bytes.toArray)))
        .asIterator.size
    }
    raf.close()
    // shuffleWriteTime is in nanoseconds, so it is divided by 1000000 to give ms.
    s"$records records into $buckets buckets, compaction ran ${writers.exists(_._timeCompaction > 0)}, " +
      s"segments per bucket ${writers.map(_.spillTimes).mkString(",")}, file ${file.length} bytes, " +
      s"metrics ${metrics.shuffleBytesWritten} bytes written in ${metrics.shuffleWriteTime / 1000000} ms; " +
      s"records read back per bucket ${counts.mkString(",")} (${counts.sum} in all)"
  }
}

/** The listener bus's part: hands Paladin each event it keeps count of. */
private class PaladinListener(paladin: Paladin) extends SparkListener {
  /**
   * Only these six callbacks are forwarded; any other event leaves Paladin untouched.
   */
  override def onStageSubmitted(e: SparkListenerStageSubmitted): Unit = paladin.post(e)
  override def onStageCompleted(e: SparkListenerStageCompleted): Unit = paladin.post(e)
  override def onJobStart(e: SparkListenerJobStart): Unit = paladin.post(e)
  override def onJobEnd(e: SparkListenerJobEnd): Unit = paladin.post(e)
  override def onTaskStart(e: SparkListenerTaskStart): Unit = paladin.post(e)
  override def onTaskEnd(e: SparkListenerTaskEnd): Unit = paladin.post(e)
}

package storage {
  /** The block manager's part: where a block file goes, also once its directory turns read-only. */
  private[spark] object AddonsExampleDirs {
    def show(): String = {
      // Three directories, local-0 to local-2, under a fresh temp root, all writable at first.
      val root = Utils.createTempDir()
      val dirs = (0 until 3).map(i => new LocalDir(new File(root, "local-" + i), true))
      val manager = new ConsistentDirectoryManager(dirs.asJava, 64)
      val name = "shuffle_0_0_0.data"
      // Paths are shown relative to root, so the line starts at local-N without the temp prefix.
      def rel(f: File) = root.toURI.relativize(f.toURI).getPath
      val first = manager.getDirForWrite(name)
      // Marks read-only the directory the first answer lies in. ConsistentDirectoryManagerTest
      // expects the next write to move to the following directory in order.
      dirs.filter(d => first.getPath.startsWith(d.path.getPath)).foreach(_.writable = false)
      val second = manager.getDirForWrite(name)
      // getDirForWrite only names the file, and getDirForRead finds it only after it exists, so
      // the file is created here.
      second.getParentFile.mkdirs()
      second.createNewFile()
      s"$name -> ${rel(first)}; once that dir is read-only -> ${rel(second)}; " +
        s"read finds ${rel(manager.getDirForRead(name))}"
    }
  }
}

package ui {
  import org.apache.spark.ui.storage.HolodeskTab

  /** SparkUI's part: attaches the add-on tab to the running UI and fetches its page over HTTP. */
  private[spark] object AddonsExampleUI {
    def show(sc: SparkContext): String = {
      // sc.ui is an Option, and get throws if the UI is disabled.
      val ui = sc.ui.get
      ui.attachTab(new HolodeskTab(ui))
      // boundPort is the port the UI actually bound, which can differ from the configured 44040.
      val url = new URL(s"http://127.0.0.1:${ui.boundPort}/holodesk/")
      val http = url.openConnection().asInstanceOf[HttpURLConnection]
      // Redirects are not followed, so the printed status is the tab's own response.
      http.setInstanceFollowRedirects(false)
      try {
        val source = Source.fromInputStream(http.getInputStream)
        // Runs of whitespace become single spaces so the page fits on one line, and the source is
        // closed even if reading fails.
        val body = try source.mkString.replaceAll("\\s+", " ") finally source.close()
        s"GET $url -> ${http.getResponseCode}: $body"
      } finally http.disconnect()
    }
  }
}
