/*
 * Configures the "smtp" message type as a bean. ObjectMapperFactory registers classes marked with
 * @JsonTypeName as subtypes, so JSON carrying this type name is read into this class. Each setting
 * has a JSON-named getter and setter, and the SchemaProperty annotations give it a title, a
 * required flag, a default value or hints.
 */
package com.ixsadex.apollo.common.models;

import com.ixsadex.apollo.pipeline.schema.Annotations;

import shaded.org.codehaus.jackson.annotate.JsonIgnoreProperties;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Settings of the messaging service's "smtp" messages: the mail server, and the account used when a
 * message carries no smtp.username / smtp.password of its own.
 */
@JsonTypeName(SMTPMessageServiceConfiguration.TYPE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMTPMessageServiceConfiguration extends MessageServiceConfiguration {
  /**
   * This one constant is both the JSON type name and the value passed to the superclass, so
   * changing it changes the name that incoming JSON must carry as well as the name that is
   * written.
   */
  public static final String TYPE = "smtp";

  @Annotations.SchemaProperty(title = "SMTP Host", required = true)
  private String host;

  /**
   * The field starts at 25, the same as the declared default, so JSON without "port" leaves it at
   * 25.
   */
  @Annotations.SchemaProperty(title = "SMTP Port", defaultValue = "25")
  private int port = 25;

  @Annotations.SchemaProperty(title = "User")
  private String username;

  @Annotations.SchemaProperty(title = "Password", hints = {"secret"})
  private String password;

  @Annotations.SchemaProperty(title = "Use SSL", defaultValue = "false")
  private boolean ssl;

  @Annotations.SchemaProperty(title = "Use STARTTLS", defaultValue = "false")
  private boolean startTls;

  /**
   * Jackson creates the object through this no-argument constructor and then fills the settings
   * through the setters, so any property that is absent keeps its field initializer.
   */
  public SMTPMessageServiceConfiguration() {
    super(TYPE);
  }

  @JsonProperty("host")
  public String getHost() {
    return host;
  }

  @JsonProperty("host")
  public void setHost(String host) {
    this.host = host;
  }

  @JsonProperty("port")
  public int getPort() {
    return port;
  }

  @JsonProperty("port")
  public void setPort(int port) {
    this.port = port;
  }

  @JsonProperty("username")
  public String getUsername() {
    return username;
  }

  @JsonProperty("username")
  public void setUsername(String username) {
    this.username = username;
  }

  @JsonProperty("password")
  public String getPassword() {
    return password;
  }

  @JsonProperty("password")
  public void setPassword(String password) {
    this.password = password;
  }

  @JsonProperty("ssl")
  public boolean isSsl() {
    return ssl;
  }

  @JsonProperty("ssl")
  public void setSsl(boolean ssl) {
    this.ssl = ssl;
  }

  @JsonProperty("startTls")
  public boolean isStartTls() {
    return startTls;
  }

  @JsonProperty("startTls")
  public void setStartTls(boolean startTls) {
    this.startTls = startTls;
  }
}
