package com.ixsadex.apollo_admin.apollo;

import clojure.lang.AFunction;


import com.ixsadex.apollo.common.models.ResourceDescriptor;
import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;


import org.apache.curator.x.discovery.ServiceInstance;

/** (defn- get-instance-service-method [instance method-name verb]): the method descriptor of an instance's payload with that name and verb. */
public final class uri$get_instance_service_method extends AFunction {
    public Object invoke(Object instance, Object method_name, Object verb) {
        ResourceDescriptor d = (ResourceDescriptor) ((ServiceInstance) instance).getPayload();
        for (ResourceMethodDescriptor m : d.methods) {
            if (String.valueOf(method_name).equals(m.name) && String.valueOf(verb).equalsIgnoreCase(m.verb)) {
                return m;
            }
        }
        return null;
    }
}
