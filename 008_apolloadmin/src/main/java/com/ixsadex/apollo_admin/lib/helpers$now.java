/*
 * Returns a new java.util.Date holding the current time at millisecond precision.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;


import java.util.Date;

/** (defn now []) */
public final class helpers$now extends AFunction {
    public Object invoke() {
        return new Date();
    }
}
