package com.launchdarkly.android;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Internal abstraction for a source of LaunchDarkly updates.
 */
interface UpdateProcessor {

  /**
   * Starts up the update processor.
   *
   * @return a future which will be done when the update processor has
   * successfully started, or failed to start.
   */
  ListenableFuture<Void> start();

  /**
   * Stops the update processor.
   */
  void stop();

  /**
   * Checks if the update processor has been successfully started.
   * @return true if the update processor was successfully started
   */
  boolean isInitialized();
}
