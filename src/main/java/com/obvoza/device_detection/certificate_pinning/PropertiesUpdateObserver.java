package com.obvoza.device_detection.certificate_pinning;

/**
 * Declares no methods. PropertiesUpdaterListener is handed to MiTMDetectorProxy.setDetector as
 * this type.
 */
public interface PropertiesUpdateObserver {
}
