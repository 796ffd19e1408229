package com.obvoza.device_info;

import android.os.FileObserver;

import com.obvoza.common.logging.LogServices;

// Observer used by CameraObserver. Counts the files created in the watched camera folder.
class CameraFileObserver extends FileObserver {

    final CameraObserver owner;

    CameraFileObserver(CameraObserver sectionsObserver, String path, int mask) {
        super(path, mask);
        owner = sectionsObserver;
    }

    @Override
    public void onEvent(int event, String path) {
        // The event is compared exactly, so a directory creation, which carries an extra flag bit,
        // is not counted; each created file adds one.
        if (event == FileObserver.CREATE) {
            LogServices.info(String.format("FileObserver camera file: %s created", path));
            owner._persistanceManager.addCameraFilesCount(1);
        }
    }
}
