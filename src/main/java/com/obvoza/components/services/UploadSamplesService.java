/*
 * Intent service that sends each file in the app's private samples directory to the sampling
 * server and deletes each file once it is handled. Each sample is zipped into a timestamped
 * private file and posted with a client-version header to a URL built from the hashed device id
 * and the sample's base name. The zip is then removed. When the server gives no response, a
 * wake-up alarm runs the whole service again at the next retry time from the timeout manager.
 */
package com.obvoza.components.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.prefs.TimeOutPersistenceManager;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

import roboguice.service.RoboIntentService;

/**
 * The service in charge of uploading provided samples to the server
 */
public class UploadSamplesService extends RoboIntentService {

    @Inject
    AppPrefs _persistanceManager;
    @Inject
	SimpleAjaxUtils _ajaxUtils;

    @Inject
    DeviceNetworkHelper _utils;

    @Inject
    VPNSettingsProvider _settingsProvider;

    @Inject
    AlarmManager _alarmManager;
    @Inject
    CommonUtils _commonUtils;

    @Inject
    TimeOutPersistenceManager mTimeOutPersistenceManager;

    public UploadSamplesService() {
        super("UploadSamplesService");
    }

    protected UploadSamplesService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getDir creates the samples directory when it is missing, so a fresh install just finds
        // no files.
        File[] samples = getApplicationContext().getDir("samples", Context.MODE_PRIVATE).listFiles();
        for (File sample : samples) {
            String sampleFileName = sample.getName();
            // The base name drops the extension, so abc.apk gives abc, which is used in the upload
            // URL and the zip name.
            String sampleNewName = FilenameUtils.getBaseName(sampleFileName);
            // Only samples reported as handled are deleted, and a failed upload leaves the file
            // for the next run.
            if (uploadSample(sampleFileName, sampleNewName)) {
                sample.delete();
            }
        }
    }

    public boolean uploadSample(String file, String newName) {
        LogServices.info(String.format("Sending %s sampling to server. ", newName));

        // For the name abc this gives yyyy_MM_dd_HH_mm_ss_abcSAMPLE.zip, using the local time and
        // the default locale.
        String contentDisposition = String.format("%s%s.zip", new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date()), "_"
                + newName + "SAMPLE");
        File samplesZip = this._persistanceManager.getPrivateFile(contentDisposition);

        File[] files = new File[1];

        File sampleFile = new File(getApplicationContext().getDir("samples", Context.MODE_PRIVATE).getPath() + File.separator + file);
        // a missing or empty sample counts as handled
        if (!sampleFile.exists() || sampleFile.length() == 0) {
            return true;
        }
        files[0] = sampleFile;

        try {
            new FileZipper(files, samplesZip).zipFiles();
            String[] headers = { String.format("%s:%s", "client-version", this._commonUtils.getApplicationVersion()) };
            this._ajaxUtils.uploadFile(this._settingsProvider.getSettings().getSamplingUploadUrl(
                    this._utils.getSettingsHashedDeviceId(), newName), samplesZip, contentDisposition, headers);
        } catch (ServerNoResponseException e) {
            // FLAG_UPDATE_CURRENT with a fixed request code yields the same PendingIntent each
            // time, so repeated failures replace one alarm instead of adding more.
            _alarmManager.set(AlarmManager.RTC_WAKEUP, mTimeOutPersistenceManager.getTimeOut().getNextRetryTime(),
                    createUploadPendingIntent(getApplicationContext()));
            return false;
        } catch (Exception e) {
            // Any other failure keeps the sample and schedules no retry, so it waits for the next
            // run of the service.
            return false;
        } finally {
            // This cleanup runs after each upload attempt, whether it succeeds or throws.
            try {
                if (samplesZip.exists()) {
                    samplesZip.delete();
                }
            } catch (Exception e) {
                LogServices.warning("Could not delete samples zip", e);
            }
        }
        return true;
    }

    public static PendingIntent createUploadPendingIntent(Context context) {
        Intent uploadIntent = new Intent(context, UploadSamplesService.class);
        // Request code 5017 with FLAG_UPDATE_CURRENT returns a matching PendingIntent on every
        // call, which the retry alarm depends on.
        PendingIntent pendingIntent = PendingIntent.getService(context, 5017, uploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }
}
