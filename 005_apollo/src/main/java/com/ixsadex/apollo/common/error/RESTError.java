package com.ixsadex.apollo.common.error;

import java.io.IOException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import shaded.org.codehaus.jackson.JsonNode;
import shaded.org.codehaus.jackson.JsonParser;
import shaded.org.codehaus.jackson.annotate.JsonAutoDetect;
import shaded.org.codehaus.jackson.annotate.JsonProperty;
import shaded.org.codehaus.jackson.map.DeserializationContext;
import shaded.org.codehaus.jackson.map.JsonDeserializer;
import shaded.org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * The error a REST call answers with, as JSON: HTTP status, error code, the code's message and the
 * details of this occurrence. It extends Throwable directly (not Exception) so callers can catch it
 * beside Exception.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE,
  isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonDeserialize(using = RESTError.Deserializer.class)
public class RESTError extends Throwable {

  private final int httpStatus;
  private final String code;
  private final String errorMessage;

  public RESTError(Response.StatusType status, ErrorCode code) {
    this(status, code, null, null);
  }

  public RESTError(Response.StatusType status, ErrorCode code, String message) {
    this(status, code, message, null);
  }

  public RESTError(Response.StatusType status, ErrorCode code, Throwable cause) {
    this(status, code, cause == null ? null : cause.toString(), cause);
  }

  public RESTError(Response.StatusType status, ErrorCode code, String message, Throwable cause) {
    super(message == null ? code.getMessage() : message, cause);
    this.httpStatus = status.getStatusCode();
    this.code = code.name();
    this.errorMessage = code.getMessage();
  }

  /**
   * An error read back from its JSON form (e.g. from another node).
   */
  public RESTError(int httpStatus, String code, String errorMessage, String details) {
    super(details);
    this.httpStatus = httpStatus;
    this.code = code;
    this.errorMessage = errorMessage;
  }

  @JsonProperty("httpStatus")
  public int getHttpStatus() {
    return httpStatus;
  }

  @JsonProperty("code")
  public String getCode() {
    return code;
  }

  /**
   * The message of the error code, the same for every error with this code.
   */
  @JsonProperty("errorMessage")
  public String getErrorMessage() {
    return errorMessage;
  }

  @JsonProperty("details")
  public String getDetails() {
    return getMessage();
  }

  public Response toResponse() {
    return Response.status(httpStatus).type(MediaType.APPLICATION_JSON_TYPE).entity(this).build();
  }

  @Override
  public String toString() {
    return "RESTError{" + httpStatus + " " + code + ": " + errorMessage + ": " + getMessage() + '}';
  }

  /**
   * Reads the JSON form; Jackson's own Throwable reader would need access to JDK internals.
   */
  public static class Deserializer extends JsonDeserializer<RESTError> {
    @Override
    public RESTError deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
      JsonNode node = jp.readValueAsTree();
      return new RESTError(node.path("httpStatus").getIntValue(), node.path("code").getTextValue(),
        node.path("errorMessage").getTextValue(), node.path("details").getTextValue());
    }
  }
}
