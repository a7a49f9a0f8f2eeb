/*
 * Builds an unstarted Curator client: the builder always gets the connect string and a retry
 * policy, while the namespace and timeouts are set only when supplied, leaving Curator defaults
 * otherwise.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.ISeq;
import clojure.lang.Keyword;
import clojure.lang.PersistentHashMap;
import clojure.lang.RT;

import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * (defn new-client ([conn-str]) ([conn-str opts])): a Curator client, not yet started, for a
 * standard ZK connection string. opts: :namespace, :session-timeout and :connection-timeout (ms),
 * :retry-policy (an exponential backoff of 1 s, 3 retries when absent).
 */
public final class zk$new_client extends AFunction {
    public static final Keyword const__0 = RT.keyword(null, "namespace");
    public static final Keyword const__1 = RT.keyword(null, "session-timeout");
    public static final Keyword const__2 = RT.keyword(null, "connection-timeout");
    public static final Keyword const__3 = RT.keyword(null, "retry-policy");

    public Object invoke(Object conn_str) {
        // With no options, every lookup yields nil, leaving just the connect string and the
        // default retry policy.
        return invoke(conn_str, null);
    }

    public Object invoke(Object conn_str, Object opts) {
        // A seq of alternating keys and values becomes a map; a map or nil is used as is.
        Object map__3521 = (opts instanceof ISeq) ? PersistentHashMap.create(RT.seq(opts)) : opts;
        Object namespace = RT.get(map__3521, const__0);
        Object session_timeout = RT.get(map__3521, const__1);
        Object connection_timeout = RT.get(map__3521, const__2);
        Object retry_policy = RT.get(map__3521, const__3);
        // A supplied :retry-policy must implement RetryPolicy; the default ExponentialBackoffRetry
        // starts at a 1000 ms sleep and allows 3 retries.
        CuratorFrameworkFactory.Builder builder = CuratorFrameworkFactory.builder()
                .connectString((String) conn_str)
                .retryPolicy(retry_policy != null ? (org.apache.curator.RetryPolicy) retry_policy : new ExponentialBackoffRetry(1000, 3));
        if (namespace != null) builder.namespace((String) namespace);
        // RT.intCast turns a long such as 30000 into int 30000 and throws for values outside int
        // range.
        if (session_timeout != null) builder.sessionTimeoutMs(RT.intCast(session_timeout));
        if (connection_timeout != null) builder.connectionTimeoutMs(RT.intCast(connection_timeout));
        return builder.build();
    }
}
