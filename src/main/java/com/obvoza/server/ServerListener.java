/*
 * Lifecycle callbacks that LocalServerImpl delivers while holding its listener-list monitor.
 */
package com.obvoza.server;

public interface ServerListener {
  void onConfigurationReceived();

  void onReset();

  void onDeactivating();

  void onStarting();

  void onActivated();
}
