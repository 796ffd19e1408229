package com.obvoza.device_detection.certificate_pinning;

import com.google.inject.Singleton;
import com.obvoza.common.prefs.AppPrefs;

import java.util.concurrent.atomic.AtomicBoolean;

@Singleton
public class MiTMDetectorProxy {

    /**
     * The lock fields are not used by the members of this class.
     */
    AtomicBoolean checkInProgress = null;
    Object lock = new Object();
    AppPrefs prefs;
    private PropertiesUpdateObserver detector;

    public MiTMDetectorProxy(AppPrefs prefs) {
        this.prefs = prefs;
    }

    /**
     * Each call replaces the previously set detector.
     */
    public void setDetector(PropertiesUpdateObserver mitMDetector) {
        detector = mitMDetector;
    }
}
