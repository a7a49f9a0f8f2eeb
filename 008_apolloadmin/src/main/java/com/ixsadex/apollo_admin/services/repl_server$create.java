/*
 * Makes a ReplServer whose server field is a new Atom holding nil, so nothing listens until the
 * server is started.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.Atom;
import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defn create []): the REPL server, not started. */
public final class repl_server$create extends AFunction {
    public static final Var const__0 = RT.var("com.ixsadex.apollo-admin.services.repl-server", "->ReplServer");

    public Object invoke() {
        return ((IFn) const__0.getRawRoot()).invoke(new Atom(null));
    }
}
