package com.ixsadex.apollo_admin.services;

import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import com.ixsadex.apollo_admin.services.repl_server.NreplServer;

/**
 * (defrecord ReplServer [server] NreplServer ...): an nREPL server on 127.0.0.1, at the port of the setting
 * com.ixsadex.apollo-admin.repl-port (7888 when unset; 0 picks a free one). server is an atom holding the running
 * server, or nil.
 */
public final class ReplServer extends ServiceRecord implements NreplServer {
    public static final Keyword SERVER = RT.keyword(null, "server");
    public static final Var start_server = RT.var("clojure.tools.nrepl.server", "start-server");
    public static final Var stop_server = RT.var("clojure.tools.nrepl.server", "stop-server");
    public static final Var get_int = RT.var("com.ixsadex.apollo-admin.lib.env", "get-int");
    public static final Keyword PORT_KEY = RT.keyword(null, "com-ixsadex-apollo-admin-repl-port");
    public static final Var refer = RT.var("clojure.core", "refer");

    public ReplServer(IPersistentMap fields) {
        super(fields);
    }

    protected ServiceRecord withFields(IPersistentMap fields) {
        return new ReplServer(fields);
    }

    /** Starts the server unless it runs; returns the running server (its :port is the one it listens on). */
    public Object start_server_BANG_() {
        Atom server = (Atom) valAt(SERVER);
        synchronized (server) {
            if (server.deref() == null) {
                // Sessions start in the user namespace; as in clojure.main, it refers clojure.core.
                Var.pushThreadBindings(RT.map(RT.CURRENT_NS, Namespace.findOrCreate(Symbol.intern("user"))));
                try {
                    ((IFn) refer.getRawRoot()).invoke(Symbol.intern("clojure.core"));
                } finally {
                    Var.popThreadBindings();
                }
                Object port = ((IFn) get_int.getRawRoot()).invoke(PORT_KEY, 7888);
                server.reset(((IFn) start_server.getRawRoot()).invoke(RT.keyword(null, "bind"), "127.0.0.1", RT.keyword(null, "port"), port));
            }
            return server.deref();
        }
    }

    public Object started_QMARK_() {
        return ((Atom) valAt(SERVER)).deref() != null ? Boolean.TRUE : Boolean.FALSE;
    }

    /** Stops the server if it runs; returns whether it did. */
    public Object stop_server_BANG_() {
        Atom server = (Atom) valAt(SERVER);
        synchronized (server) {
            Object running = server.deref();
            if (running == null) {
                return Boolean.FALSE;
            }
            ((IFn) stop_server.getRawRoot()).invoke(running);
            server.reset(null);
            return Boolean.TRUE;
        }
    }
}
