/*
 * Tests the routing stages: forwarding to another index pipeline, leaving and re-entering through
 * Camel endpoints, setting properties, and logging. The index-pipeline stage is given a dynamic
 * proxy client that records every forwarded document in a list. Tests add Camel routes to the
 * running context where needed, run JSON-configured pipelines, and check the outputs, the
 * forwarded or sent messages, the context properties, and which configs are refused.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixsadex.apollo.client.resources.IndexPipelineClientResource;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.ClientComponent;
import com.ixsadex.apollo.pipeline.index.stages.route.ApolloStage;
import com.ixsadex.apollo.pipeline.index.stages.route.CamelEscapeRouteStage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.camel.builder.RouteBuilder;
import org.junit.Before;
import org.junit.Test;

public class RouteStagesTest extends StagePipelineTestBase {

  /** What the index-pipelines service was asked to index: pipeline, collection, document ids. */
  private final List<String> forwarded = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    // The stage gets a proxy client that answers only indexPipelineDocument, recording
    // "pipeline/collection/id" for each document in argument 8 and returning that list; any other
    // call throws.
    ApolloStage apollo = new ApolloStage(new ClientComponent(metrics, mapper));
    apollo.init((IndexPipelineClientResource) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[]{IndexPipelineClientResource.class}, new InvocationHandler() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equals("indexPipelineDocument")) {
              for (Object doc : (List<?>) args[8]) {
                forwarded.add(args[0] + "/" + args[1] + "/" + ((PipelineDocument) doc).getId());
              }
              return args[8];
            }
            throw new UnsupportedOperationException(method.getName());
          }
        }));
    // All four stage types are registered, so each test's config can name any of them.
    start(apollo, new SetPropertyIndexStage(), new LoggingIndexStage(mapper), new CamelEscapeRouteStage());
  }

  @Test
  public void documentsAreForwardedToAnotherPipeline() throws Exception {
    // a request asking for events carries their types as a set
    requestProperties.put("eventTypes", Collections.singleton("links"));
    // Both documents are forwarded to pipeline other in collection c2, and both also come out of
    // this pipeline.
    List<PipelineDocument> out = run(json("{'type':'index-pipeline','pipeline':'other','collection':'c2'}"),
        doc("a", "t", "x"), doc("b"));

    assertEquals(Arrays.asList("other/c2/a", "other/c2/b"), forwarded);
    assertEquals(2, out.size());
  }

  @Test
  public void documentsLeaveThroughTheEscapeRouteAsJsonAndComeBack() throws Exception {
    // an outside Camel route between the escape and the return endpoints, as a JMS queue would be
    final List<String> sent = new ArrayList<String>();
    // The route is added to the running Camel context, so it joins the escape endpoint to the
    // return endpoint.
    camel.getContext().addRoutes(new RouteBuilder() {
      @Override
      public void configure() {
        from("direct:out").process(new org.apache.camel.Processor() {
          @Override
          public void process(org.apache.camel.Exchange exchange) {
            sent.add(exchange.getIn().getBody(String.class));
          }
        }).to("direct:back");
      }
    });
    // The first set-property copies t into a_s, the documents leave and return, and the last
    // set-property appends "!" to a_s.
    List<PipelineDocument> out = run(Arrays.asList(
        json("{'type':'set-property','source':['t'],'outputType':'document','outputKey':'a_s','outputValue':'<t>'}"),
        json("{'type':'camel-escape-route','escapeUri':'direct:out','returnUri':'direct:back'}"),
        json("{'type':'set-property','source':['a_s'],'outputType':'document','outputKey':'b_s','outputValue':'<a_s>!'}")),
        doc("a", "t", "x"), doc("b", "t", "y"));

    // Both documents leave as one message, a JSON array that already holds the a_s field.
    assertEquals(1, sent.size());
    assertTrue(sent.get(0), sent.get(0).startsWith("[{") && sent.get(0).contains("\"a_s\""));
    assertEquals(2, out.size());
    // The second document went through the stage after the return, giving "y!".
    assertEquals("y!", out.get(1).getFirstFieldValue("b_s"));
    // a pipeline that ends at its escape returns the documents it sent out
    assertEquals(1, run(json("{'type':'camel-escape-route','escapeUri':'seda:end?waitForTaskToComplete=Never'}"), doc("c")).size());
  }

  @Test
  public void setPropertyWritesAFieldAndLoggingPassesTheDocumentOn() throws Exception {
    List<String> stages = Arrays.asList(
        json("{'type':'set-property','source':['t'],'outputType':'document','outputKey':'after_s','outputValue':'<t>!'}"),
        json("{'type':'logging','detailed':true}"));

    // Document b has no t field, so no after_s is written for it, and both reach the logging
    // stage.
    List<PipelineDocument> out = run(stages, doc("a", "t", "x"), doc("b"));

    assertEquals(2, out.size());
    assertEquals("x!", out.get(0).getFirstFieldValue("after_s"));
    assertEquals(null, out.get(1).getFirstFieldValue("after_s"));
  }

  @Test
  public void setPropertyWritesTheContextWhenTheConditionHolds() throws Exception {
    // Written with real double quotes, because json() would also turn the single quotes of 'ok'
    // into double quotes; with no outputType the value goes to the context.
    run("{\"type\":\"set-property\",\"source\":[\"status\"],\"ifEquals\":\"'ok'\",\"outputKey\":\"state\",\"outputValue\":\"state <status>\"}",
        doc("d1", "status", "ok"));

    // <status> is filled from the document, and whatMatched names the condition that held.
    assertEquals("state ok", context.getProperty("state"));
    assertEquals("ifEquals", context.getProperty("whatMatched"));
  }

  @Test
  public void badRouteConfigsAreRefused() {
    // Refused in turn: no pipeline, no escapeUri, an unknown outputType, and a non-boolean
    // detailed flag.
    assertTrue(refused(json("{'type':'index-pipeline','collection':'c2'}")));
    assertTrue(refused(json("{'type':'camel-escape-route','returnUri':'seda:x'}")));
    assertTrue(refused(json("{'type':'set-property','source':['a'],'outputType':'nowhere','outputKey':'k','outputValue':'v'}")));
    assertTrue(refused(json("{'type':'logging','detailed':'very'}")));
  }
}
