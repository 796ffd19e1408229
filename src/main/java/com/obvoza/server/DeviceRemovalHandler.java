package com.obvoza.server;

/**
 * Told when the server answers that this device was removed (HTTP 410).
 */
public interface DeviceRemovalHandler {
  void reset();
}
