package com.ixsadex.apollo.startup.events;

/**
 * Posted once no object waits for a dependency any more.
 */
public class DependencyResolutionCompleteEvent {
}
