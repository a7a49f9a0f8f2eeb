/*
 * Keeps, for each resource id, the threads started for it and the Java collections and maps
 * allocated under it, so all of them can be released together. Every registration reads the
 * current id from ResourceSession and appends to that id's queue in a concurrent map. If there is
 * no current id, nothing is recorded and a warning is logged. clearAllCustomerResourcesForResource
 * first kills the recorded tasks, then drops the collection and map queues.
 */
package org.apache.spark.resource

import java.util.{Collection,  Map}
import java.util.concurrent.{ConcurrentHashMap, LinkedBlockingQueue}

import org.apache.spark.Logging

import scala.util.Try

class ResourceManagerImpl extends Logging {
  type ResourceId = String

  /**
   * Per resource id, the tasks registered by runThread or runDeamonThread; killing a resource
   * drains this queue but leaves the emptied entry in the map.
   */
  private val runningTasks: Map[ResourceId, LinkedBlockingQueue[TaskRunner]] =
    new ConcurrentHashMap[ResourceId, LinkedBlockingQueue[TaskRunner]]()
  private val allocatedJavaCollections: Map[ResourceId, LinkedBlockingQueue[Collection[Any]]] =
    new ConcurrentHashMap[ResourceId, LinkedBlockingQueue[Collection[Any]]]()
  private val allocatedJavaMaps: Map[ResourceId, LinkedBlockingQueue[Map[Any, Any]]] =
    new ConcurrentHashMap[ResourceId, LinkedBlockingQueue[Map[Any, Any]]]()

  def clearAllCustomerResourcesForResource(resourceId: ResourceId): Unit = {
    killCustomerThreadsForResource(resourceId)
    clearGlobalCollectionsForResource(resourceId)
  }

  def runDeamonThreadByFunc(loopBody: () => Unit): Unit = {
    val task = new DeamonTaskRunner() {
      override def body(): Unit = loopBody.apply()
    }
    runDeamonThread(task)
  }

  /**
    * @param task task.killed should be checked in the loop body
    */
  def runDeamonThread(task: TaskRunner): Unit = {
    // The task is registered before its thread starts, so a cleanup that runs in between still
    // finds it and sets its killed flag.
    addTask(task)
    val thread = if (task.name == null) new Thread(task) else new Thread(task, task.name)
    // A daemon thread does not keep the JVM from exiting.
    thread.setDaemon(true)
    thread.start()
  }

  def runThreadByFunc(runBody: () => Unit): Unit = {
    val task = new TaskRunner() {
      override def body(): Unit = runBody.apply()
    }
    runThread(task)
  }

  def runThread(task: TaskRunner): Unit = {
    addTask(task)
    val thread = if (task.name == null) new Thread(task) else new Thread(task, task.name)
    thread.start()
  }

  // Registers c under the current resource so it is cleared along with that resource.
  def newGlobalJavaCollection[T](c: Collection[T]): Collection[T] = {
    val resourceId = ResourceSession.getCurrentResourceId
    if (resourceId != null) {
      // containsKey and putIfAbsent are separate steps. If another thread installs a queue between
      // them, prev is non-null and c goes into that queue instead, so it is not lost.
      if(allocatedJavaCollections.containsKey(resourceId)) {
        allocatedJavaCollections.get(resourceId).put(c.asInstanceOf[Collection[Any]])
      } else {
        val queue = new LinkedBlockingQueue[Collection[T]]()
        queue.offer(c)
        val prev = allocatedJavaCollections.putIfAbsent(resourceId, queue.asInstanceOf[LinkedBlockingQueue[Collection[Any]]])
        if (prev != null) prev.put(c.asInstanceOf[Collection[Any]])
      }
    } else {
      logWarning("resourceId can't be found, which normally means we submit the task " +
        "directly without JobServer, and thus we don't need to worry about the " +
        "resource cleanup")
    }
    // The argument is returned unchanged, so callers can wrap an allocation in place.
    c
  }

  /**
   * Works like newGlobalJavaCollection, but for Java maps kept in allocatedJavaMaps.
   */
  def newGlobalJavaMap[A, B](c: Map[A, B]): Map[A, B] = {
    val resourceId = ResourceSession.getCurrentResourceId
    if (resourceId != null) {
      if(allocatedJavaMaps.containsKey(resourceId) ) {
        allocatedJavaMaps.get(resourceId).put(c.asInstanceOf[Map[Any, Any]])
      } else {
        val queue = new LinkedBlockingQueue[Map[A, B]]()
        queue.offer(c)
        allocatedJavaMaps.put(resourceId, queue.asInstanceOf[LinkedBlockingQueue[Map[Any, Any]]])
      }
    } else {
      logWarning("resourceId can't be found, which normally means we submit the task " +
        "directly without JobServer, and thus we don't need to worry about the " +
        "resource cleanup")
    }
    c
  }


  // Clear all the global java obj references for this resource.
  private def clearGlobalCollectionsForResource(resourceId: ResourceId): Unit = {
    logInfo(s"clearing all global variables for $resourceId")
    // The entry is removed before it is cleared, so later registrations for this id start a fresh
    // queue. Clearing drops only the references held here, not the contents of the collections.
    val q1 = allocatedJavaCollections.remove(resourceId)
    if (q1 != null){
      q1.clear()
    }
    val q2 = allocatedJavaMaps.remove(resourceId)
    if (q2 != null) {
      q2.clear()
    }
  }

  // Stop all customer threads.
  private def killCustomerThreadsForResource(resourceId: ResourceId): Unit = {
    val queue = this.runningTasks.get(resourceId)
    if (queue == null) {
      return
    }
    // Polls until the queue is empty. Each kill is wrapped in Try, so a task whose kill throws is
    // logged and the remaining tasks are still killed.
    while(true) {
      if (queue.isEmpty){
        return
      }
      val task = queue.poll()
      Try(task.kill(true)) match {
        case scala.util.Failure(e) =>
          logError(s"failed to kill task ${task} due to ${e.getMessage}")
        case _ =>
      }
    }
  }

  private def addTask(task: TaskRunner): Unit = {
    val resourceId = ResourceSession.getCurrentResourceId
    // With no current resource id, for example a task submitted outside a resource session, the
    // task still runs but is never killed by cleanup.
    if( resourceId == null) {
      logWarning("resourceId can't be found, which normally means we submit the task " +
        "directly without JobServer, and thus we don't need to worry about the " +
        "resource cleanup")
      return
    }

    if (this.runningTasks.containsKey(resourceId)) {
      this.runningTasks.get(resourceId).put(task)
    } else {
      val queue = new LinkedBlockingQueue[TaskRunner]()
      queue.offer(task)
      // The same check-then-putIfAbsent race handling as newGlobalJavaCollection.
      val prev = this.runningTasks.putIfAbsent(resourceId, queue)
      if (prev != null) prev.put(task)
    }
  }
}
