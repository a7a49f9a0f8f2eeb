/*
 * Loads a helper class by reflection once, when the object is first used, and forwards container
 * checks and host-name lookups to an instance of it. If loading or construction throws, it reports
 * not in a container and returns names unchanged.
 */
package org.apache.spark.network

import org.apache.spark.Logging

object DockerUtils extends  Logging{
  var dockerUtilsClass : Class[_ ] = _
  var dockerUtilsIns : Any = try {
    dockerUtilsClass = Class.forName("io.zennenex.docker.DockerUtils")
    dockerUtilsClass.getConstructor().newInstance().asInstanceOf[Object]
  } catch {
    case e : Exception => null
  }

  def isInDocker() : Boolean = {
    if(dockerUtilsIns != null) {
      // Calls the first public method whose name matches ignoring case; throws if none matches.
      dockerUtilsClass.getMethods().filter( m => m.getName().equalsIgnoreCase("isInDocker"))(0).invoke(dockerUtilsIns).asInstanceOf[Boolean]
    }else{
      false
    }
  }
  def getDockerHostByName(name : String) : String = {
    if(dockerUtilsIns != null) {
      val hostname = dockerUtilsClass.getMethods().filter( m => m.getName().equalsIgnoreCase("getDockerHostByName"))(0).invoke(dockerUtilsIns,name ).asInstanceOf[String]
      hostname
    }else{
      name
    }
  }
}
