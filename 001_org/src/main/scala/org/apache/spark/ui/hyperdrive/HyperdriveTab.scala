package org.apache.spark.ui.hyperdrive

import javax.servlet.http.HttpServletRequest

import scala.xml.Node
import org.apache.spark.ui.storage.HolodeskTab
import org.apache.spark.ui.{SparkUI, SparkUITab, WebUIPage}

private[ui] class HyperdriveTab(val parent: SparkUI) extends SparkUITab(parent, "holodesk") {

}

private[ui] class HyperdrivePage(parent: HolodeskTab) extends WebUIPage("") {
  override def render(request: HttpServletRequest): Seq[Node] = {
    <div class="row-fluid">
      <div class="span12">
        <h4>GlobleInfo</h4>
        <span>"TTT"</span>
      </div>
    </div>;
  }
}
