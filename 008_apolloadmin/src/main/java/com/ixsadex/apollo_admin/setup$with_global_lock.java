/*
 * Expands with-global-lock: the body forms become a no-argument fn, which is passed with the
 * client, lock path, timeout and unit to with-global-lock*.
 */
package com.ixsadex.apollo_admin;

import clojure.lang.PersistentList;
import clojure.lang.PersistentVector;
import clojure.lang.RT;
import clojure.lang.RestFn;
import clojure.lang.Symbol;

import java.util.Arrays;

/**
 * (defmacro with-global-lock [client lock-path timeout timeout-unit & body]):
 *   (with-global-lock* client lock-path timeout timeout-unit (fn [] ~@body))
 */
public final class setup$with_global_lock extends RestFn {
    public Object doInvoke(Object _AMPERSAND_form, Object _AMPERSAND_env, Object client, Object lock_path, Object timeout, Object timeout_unit, Object body) {
        // Wrapping the body in (fn [] ...) delays it, so it runs only when with-global-lock* calls
        // it.
        Object f = RT.cons(Symbol.intern("clojure.core", "fn"), RT.cons(PersistentVector.EMPTY, body));
        return PersistentList.create(Arrays.asList(Symbol.intern("com.ixsadex.apollo-admin.setup", "with-global-lock*"), client, lock_path, timeout, timeout_unit, f));
    }

    /**
     * Six fixed arguments are &form, &env and the four named ones; any further forms are gathered
     * into body.
     */
    public int getRequiredArity() {
        return 6;
    }
}
