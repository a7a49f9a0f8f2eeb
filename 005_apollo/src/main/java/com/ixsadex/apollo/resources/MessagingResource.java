/*
 * Takes batches of messages over REST and hands each one to a sender chosen by its type: the log
 * sender writes to a dedicated logger, the mail sender builds a JavaMail session from the stored
 * SMTP settings, and the Slack sender posts JSON through one shared HTTP client. The settings for
 * each type live in a MessageServiceConfigurationStore. putServiceConfiguration writes them, and
 * they are read back on every delivery, so a change applies to the next message. send catches
 * exceptions per message, so a message that throws does not abort the batch. The HTTP client is
 * closed when the resource is destroyed.
 */
package com.ixsadex.apollo.resources;

import com.google.inject.Inject;
import com.ixsadex.apollo.client.resources.MessagingClientResource;
import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.error.Errors;
import com.ixsadex.apollo.common.error.RESTError;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;
import com.ixsadex.apollo.common.models.MessageServiceConfiguration;
import com.ixsadex.apollo.common.models.SMTPMessageServiceConfiguration;
import com.ixsadex.apollo.common.models.SlackMessageServiceConfiguration;
import com.ixsadex.apollo.component.ConfigurationComponent;
import com.ixsadex.apollo.component.CuratorServiceRegistryComponent;
import com.ixsadex.apollo.component.HistoryStore;
import com.ixsadex.apollo.component.ItemReadStore;
import com.ixsadex.apollo.component.ItemStoreException;
import com.ixsadex.apollo.rest.CuratorRegisteredResource;
import com.ixsadex.apollo.service.messaging.MessageServiceConfigurationStore;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.spi.resource.Singleton;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PreDestroy;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import shaded.org.apache.http.client.config.RequestConfig;
import shaded.org.apache.http.client.methods.CloseableHttpResponse;
import shaded.org.apache.http.client.methods.HttpPost;
import shaded.org.apache.http.entity.ContentType;
import shaded.org.apache.http.entity.StringEntity;
import shaded.org.apache.http.impl.client.CloseableHttpClient;
import shaded.org.apache.http.impl.client.HttpClients;
import shaded.org.apache.http.util.EntityUtils;
import shaded.org.codehaus.jackson.map.ObjectMapper;
import shaded.org.slf4j.Logger;
import shaded.org.slf4j.LoggerFactory;

/**
 * The messaging service: delivers each message by its type. "log" writes it to this service's log
 * at the level given in its params, "smtp" mails it through the configured SMTP server, "slack"
 * posts it to the configured webhook. The settings of each type are stored with PUT services/{type}.
 */
@Singleton
@ServiceName("messaging")
@Path("/messaging")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class MessagingResource extends CuratorRegisteredResource implements MessagingClientResource {
  /**
   * A logger of its own for delivered "log" messages, separate from the log that send uses to
   * report failed deliveries.
   */
  private static final Logger messageLog = LoggerFactory.getLogger("com.ixsadex.apollo.messages");

  /**
   * Result codes of MessageResponse: ERROR_NONE when every message went out, ERROR_SEND when at
   * least one failed.
   */
  public static final int ERROR_NONE = 0;
  public static final int ERROR_SEND = 1;

  private final MessageServiceConfigurationStore store;
  private final ObjectMapper mapper;
  /**
   * One client for all Slack posts, with 10-second limits on connecting, on reading and on getting
   * a connection from the pool; close() closes it.
   */
  private final CloseableHttpClient httpClient = HttpClients.custom()
      .setDefaultRequestConfig(RequestConfig.custom()
          .setConnectTimeout(10000).setSocketTimeout(10000).setConnectionRequestTimeout(10000).build())
      .build();

  @Inject
  public MessagingResource(CuratorServiceRegistryComponent serviceRegistry,
                           HistoryStore historyStore,
                           ConfigurationComponent config,
                           ServletContext context,
                           MessageServiceConfigurationStore store,
                           ObjectMapper mapper) throws Exception {
    super(serviceRegistry, historyStore, config, context);
    this.store = store;
    this.mapper = mapper;
  }

  @PreDestroy
  public void close() throws IOException {
    httpClient.close();
  }

  /**
   * Sends every message; a failed one does not stop the others. The response names the messages that
   * failed, with the first failure as its throwable.
   */
  @Override
  @POST
  @Path("send")
  public MessageResponse send(List<Message> messages) {
    // Failures are joined as "id: message" separated by "; ", e.g. "m1: timeout; m3: Unknown
    // message type fax"; only the first exception is kept as the cause.
    StringBuilder errors = new StringBuilder();
    Exception first = null;
    for (Message message : messages) {
      try {
        deliver(message);
      } catch (Exception e) {
        log.warn("Could not send message " + message.getId() + " of type " + message.getType(), e);
        if (first == null) {
          first = e;
        }
        // The separator is added only once the builder already holds an entry.
        errors.append(errors.length() == 0 ? "" : "; ").append(message.getId()).append(": ").append(e.getMessage());
      }
    }
    return first == null ? new MessageResponse(ERROR_NONE, null) : new MessageResponse(ERROR_SEND, errors.toString(), first);
  }

  @PUT
  @Path("services/{type}")
  public void putServiceConfiguration(@PathParam("type") String type, MessageServiceConfiguration configuration) throws RESTError {
    // The body must be present and its serviceType must equal the path type, so settings cannot be
    // stored under a type they do not describe.
    if (configuration == null || !type.equals(configuration.getServiceType())) {
      throw new RESTError(ClientResponse.Status.BAD_REQUEST, Errors.General,
          "Settings of message type " + type + " must have \"type\":\"" + type + "\"");
    }
    try {
      // Reads the current item to pass its version to putItem; with nothing stored, version 0 is
      // passed and the last flag is true. A write by someone else between the read and the put
      // surfaces as an ItemStoreException and becomes a 500.
      ItemReadStore.ItemAndVersion<MessageServiceConfiguration> existing = store.getItem(type);
      store.putItem(type, configuration, existing.isPresent() ? existing.version() : 0, !existing.isPresent());
    } catch (ItemStoreException e) {
      throw new RESTError(ClientResponse.Status.INTERNAL_SERVER_ERROR, Errors.ZKPersistence, "Could not store settings of " + type, e);
    }
  }

  /**
   * Chooses the sender by type; a null or unrecognised type throws IllegalArgumentException, which
   * send records as that message's failure.
   */
  private void deliver(Message message) throws Exception {
    String type = message.getType();
    if ("log".equals(type)) {
      sendToLog(message);
    } else if (SMTPMessageServiceConfiguration.TYPE.equals(type)) {
      sendMail(message, settings(type, SMTPMessageServiceConfiguration.class));
    } else if (SlackMessageServiceConfiguration.TYPE.equals(type)) {
      postToSlack(message, settings(type, SlackMessageServiceConfiguration.class));
    } else {
      throw new IllegalArgumentException("Unknown message type " + type);
    }
  }

  /**
   * Looks the settings up in the store on each call; missing settings, or settings of another
   * class than the one the sender needs, throw IllegalStateException.
   */
  private <C extends MessageServiceConfiguration> C settings(String type, Class<C> configClass) throws Exception {
    ItemReadStore.ItemAndVersion<MessageServiceConfiguration> item = store.getItem(type);
    if (!item.isPresent() || !configClass.isInstance(item.get())) {
      throw new IllegalStateException("The messaging service has no settings for " + type + " messages");
    }
    return configClass.cast(item.get());
  }

  private void sendToLog(Message message) {
    // The level is read case-insensitively; no level gives info, and any value other than trace,
    // debug, warn or error also falls to info.
    Object level = message.getMessageServiceParams().get("level");
    String text = "Message " + message.getId() + " to=" + message.getTo() + " from=" + message.getFrom() +
        " subject=" + message.getSubject() + ": " + message.getBody();
    switch (level == null ? "info" : String.valueOf(level).toLowerCase()) {
      case "trace": messageLog.trace(text); break;
      case "debug": messageLog.debug(text); break;
      case "warn": messageLog.warn(text); break;
      case "error": messageLog.error(text); break;
      default: messageLog.info(text);
    }
  }

  private void sendMail(Message message, SMTPMessageServiceConfiguration smtp) throws Exception {
    // Credentials in the message params win over the stored ones: when smtp.username is given, the
    // password comes only from smtp.password (possibly null), never from the stored settings.
    Object user = message.getMessageServiceParams().get("smtp.username");
    Object password = message.getMessageServiceParams().get("smtp.password");
    String username = user != null ? String.valueOf(user) : smtp.getUsername();
    String pass = user != null ? (password == null ? null : String.valueOf(password)) : smtp.getPassword();

    Properties props = new Properties();
    // JavaMail reads properties named after the protocol, so with SSL the keys become
    // mail.smtps.host, mail.smtps.port and so on.
    String protocol = smtp.isSsl() ? "smtps" : "smtp";
    props.put("mail.transport.protocol", protocol);
    props.put("mail." + protocol + ".host", smtp.getHost());
    props.put("mail." + protocol + ".port", String.valueOf(smtp.getPort()));
    // Authentication is switched on only when a username is known, from the message or the
    // settings.
    props.put("mail." + protocol + ".auth", String.valueOf(username != null));
    props.put("mail." + protocol + ".starttls.enable", String.valueOf(smtp.isStartTls()));
    props.put("mail." + protocol + ".connectiontimeout", "10000");
    props.put("mail." + protocol + ".timeout", "10000");
    // A new session is built per message, so each one sees the current settings.
    Session session = Session.getInstance(props);

    MimeMessage mail = new MimeMessage(session);
    // An empty or missing sender falls back to the username; with neither, no From header is set.
    String from = message.getFrom() == null || message.getFrom().isEmpty() ? username : message.getFrom();
    if (from != null) {
      mail.setFrom(new InternetAddress(from));
    }
    // parse accepts a comma-separated list, so To may name several recipients.
    mail.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(message.getTo()));
    mail.setSubject(message.getSubject(), "UTF-8");
    mail.setText(message.getBody() == null ? "" : message.getBody(), "UTF-8");
    mail.setSentDate(message.getTimestamp());

    // The transport is connected explicitly with host, port and credentials, and is closed in
    // finally even when sending fails.
    Transport transport = session.getTransport(protocol);
    try {
      transport.connect(smtp.getHost(), smtp.getPort(), username, pass);
      transport.sendMessage(mail, mail.getAllRecipients());
    } finally {
      transport.close();
    }
  }

  private void postToSlack(Message message, SlackMessageServiceConfiguration slack) throws IOException {
    Map<String, Object> payload = new LinkedHashMap<>();
    String subject = message.getSubject();
    // With a subject, the text is the subject, a newline and the body, e.g. subject "Disk" and
    // body "90% full" give "Disk", a line break, "90% full"; otherwise the body alone.
    payload.put("text", subject == null || subject.isEmpty() ? message.getBody() : subject + "\n" + message.getBody());
    // channel and username are added only when To and From are non-empty; otherwise those keys are
    // left out of the payload.
    if (message.getTo() != null && !message.getTo().isEmpty()) {
      payload.put("channel", message.getTo());
    }
    if (message.getFrom() != null && !message.getFrom().isEmpty()) {
      payload.put("username", message.getFrom());
    }
    HttpPost post = new HttpPost(slack.getWebhookUrl());
    post.setEntity(new StringEntity(mapper.writeValueAsString(payload), ContentType.APPLICATION_JSON));
    // try-with-resources closes the response after its body is read; any status other than 200
    // throws IOException carrying the status and the body.
    try (CloseableHttpResponse response = httpClient.execute(post)) {
      int status = response.getStatusLine().getStatusCode();
      String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
      if (status != 200) {
        throw new IOException("Slack webhook answered " + status + ": " + body);
      }
    }
  }
}
