package org.apache.spark

import java.io.{File, FileInputStream, FileOutputStream}
import java.net.InetSocketAddress
import java.util.Properties
import java.util.concurrent.{CountDownLatch, TimeUnit}

import scala.collection.JavaConverters._
import scala.io.Source
import scala.util.Try

import it.unimi.dsi.fastutil.io.FastByteArrayOutputStream
import org.apache.log4j.{BasicConfigurator, Level, Logger}
import org.apache.zookeeper.server.{ServerCnxnFactory, ZooKeeperServer}

import org.apache.spark.SparkContext.rddToAsyncRDDActions
import org.apache.spark.broadcast.DeltaBroadcast
import org.apache.spark.io.LZFCompressionCodec
import org.apache.spark.network.DockerUtils
import org.apache.spark.rdd.CombinedPartitionsRDD
import org.apache.spark.resource.{ResourceManager, ResourceSession}
import org.apache.spark.scheduler._
import org.apache.spark.shuffle.ShuffleRingBuffer
import org.apache.spark.util.{CallSite, InterruptableNextIterator, SystemClock, Utils}
import org.apache.spark.util.collection.StringRadixTrie
import org.apache.spark.util.timeoutiter.NextTimeoutIterator

/**
 * Does the host's part for the add-ons: starts a local Spark 1.2.2 context on 127.0.0.1 and calls
 * each built piece once, the way the modified Spark would, printing what each gives.
 */
object AddonsExample {
  private val readerStarted, readerClosed = new CountDownLatch(1)

  def main(args: Array[String]): Unit = {
    BasicConfigurator.configure()
    Logger.getRootLogger.setLevel(Level.ERROR)
    val sc = new SparkContext(new SparkConf().setMaster("local[2]").setAppName("spark-addons-example")
      .set("spark.driver.host", "127.0.0.1").set("spark.ui.enabled", "false")
      .set("spark.ui.showConsoleProgress", "false").set("spark.shuffle.ring.buffer.mb", "1"))
    val result = Try(run(sc))
    sc.stop()
    result.failed.foreach(_.printStackTrace())
    // NextTimeoutIterator's shared timer is a non-daemon thread that nothing stops
    sys.exit(if (result.isSuccess) 0 else 1)
  }

  private def run(sc: SparkContext): Unit = {
    val trie = new StringRadixTrie
    Seq("app", "apple", "application").zipWithIndex.foreach { case (k, i) => trie.put(k, i.toString) }
    println(s"S1 StringRadixTrie: ${Seq("app", "apple", "application", "appl").map(k => k + "=" + trie.get(k))}")
    val timed = sc.parallelize(Seq(0), 1).map { _ =>
      val slow = new NextTimeoutIterator(Iterator.continually { Thread.sleep(10000L); 0 }, 200L)
      (new NextTimeoutIterator(Iterator(1, 2, 3), 1000L).sum, Try(slow.next()).failed.map(_.getMessage))
    }.first()
    println(s"S2 NextTimeoutIterator in a task: sum of 1,2,3 = ${timed._1}; a slow source: ${timed._2.get}")
    val reading = sc.parallelize(Seq(0), 1).mapPartitions(_ => new InterruptableNextIterator[Int](TaskContext.get) {
      override protected def getNext(): Int = { readerStarted.countDown(); Thread.sleep(20L); 1 }
      override protected def close(): Unit = readerClosed.countDown()
    }).countAsync()
    readerStarted.await(30, TimeUnit.SECONDS)
    reading.cancel()
    val cancelled = Try(reading.get()).failed.map(_.getMessage).getOrElse("not cancelled")
    println(s"S2 InterruptableNextIterator: $cancelled; reader closed ${readerClosed.await(30, TimeUnit.SECONDS)}")
    val zk = ServerCnxnFactory.createFactory(new InetSocketAddress("127.0.0.1", 0), 10)
    zk.startup(new ZooKeeperServer(Utils.createTempDir(), Utils.createTempDir(), 2000))
    val ids = new ExecutorID("127.0.0.1", zk.getLocalPort.toString, "/spark/executor/id", 10000)
    println(s"S3 ExecutorID (ZooKeeper on 127.0.0.1:${zk.getLocalPort}): node ${ids.initIdNode()}, " +
      s"ids ${Seq.fill(3)(ids.getAndIncrementId()).mkString(",")}")
    @volatile var loop: Thread = null
    ResourceSession.setCurrentResourceId("job-server-session-1")
    try ResourceManager.runDeamonThreadByFunc(() => { loop = Thread.currentThread(); Thread.sleep(10L) })
    finally ResourceSession.setCurrentResourceId(null)
    while (loop == null) Thread.sleep(10L)
    val aliveBefore = loop.isAlive
    ResourceManager.clearAllCustomerResourcesForResource("job-server-session-1")
    loop.join(10000L)
    println(s"S4 ResourceManager: session thread alive $aliveBefore, after clearing the session ${loop.isAlive}")
    type M = Map[Int, String]
    val makeDelta = (base: M, now: M) => now.filterNot(kv => base.get(kv._1).contains(kv._2))
    val merge = (base: M, delta: M) => base ++ delta
    val db = DeltaBroadcast(Map(1 -> "a", 2 -> "b"), sc, makeDelta, merge)
    val next = Map(1 -> "a", 2 -> "B", 3 -> "c")
    val delta = db.createDelta(next, needSerde = true)
    val seen = sc.parallelize(1 to 3, 2).map(k => k -> delta.value.value(merge)(k)).collect()
    println(s"S5 DeltaBroadcast: base ${db.v}, next $next, broadcast delta ${makeDelta(db.v, next)}, " +
      s"tasks see ${seen.mkString(" ")}")
    val groups = Array(Array(0, 3, 6), Array(1, 4, 7), Array(2, 5))
    val combined = CombinedPartitionsRDD.create(sc.parallelize(1 to 80, 8), i => groups(i), 3)
    val from = combined.glom().map(_.map(x => (x - 1) / 10).distinct.mkString("+")).collect()
    println(s"S7 CombinedPartitionsRDD: 8 -> ${combined.partitions.length} partitions, from ${from.mkString(" | ")}")
    val ring = sc.parallelize(Seq(0), 1).map(_ => ringBufferMapTask(200000)).first()
    println(s"S8 ShuffleRingBuffer in a map task: 200000 records, ${ring._1} spills, ${ring._2} compressed bytes " +
      s"in the bucket files; bucket 0 read back ${ring._3} records, last ${ring._4}")
    println(s"S9 ConsistentDirectoryManager: ${storage.AddonsExampleDirs.show()}")
    def taskSet(s: TaskSchedulerImpl, group: String) = new TaskSetManager(s,
      new TaskSet(Array(), 0, 0, 0, new Properties { setProperty(SparkContext.SPARK_JOB_GROUP_ID, group) }), 1)
    val live = sc.taskScheduler.asInstanceOf[TaskSchedulerImpl]
    val local = new JobGroupAwaredLocalMRJobManager(live).getExecutorLocations(taskSet(live, "g0"))
    val sched = new TaskSchedulerImpl(sc)
    sched.activeExecutorIds ++= Seq("exec-1", "exec-2")
    val mr = new JobGroupAwaredLocalMRJobManager(sched)
    val g = Seq("g1", "g2", "g1").map(n => n -> mr.getExecutorLocations(taskSet(sched, n)).get)
    sched.activeExecutorIds -= g.head._2
    println(s"S10 JobGroupAwaredLocalMRJobManager: local mode g0->${local.get}; ${g.mkString(" ")}; " +
      s"once ${g.head._2} is lost g1->${mr.getExecutorLocations(taskSet(sched, "g1"))}")
    val manager = new LocalJobManager(sc.dagScheduler, 2)
    manager.submitLocalJob()
    manager.markLocalJobStart()
    val callSite = CallSite("local job", "local job")
    val stage = new Stage(1000, sc.parallelize(1 to 4, 2), 2, None, Nil, 1000, callSite)
    val waiter = new JobWaiter[Int](sc.dagScheduler, 1000, 2, (_: Int, _: Int) => ())
    val job = new ActiveJob(1000, stage, (_: TaskContext, it: Iterator[_]) => it.size, Array(0, 1), callSite, waiter,
      null)
    val localJob = new LocalJob(job, sc.dagScheduler, SystemClock, manager)
    // the driver thread the local job runs in
    localJob.taskThread = new Thread { override def run() = try Thread.sleep(60000L) catch { case _: Exception => } }
    localJob.taskThread.start()
    manager.localJobIdToThread.put(1000, localJob)
    localJob.kill()
    localJob.taskThread.join(10000L)
    manager.markLocalJobStop(1000, isSuccess = false)
    println(s"S11 LocalJobManager: killed local job 1000 -> ${waiter.awaitResult()}, thread alive " +
      s"${localJob.taskThread.isAlive}, active ${manager.activeTaskNums} failed ${manager.failedTask}")
    println(s"S12 UI: ${ui.AddonsExampleUI.show(sc)}")
    println(s"S14 DockerUtils: in docker ${DockerUtils.isInDocker()}, " +
      s"worker-7 -> ${DockerUtils.getDockerHostByName("worker-7")}")
    println("S6 Paladin and S13 SparkContextSource are out of the build (README says why)")
  }

  /** A map task's part, as in hash shuffle: two buckets buffered in the ring, each spilled to its file when full. */
  private def ringBufferMapTask(records: Int): (Int, Long, Int, String) = {
    val codec = new LZFCompressionCodec(SparkEnv.get.conf)
    val bos = new FastByteArrayOutputStream(128 * 1024)
    val ring = new ShuffleRingBuffer(2, false)
    ring.initialize(codec.compressedOutputStream(bos), bos)
    val streams = Array.fill(2)(ring.createOutputStream())
    val files = Array.fill(2)(File.createTempFile("ring", ".data"))
    val out = files.map(new FileOutputStream(_))
    var spills = 0
    for (i <- 0 until records) {
      streams(i % 2).write(s"record-$i;".getBytes("UTF-8"))
      if (ring.isOvercommit || i == records - 1) {
        for (b <- 0 until 2) ring.spill(streams(b), out(b))
        ring.reset()
        spills += 1
      }
    }
    out.foreach(_.close())
    ring.close()
    val back = Source.fromInputStream(codec.compressedInputStream(new FileInputStream(files(0))), "UTF-8").mkString
    files.foreach(_.deleteOnExit())
    (spills, files.map(_.length).sum, back.split(';').length, back.split(';').last)
  }
}

package storage {
  /** The block manager's part: where a block file goes, also once its directory turns read-only. */
  private[spark] object AddonsExampleDirs {
    def show(): String = {
      val root = Utils.createTempDir()
      val dirs = (0 until 3).map(i => new LocalDir(new File(root, "local-" + i), true))
      val manager = new ConsistentDirectoryManager(dirs.asJava, 64)
      val name = "shuffle_0_0_0.data"
      def rel(f: File) = root.toURI.relativize(f.toURI).getPath
      val first = manager.getDirForWrite(name)
      dirs.filter(d => first.getPath.startsWith(d.path.getPath)).foreach(_.writable = false)
      val second = manager.getDirForWrite(name)
      second.getParentFile.mkdirs()
      second.createNewFile()
      s"$name -> ${rel(first)}; once that dir is read-only -> ${rel(second)}; " +
        s"read finds ${rel(manager.getDirForRead(name))}"
    }
  }
}

package ui {
  import org.apache.spark.ui.hyperdrive.{HyperdrivePage, HyperdriveTab}
  import org.apache.spark.ui.storage.HolodeskTab

  /** SparkUI's part: attaches the add-on tab (without binding a port) and renders the page. */
  private[spark] object AddonsExampleUI {
    def show(sc: SparkContext): String = {
      val ui = SparkUI.createLiveUI(sc, sc.conf, sc.listenerBus, sc.jobProgressListener, sc.env.securityManager,
        sc.appName)
      ui.attachTab(new HyperdriveTab(ui))
      val page = new HyperdrivePage(new HolodeskTab(ui)).render(null).map(_.text).mkString.replaceAll("\\s+", " ").trim
      s"tabs ${ui.getTabs.map(t => t.prefix + "/" + t.name).mkString(", ")}; Hyperdrive page text: $page"
    }
  }
}
