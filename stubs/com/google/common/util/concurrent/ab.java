package com.google.common.util.concurrent;

/**
 * Adapter for Guava's {@link ListenableFuture} under the shortened name that the first commit's
 * LaunchDarkly UpdateProcessor uses.
 */
public interface ab<V> extends ListenableFuture<V> {
}
