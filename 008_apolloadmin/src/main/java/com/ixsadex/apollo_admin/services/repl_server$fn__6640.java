/*
 * Imports ReplServer into the current namespace and binds ->ReplServer to a one-argument
 * constructor, returning the record class.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.IPersistentMap;
import clojure.lang.Namespace;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defrecord ReplServer [server] NreplServer ...): imports the record class and defines ->ReplServer. */
public final class repl_server$fn__6640 extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "->ReplServer");

    public Object invoke() {
        ((Namespace) RT.CURRENT_NS.deref()).importClass(ReplServer.class);
        const__0.bindRoot(new fn__6642());
        return ReplServer.class;
    }

    public static final class fn__6642 extends AFunction {
        public Object invoke(Object server) {
            // The record is built from a one-entry map of ReplServer.SERVER to the argument;
            // create passes a fresh Atom of nil here.
            return new ReplServer((IPersistentMap) RT.map(ReplServer.SERVER, server));
        }
    }
}
