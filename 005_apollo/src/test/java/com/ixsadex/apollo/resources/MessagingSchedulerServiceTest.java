package com.ixsadex.apollo.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.servlet.GuiceFilter;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixsadex.apollo.client.ClientResourceFactory;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.pipeline.index.stages.StagePipelineTestBase;
import com.ixsadex.apollo.pipeline.index.stages.messaging.LoggingIndexMessageStage;
import com.ixsadex.apollo.pipeline.index.stages.messaging.SMTPIndexMessageStage;
import com.ixsadex.apollo.pipeline.index.stages.messaging.SlackIndexMessageStage;
import com.ixsadex.apollo.service.ApolloGuiceContextListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.mail.internet.MimeMessage;
import javax.servlet.DispatcherType;

import org.apache.curator.test.InstanceSpec;
import org.apache.curator.test.TestingServer;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The messaging and scheduler services as the service serves them (Jetty at /api on 127.0.0.1,
 * ZooKeeper on 127.0.0.1), with GreenMail as the SMTP server and the Slack webhook stand-in of
 * stubs/ (SlackWebhookStandIn, run from stubs/target/classes or the setting stubs.classes).
 */
public class MessagingSchedulerServiceTest extends StagePipelineTestBase {
  private static TestingServer zk;
  private static Server jetty;
  private static GreenMail smtp;
  private static Process slack;
  private static String slackUrl;
  private static String base;
  private static ClientResourceFactory clients;
  /**
   * Copy-on-write, as the appender may add lines from service threads while a test reads them.
   */
  private static final List<String> logLines = new CopyOnWriteArrayList<>();

  @BeforeClass
  public static void startService() throws Exception {
    zk = new TestingServer(new InstanceSpec(null, -1, -1, -1, true, -1, -1, -1,
        Collections.<String, Object>singletonMap("clientPortAddress", "127.0.0.1")), true);
    // dynamicPort picks a free port, read later through smtp.getSmtp().getPort().
    smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
    smtp.start();
    // The webhook runs in a child JVM from the same java.home, with a classpath from stubs.classes
    // defaulting to ../stubs/target/classes.
    slack = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("stubs.classes", "../stubs/target/classes"), "com.ixsadex.stubs.SlackWebhookStandIn", "--stopWithStdin").start();
    BufferedReader out = new BufferedReader(new InputStreamReader(slack.getInputStream(), StandardCharsets.UTF_8));
    // Reads the child's output until READY, so the webhook listens before any test; substring(10)
    // drops the 10-character prefix SLACK_URL=.
    for (String line; (line = out.readLine()) != null && !line.equals("READY"); ) {
      if (line.startsWith("SLACK_URL=")) slackUrl = line.substring(10);
    }

    // Keeps each formatted message so the test can find the logging stage's line.
    AbstractAppender appender = new AbstractAppender("messages", null, null) {
      @Override
      public void append(LogEvent event) {
        logLines.add(event.getMessage().getFormattedMessage());
      }
    };
    // The appender is started before being attached, so it takes events from the first message on.
    appender.start();
    ((org.apache.logging.log4j.core.Logger) LogManager.getLogger("com.ixsadex.apollo.messages")).addAppender(appender);

    int port;
    // Binding port 0 and closing the socket finds a free port for Jetty and the port property.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      port = s.getLocalPort();
    }
    // These properties are set before jetty.start, when ApolloGuiceContextListener brings up the
    // service.
    System.setProperty("curator.zk.connect", zk.getConnectString());
    System.setProperty("com.ixsadex.apollo.app.hostname", "127.0.0.1");
    System.setProperty("com.ixsadex.apollo.app.port", String.valueOf(port));
    System.setProperty("apollo.conf.dir", Files.createTempDirectory("apollo-conf").toFile().getAbsolutePath());
    jetty = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
    ctx.setContextPath("/api");
    ctx.addEventListener(new ApolloGuiceContextListener());
    // GuiceFilter takes every request; DefaultServlet gives the filter chain a servlet to end in.
    ctx.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
    ctx.addServlet(DefaultServlet.class, "/");
    jetty.setHandler(ctx);
    jetty.start();
    base = "http://127.0.0.1:" + port + "/api/v1";
    // Clients for the service are found through the same ZooKeeper under lucid.
    clients = ClientResourceFactory.newStickyClientFactory(zk.getConnectString(), "lucid");
  }

  @AfterClass
  public static void stopService() throws Exception {
    if (clients != null) clients.close();
    if (jetty != null) jetty.stop();
    // destroyForcibly ends the webhook process and waitFor lets it exit before the mail server and
    // ZooKeeper stop.
    if (slack != null) slack.destroyForcibly().waitFor();
    if (smtp != null) smtp.stop();
    if (zk != null) zk.close();
  }

  // A pipeline of the three message stages renders each template from the document and sends
  // through the messaging service: a log line, an e-mail GreenMail receives, a post to the webhook
  @Test
  public void messageStagesSendThroughTheMessagingService() throws Exception {
    // Registers the SMTP delivery service at GreenMail's port; 204 means stored.
    assertEquals("204", call("PUT", "/messaging/services/smtp",
        "{\"type\":\"smtp\",\"host\":\"127.0.0.1\",\"port\":" + smtp.getSmtp().getPort() + "}")[0]);
    assertEquals("204", call("PUT", "/messaging/services/slack", "{\"type\":\"slack\",\"webhookUrl\":\"" + slackUrl + "\"}")[0]);
    // Waits until the node list shows the messaging service up, so sends do not go to a missing
    // service.
    assertTrue(waitFor("/nodes/up", "messaging"));

    MessagingClientResource messaging = clients.newResource(MessagingClientResource.class);
    LoggingIndexMessageStage logStage = new LoggingIndexMessageStage();
    SMTPIndexMessageStage smtpStage = new SMTPIndexMessageStage();
    SlackIndexMessageStage slackStage = new SlackIndexMessageStage();
    // Each stage gets the messaging client before start, since it sends through that client.
    logStage.whenReady(messaging);
    smtpStage.whenReady(messaging);
    slackStage.whenReady(messaging);
    start(logStage, smtpStage, slackStage);

    // The templates fill <title> and <doc.id> from document d1, giving for example "log Hello
    // (d1)".
    run(Arrays.asList(
        json("{'type':'logging-message','id':'log','to':'ops','messageBodyTemplate':'log <title> (<doc.id>)','logLevel':'warn'}"),
        json("{'type':'smtp-message','id':'mail','to':'ops@example.com','from':'apollo@example.com'," +
            "'messageSubjectTemplate':'New: <title>','messageBodyTemplate':'mail <title> (<doc.id>)'}"),
        json("{'type':'slack-message','id':'slack','to':'#ops','messageBodyTemplate':'slack <title> (<doc.id>)'}")),
        doc("d1", "title", "Hello"));
    // No stage set messageError, so all three sends succeeded.
    assertEquals(null, context.getProperty("messageError"));

    // The logging message has no sender or subject, so both parts of the line are empty.
    assertTrue(logLines.toString(), logLines.toString().contains("to=ops from= subject=: log Hello (d1)"));
    // Waits up to 5000 ms for one mail.
    assertTrue(smtp.waitForIncomingEmail(5000, 1));
    MimeMessage mail = smtp.getReceivedMessages()[0];
    assertEquals("New: Hello", mail.getSubject());
    assertEquals("mail Hello (d1)", GreenMailUtil.getBody(mail).trim());
    assertEquals("ops@example.com", mail.getAllRecipients()[0].toString());
    // A GET on the webhook URL returns the posts it received as a JSON array.
    assertEquals("[{\"text\":\"slack Hello (d1)\",\"channel\":\"#ops\"}]", get(slackUrl));
  }

  // a message of a type the service does not deliver comes back as an error, not a success
  @Test
  public void unknownMessageTypeIsAnError() throws Exception {
    assertTrue(waitFor("/nodes/up", "messaging"));
    // fax is not a type the service delivers.
    MessageResponse response = clients.newResource(MessagingClientResource.class).send(Collections.singletonList(
        new Message("m1", "fax", "ops", null, "s", "b", null, null)));
    assertEquals(1, response.getErrorCode());
    assertTrue(response.getErrorMessage(), response.getErrorMessage().contains("Unknown message type fax"));
  }

  // A schedule created through the scheduler is stored and its service:// call runs at its
  // interval (here a history event appended every second)
  @Test
  public void scheduleIsStoredAndRunAtItsInterval() throws Exception {
    String schedule = "{\"id\":\"a23\",\"creatorType\":\"test\",\"creatorId\":\"a23test\",\"repeatUnit\":\"SECOND\"," +
        "\"interval\":1,\"active\":true,\"callParams\":{\"uri\":\"service://history/a23sched\",\"method\":\"PUT\"," +
        "\"headers\":{\"Content-Type\":\"application/json\"},\"entity\":\"{\\\"type\\\":\\\"tick\\\",\\\"source\\\":\\\"a23\\\"}\"}}";
    assertEquals("204", call("POST", "/scheduler/schedules", schedule)[0]);
    // A second POST with the same id gets 409.
    assertEquals("409", call("POST", "/scheduler/schedules", schedule)[0]);
    assertTrue(call("GET", "/scheduler/schedules?creatorType=test", null)[1].contains("\"id\":\"a23\""));
    // Listing filters by creatorType, so another type gets an empty array.
    assertEquals("[]", call("GET", "/scheduler/schedules?creatorType=other", null)[1]);

    long ticks = 0;
    // Up to 40 polls 250 ms apart, ending once two ticks are seen.
    for (int i = 0; i < 40 && ticks < 2; i++) {
      Thread.sleep(250);
      String history = call("GET", "/history/a23sched", null)[1];
      // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the ticks: two
      // ticks give three pieces, 2.
      ticks = history.split("\"tick\"", -1).length - 1;
    }
    assertTrue("runs seen: " + ticks, ticks >= 2);

    // made inactive, it stops running
    assertEquals("204", call("PUT", "/scheduler/schedules/a23", schedule.replace("\"active\":true", "\"active\":false"))[0]);
    // Waits so a run already started before the schedule was made inactive lands before the
    // snapshot.
    Thread.sleep(1500);
    String before = call("GET", "/history/a23sched", null)[1];
    Thread.sleep(2500);
    // After 2.5 s more, two or more runs at one second, the history must not have changed.
    assertEquals(before, call("GET", "/history/a23sched", null)[1]);
  }

  // a schedule whose interval has no known unit is refused
  @Test
  public void scheduleWithUnknownUnitIsRefused() throws Exception {
    String[] r = call("POST", "/scheduler/schedules", "{\"id\":\"bad\",\"repeatUnit\":\"FORTNIGHT\",\"interval\":1," +
        "\"active\":true,\"callParams\":{\"uri\":\"solr://c1/select\"}}");
    // FORTNIGHT is no known repeat unit, so the schedule is refused with 400.
    assertEquals("400", r[0]);
    // PUT to a schedule id that was never created gets 404.
    assertEquals("404", call("PUT", "/scheduler/schedules/none", "{\"repeatUnit\":\"DAY\",\"interval\":1," +
        "\"callParams\":{\"uri\":\"solr://c1/select\"}}")[0]);
  }

  private static boolean waitFor(String path, String expected) throws Exception {
    // Up to 60 polls 250 ms apart, about 15 seconds; a non-200 reply counts as not ready.
    for (int i = 0; i < 60; i++) {
      String[] r = call("GET", path, null);
      if ("200".equals(r[0]) && r[1].contains(expected)) return true;
      Thread.sleep(250);
    }
    return false;
  }

  private static String get(String url) throws Exception {
    return request(url, "GET", null)[1];
  }

  private static String[] call(String method, String path, String json) throws Exception {
    return request(base + path, method, json);
  }

  /** returns {status, body} */
  private static String[] request(String url, String method, String json) throws Exception {
    return ServiceWithSolr.request(url, method, "application/json", json);
  }
}
