/*
 * Declares the three no-argument operations of the protocol: start, stop and a started query.
 */
package com.ixsadex.apollo_admin.services.repl_server;

/** The interface behind protocol com.ixsadex.apollo-admin.services.repl-server/NreplServer. */
public interface NreplServer {
    Object started_QMARK_();
    Object stop_server_BANG_();
    Object start_server_BANG_();
}
