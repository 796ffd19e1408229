package com.obvoza.device_info;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.FileObserver;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;

import java.io.File;

/**
 * CameraObserver singleton can check when a new picture is taken.
 */
@Singleton
public class CameraObserver {

    @Inject
    AppPrefs _persistanceManager;

    /**
     * Kept in a field so the FileObserver stays reachable; a collected observer stops delivering
     * events.
     */
    private FileObserver observer;

    /**
     * Starts watching the camera folder for newly created files.
     */
    @SuppressLint("SdCardPath")
    public void startCameraWatching() {
        String cameraPath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";
        File cameraDir = new File(cameraPath);
        // Fall back to the fixed sdcard path, then to the public pictures folder.
        if (!cameraDir.exists()) {
            cameraDir = new File("/mnt/sdcard/DCIM/Camera");
            cameraPath = cameraDir.exists() ? "/mnt/sdcard/DCIM/Camera" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        LogServices.info(String.format("Start listening on camera file on path: %s", cameraPath));

        // Only the first call creates and starts the watcher, so later calls only log the path
        // they resolved.
        if (observer == null) {
            observer = new CameraFileObserver(this, cameraPath, FileObserver.CREATE);
            observer.startWatching();
        }
    }
}
