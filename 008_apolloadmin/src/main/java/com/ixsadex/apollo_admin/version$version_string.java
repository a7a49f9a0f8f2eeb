package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;

/**
 * (defn version-string []): the Implementation-Version of the assembled jar that holds this
 * namespace; "local" when running without one (e.g. from a classes directory).
 */
public final class version$version_string extends AFunction {
    public Object invoke() {
        Package pkg = version$version_string.class.getPackage();
        String v = (pkg == null) ? null : pkg.getImplementationVersion();
        return (v == null) ? "local" : v;
    }
}
