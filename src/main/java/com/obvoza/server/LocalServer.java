/*
 * Lifecycle contract for the local protection server, covering listener registration, start,
 * deactivation, reset and activation events.
 */
package com.obvoza.server;

public interface LocalServer extends DeviceRemovalHandler {
  void addListener(ServerListener listener);

  void removeListener(ServerListener listener);

  void reset();

  boolean isActive();

  void clearNotification();

  void startProtection();

  void deactivate();

  void onConfigurationReceived();

  void onAppActivated();
}
