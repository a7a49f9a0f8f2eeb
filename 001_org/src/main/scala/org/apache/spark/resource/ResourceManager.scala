/*
 * Forwards each of its methods, with the same arguments and result, to one ResourceManagerImpl
 * held in impl, so every caller goes through that single shared instance.
 */
package org.apache.spark.resource

import java.util

object ResourceManager {

  def clearAllCustomerResourcesForResource(resourceId: String): Unit = {
    impl.clearAllCustomerResourcesForResource(resourceId)
  }

  /**
   * Created once, when the object is first accessed; every forwarding method here calls through
   * this same instance.
   */
  val impl = new ResourceManagerImpl

  def runDeamonThreadByFunc(loopBody: () => Unit): Unit = {
    impl.runDeamonThreadByFunc(loopBody)
  }

  def runDeamonThread(task: TaskRunner): Unit = {
    impl.runDeamonThread(task)
  }

  def runThreadByFunc(runBody: () => Unit): Unit = {
    impl.runThreadByFunc(runBody)
  }

  def runThread(task: TaskRunner): Unit = {
    impl.runThread(task)
  }

  def newGlobalJavaCollection[A](list: util.Collection[A]): util.Collection[A] = {
    impl.newGlobalJavaCollection[A](list)
  }

  def newGlobalJavaMap[A, B](map: util.Map[A, B]): util.Map[A, B] = {
    impl.newGlobalJavaMap[A, B](map)
  }

}
