/*
 * Binds the NreplServer var's root to an empty map only if it has none yet, keeping any existing
 * value across reloads.
 */
package com.ixsadex.apollo_admin.services;

import clojure.lang.AFunction;
import clojure.lang.PersistentArrayMap;
import clojure.lang.RT;
import clojure.lang.Var;

/** (defonce NreplServer {}) */
public final class repl_server$fn__6603 extends AFunction {
    public static final Var const__0 = (Var) RT.var("com.ixsadex.apollo-admin.services.repl-server", "NreplServer");

    public Object invoke() {
        Var v = const__0;
        // An existing root, even nil, counts as bound and is left alone.
        if (v.hasRoot()) {
            return null;
        }
        v.bindRoot(PersistentArrayMap.EMPTY);
        return v;
    }
}
