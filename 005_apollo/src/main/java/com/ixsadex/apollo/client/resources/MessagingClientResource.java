/*
 * Declares the client side of the messaging REST service: one POST to messaging/send that takes a
 * JSON list of messages and answers with one JSON MessageResponse.
 */
package com.ixsadex.apollo.client.resources;

import com.ixsadex.apollo.common.ServiceName;
import com.ixsadex.apollo.common.models.Message;
import com.ixsadex.apollo.common.models.MessageResponse;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The messaging service: delivers messages by their type (log, smtp, slack).
 */
@ServiceName("messaging")
@Path("/messaging")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public interface MessagingClientResource {

  /**
   * The whole list travels in a single request body, and one MessageResponse comes back for it.
   */
  @POST
  @Path("send")
  MessageResponse send(List<Message> messages);
}
