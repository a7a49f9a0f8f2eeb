/*
 * Bridges Curator connection events to a Clojure function by adding an anonymous
 * ConnectionStateListener to the client's listenable, which passes the client and the new state on
 * to fun.
 */
package com.ixsadex.apollo_admin.lib;

import clojure.lang.AFunction;
import clojure.lang.IFn;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.state.ConnectionState;
import org.apache.curator.framework.state.ConnectionStateListener;

/**
 * (defn add-connection-state-listener [client fun]): calls (fun client new-state) on every
 * connection state change; returns the listener.
 */
public final class zk$add_connection_state_listener extends AFunction {
    public Object invoke(Object client, final Object fun) {
        ConnectionStateListener listener = new ConnectionStateListener() {
            public void stateChanged(CuratorFramework c, ConnectionState newState) {
                ((IFn) fun).invoke(c, newState);
            }
        };
        ((CuratorFramework) client).getConnectionStateListenable().addListener(listener);
        // The returned listener object is what must be handed to the listenable's removeListener
        // to unregister it.
        return listener;
    }
}
