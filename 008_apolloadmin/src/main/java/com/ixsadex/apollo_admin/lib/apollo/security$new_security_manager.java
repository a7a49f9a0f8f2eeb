package com.ixsadex.apollo_admin.lib.apollo;

import clojure.lang.AFunction;


import com.ixsadex.apollo.security.RegexpAuthorizer;


/** (defn new-security-manager []): the apollo authorizer that matches requests against glob permissions. */
public final class security$new_security_manager extends AFunction {
    public Object invoke() {
        return new RegexpAuthorizer();
    }
}
