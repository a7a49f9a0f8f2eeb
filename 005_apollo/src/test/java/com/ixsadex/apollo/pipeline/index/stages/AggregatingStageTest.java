/*
 * Tests the aggregating index stage against a real ZooKeeper started once for the class. The
 * connect string is published as a system property before the shared CuratorComponent is built.
 * Before each test a fresh AggregationStore is initialised on that client and wired, with a
 * function factory and an aggregator factory, into the stage started by the base class. Each test
 * then runs documents through a JSON-configured pipeline and checks the session ids written, the
 * commit passed on, and which configs are refused.
 */
package com.ixsadex.apollo.pipeline.index.stages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.eventbus.EventBus;
import com.ixsadex.apollo.common.pipeline.Command;
import com.ixsadex.apollo.common.pipeline.PipelineDocument;
import com.ixsadex.apollo.component.CuratorComponent;
import com.ixsadex.apollo.pipeline.index.stages.transform.AggregatingStage;
import com.ixsadex.apollo.service.aggregation.AggregationStore;
import com.ixsadex.apollo.service.aggregation.AggregatorBuilder;
import com.ixsadex.apollo.service.aggregation.AggregatorFactory;
import com.ixsadex.apollo.service.aggregation.DefaultFunctionBuilder;
import com.ixsadex.apollo.service.aggregation.FunctionBuilder;
import com.ixsadex.apollo.service.aggregation.FunctionFactory;
import com.ixsadex.apollo.service.aggregation.SpecialAggregatorBuilder;
import com.ixsadex.apollo.startup.EventBusDependencyManager;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The aggregating stage runs the stored built-in "sessionize" aggregation, which the store writes
 * into ZooKeeper when it starts.
 */
public class AggregatingStageTest extends StagePipelineTestBase {

  // one ZooKeeper for the class: the configuration reads curator.zk.connect once
  private static TestingServer zk;
  /**
   * Shared by every test's AggregationStore and shut down in stopZooKeeper before the server is
   * closed.
   */
  private static CuratorComponent curator;

  @BeforeClass
  public static void startZooKeeper() throws Exception {
    // Curator's InstanceSpec treats the -1 ports as "pick a free port", binds the client port to
    // the loopback address, and the trailing true starts the server at once.
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
        Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1")), true);
    System.setProperty("curator.zk.connect", zk.getConnectString());
    // Built only after the property above is set, so the component connects to this server.
    curator = new CuratorComponent(new EventBusDependencyManager(new EventBus()));
  }

  @AfterClass
  public static void stopZooKeeper() throws Exception {
    // The client is shut down first, while the server it is connected to still runs.
    curator.shutdown();
    zk.close();
  }

  @Before
  public void setUp() throws Exception {
    // A new store per test, initialised on the shared client so it reads and writes the same
    // ZooKeeper.
    AggregationStore store = new AggregationStore(curator, metrics, mapper);
    store.init(curator);
    // Only the default function builder and the special aggregator builder are registered, so the
    // stored aggregation must be buildable from these alone.
    FunctionFactory functions = new FunctionFactory(Collections.<FunctionBuilder>singleton(new DefaultFunctionBuilder()));
    AggregatorFactory aggregators = new AggregatorFactory(Collections.<AggregatorBuilder>singleton(new SpecialAggregatorBuilder(functions)));
    start(new AggregatingStage(store, aggregators));
  }

  private static PipelineDocument event(String id, String user, long minute) {
    // The minute is turned into epoch milliseconds, e.g. minute 30 gives 1,800,000 ms.
    return doc(id, "user_id_s", user, "timestamp_tdt", new Date(minute * 60000L));
  }

  @Test
  public void eventsGetSessionsAndTheCommitIsForwarded() throws Exception {
    // sessions are cut per user, so (as the stored sort implies) each user's events come together
    List<PipelineDocument> out = run(json("{'type':'aggregating','aggregationId':'sessionize'}"),
        event("e1", "u1", 0), event("e2", "u1", 2), event("e3", "u1", 30), event("e4", "u2", 1),
        PipelineDocument.newCommit());

    // The first event of a session keeps its place at the head of the output.
    assertEquals("e1", out.get(0).getId());
    Object s1 = out.get(0).getFirstFieldValue("session_id_s");
    // e1 and e2 are two minutes apart, so they share u1's session.
    assertEquals(s1, out.get(1).getFirstFieldValue("session_id_s"));
    // e3 comes 28 minutes after e2 and opens a new session; e4 belongs to another user.
    assertNotEquals(s1, out.get(2).getFirstFieldValue("session_id_s"));
    assertNotEquals(s1, out.get(3).getFirstFieldValue("session_id_s"));
    // the commit document is itself aggregated (and emitted) before its command is passed on
    PipelineDocument last = out.get(out.size() - 1);
    assertEquals(Command.COMMIT, last.getCommands().get(0).getName());
    assertTrue(last.getFields().isEmpty());
  }

  @Test
  public void anUnknownAggregationPassesDocumentsAndAMissingIdIsRefused() throws Exception {
    // An id with no stored aggregation does not stop the document: it leaves unchanged and without
    // a session field.
    List<PipelineDocument> out = run(json("{'type':'aggregating','aggregationId':'nope'}"), event("e1", "u1", 0));
    assertEquals(1, out.size());
    assertEquals(null, out.get(0).getFirstFieldValue("session_id_s"));
    // Without aggregationId the schema check refuses the config.
    assertTrue(refused(json("{'type':'aggregating'}")));
  }
}
