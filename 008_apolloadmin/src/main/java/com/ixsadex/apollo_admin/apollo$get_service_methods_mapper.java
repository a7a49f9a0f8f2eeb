package com.ixsadex.apollo_admin;

import clojure.lang.AFunction;
import clojure.lang.RT;

import clojure.lang.PersistentVector;

import com.ixsadex.apollo.common.models.ResourceMethodDescriptor;



/**
 * (defn- get-service-methods-mapper [service-cache service-name service-version base-api-uri-re method]):
 * a method of a service as a map: :service-name, :service-version, :name, :verb, :uri (without
 * the base API uri), :path-params, :query-params, :has-entity.
 */
public final class apollo$get_service_methods_mapper extends AFunction {
    public Object invoke(Object service_cache, Object service_name, Object service_version, Object base_api_uri_re, Object method) {
        ResourceMethodDescriptor m = (ResourceMethodDescriptor) method;
        String uri = m.uri == null ? "" : ((java.util.regex.Pattern) base_api_uri_re).matcher(m.uri).replaceFirst("");
        return RT.mapUniqueKeys(RT.keyword(null, "service-name"), service_name, RT.keyword(null, "service-version"), service_version,
                RT.keyword(null, "name"), m.name, RT.keyword(null, "verb"), m.verb, RT.keyword(null, "uri"), uri,
                RT.keyword(null, "path-params"), PersistentVector.create(m.pathParams), RT.keyword(null, "query-params"), PersistentVector.create(m.queryParams),
                RT.keyword(null, "has-entity"), m.hasEntity);
    }
}
