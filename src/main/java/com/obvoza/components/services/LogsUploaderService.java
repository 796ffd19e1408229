package com.obvoza.components.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Pair;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.http.MtpHttpClient;
import com.obvoza.common.http.SecuredHttpClient;
import com.obvoza.common.logging.LogCatCollector;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.robo.WakefulRoboIntentService;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.common.util.PropertiesUtils;
import com.obvoza.resources.StringRes;
import com.obvoza.server.LocalServer;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lombok.SneakyThrows;

import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LogsUploaderService extends WakefulRoboIntentService{
    static final FilenameFilter ZIP_FILTER = new ZipFileFilter();
    private static final FilenameFilter ROLLING_LOG_FILTER = new LogFileFilter();
    private static final FilenameFilter LOG_FILTER = new DelegatingFilenameFilter();
    private static final int MAX_LOG_DIRECTORY_SIZE = 1024 * 1024;
	
	@Inject
    AppPrefs mPersistanceManager;
	@Inject
	Context mContext;
	@Inject
	DeviceNetworkHelper mUtils;
	@Inject
	LogCatCollector mLogCatCollector;
	@Inject
	CommonUtils mCommonUtils;
	@Inject
	VPNSettingsProvider mVPNSettingsProvider;
	@Inject
	private Provider<SecuredHttpClient> mSecuredHttpClientProvider; // legacy client
	@Inject
	Provider<MtpHttpClient> mMtpHttpClientProvider; // mtp client
	@Inject
	LocalServer mLocalServerService;

    @Inject
    PropertiesUtils mPropertiesUtils;

	private File logsLocation;
	public static Intent createZipOnlyIntent(Context context,  ResultReceiver resultsReceiver){
		Intent intent = new Intent(context, LogsUploaderService.class);
		intent.putExtra("com.obvoza.common.logging.ACTION_ZIP_ONLY", true);
		intent.putExtra("com.obvoza.common.logging.EXTRA_RECEIVER", resultsReceiver);
		return intent;
	}
	
	public static Intent createFastAnalysisIntent(Context context) {
        Intent intnet = new Intent(context, LogsUploaderService.class);
        intnet.putExtra("fast_analysis_exception", true);
        intnet.putExtra("com.obvoza.common.logging.ACTION_ACTION_NOTIFY_USER", false);
        intnet.putExtra("com.obvoza.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD", "FA_TIME_EXCEPTION");
        return intnet;
    }
	public LogsUploaderService() {
		super("LogsUploaderService");
	}

    public LogsUploaderService(String name) {
        super(name);
    }
	
	@Override
    protected void onHandleIntent(Intent intent) {	
		uploadLogs(mContext,intent);			
    }
	
	private void uploadLogs(Context context, Intent intent) {
		boolean userRequested = intent.getBooleanExtra("com.obvoza.common.logging.ACTION_ACTION_NOTIFY_USER", false);
        boolean fastAnalysisLog = intent.getBooleanExtra("fast_analysis_exception", false);

        try {
            LogServices.info(String.format("Trying to upload logs. %s", fastAnalysisLog ? "Fast Analysis time exception" : ""));

            final Map<String, Pair<Long, Long>> trafficStart = mUtils.readTrafficStats();

            showUserNotification(context, userRequested, StringRes.problem_details_are_being_reported);

            collectLogcat();
            collectProcessList();
            collectProperties();

            String safeIntentReason = intent.getStringExtra("com.obvoza.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD");
   			if (intent.getBooleanExtra("com.obvoza.common.logging.ACTION_ZIP_ONLY", false)){
   				ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("com.obvoza.common.logging.EXTRA_RECEIVER");
                sendZipToReceiver(receiver, safeIntentReason);
   			} else {
   				String logsUploadServerPath;
   				if (intent.getBooleanExtra("com.obvoza.common.logging.ACTION_ALARM_USE_DEFAULT_SERVER", false)){
   					logsUploadServerPath = getDefaultServerUrl();
   					uploadToLegacyLocation(safeIntentReason, logsUploadServerPath);
   				} else {   				
   					String hashedId =  mUtils.getSettingsHashedDeviceId();   				
   					try {
   						logsUploadServerPath = mVPNSettingsProvider.getSettings().getLogsUploadingUrl(hashedId);
						uploadLogsDirectory(getLogsDirectory(), logsUploadServerPath , safeIntentReason);
					} catch (Exception ex) {					
						logUploadFailure(ex);
						logsUploadServerPath = getDefaultServerUrl();
						uploadToLegacyLocation(safeIntentReason,logsUploadServerPath);
					}
   				}

				showUserNotification(context, userRequested, StringRes.problem_details_were_reported); // log upload success

            	final Map<String, Pair<Long, Long>> trafficEnd = mUtils.readTrafficStats();
            	mUtils.saveTrafficSamples(trafficStart, trafficEnd, logsUploadServerPath);
   			}

            if (fastAnalysisLog) {
                LogServices.info("Logs with Fast Analysis exception results where uploaded");
                mPersistanceManager.setLastFastAnalysisLogSent(System.currentTimeMillis());
            } else {
                LogServices.info("Logs where uploaded");
            }
		} catch (Exception ex) {
			logUploadFailure(ex);
			showUserNotification(context, userRequested, StringRes.problem_details_can_not_be_reported); // report upload failure
		} 
	}

	protected void sendZipToReceiver(ResultReceiver receiver, String safeIntentReason) {
	    if (receiver != null){
	    	try{
		    	Uri zip = zipRollingLogs(getLogsDirectory(), safeIntentReason);
		    	Bundle bundle = new Bundle();
		    	bundle.putParcelable("EXTRA_ZIP_TO_MAIL", zip);
		    	receiver.send(1, bundle);
	    	} catch (Exception e){
	    		LogServices.error("error in zip",e);
	    		receiver.send(-1, null);
	    	}
	    } else {
	    	LogServices.warning("No results receiver no zip");
	    }
	}


    protected void uploadToLegacyLocation(String safeIntentReason, String logsUploadServerPath) throws Exception {
		LogServices.info("Uploading logs to legacy location");
		uploadLogsDirectory(getLogsDirectory(), logsUploadServerPath , safeIntentReason);
	}
	
	protected String getDefaultServerUrl(){
		return MessageFormat.format("{0}/upload-device-statistics/{1}/", "http://logupload.example", mUtils.getHashedImeiViaSystemService());
	}



	@SuppressLint("ShowToast")
	private void showUserNotification(final Context context,boolean userRequested, final int msg) {
		if ( userRequested ) {
			Handler h = new Handler(context.getMainLooper());
			h.post(new ToastRunnable(this, context,msg));
		}
	}
	
	protected void collectLogcat(){
		LogServices.info("Collecting logcat");
		try {
			String logcat = mLogCatCollector.getLogcat();
			File outFile = new File(getLogsDirectory(), "logcat.log");
			OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(outFile ),"UTF-8");
			try {
				os.write(logcat);
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {
			LogServices.warning("Unable to collect logcat", e);
		}
	}

    protected void collectProcessList() {
        LogServices.info("Collecting Active process list");
        try {
            String procList = mLogCatCollector.getProcessList();
            File outFile = new File(getLogsDirectory(), "processList.log");
            OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(outFile ), "UTF-8");
            try {
                os.write(procList);
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            LogServices.warning("Unable to collect process list", e);
        }
    }

    protected void collectProperties() {
        LogServices.info("Collecting properties");
        try {
            String props = mPropertiesUtils.dumpProperties();
            File outFile = new File(getLogsDirectory(), "properties.log");
            OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(outFile ), "UTF-8");
            try {
                os.write(props);
                os.flush();
            } finally {
                os.close();
            }
        } catch (Exception e) {
            LogServices.warning("Unable to collect props list", e);
        }
    }


	private void logUploadFailure(Exception ex) {
		LogServices.error("failed to upload logs", ex);
	}

	private void uploadLogsDirectory(File logsDirectory, String recipient, String safeIntentReason) throws Exception {
        if (!logsDirectory.exists()) {
        	throw new InvalidParameterException(String.format("failed to upload logs - %s does not exists", logsDirectory.getPath()));
		}
        if (!logsDirectory.isDirectory()) {
        	throw new InvalidParameterException(String.format("failed to upload logs -  %s is not a directory", logsDirectory.getPath()));
        }

 		// zip and encrypt all the log files rolling (but not zip)
        try {
        	// put log metadata
       	 	LogServices.info(MessageFormat.format("Application version [{0}]", mCommonUtils.getApplicationVersion()));
       	 	LogServices.info(MessageFormat.format("Running on {0} ({1}) {2}, Android API {3}", Build.MODEL, Build.BOARD, Build.BRAND, Build.VERSION.SDK_INT));
        	zipRollingLogs(logsDirectory,safeIntentReason);
        	uploadZipFiles(logsDirectory, recipient);
        	LogServices.clearPowerLog();
        	LogServices.info("Logs uploaded successfully");
        }
        catch (Exception e) {
        	pruneOldLogs(logsDirectory);
            throw e;
        }
	}

	private Uri zipRollingLogs(File logsDirectory, String safeIntentReason) throws Exception {
		 Uri zip = null;
		 File[] logs = logsDirectory.listFiles(ROLLING_LOG_FILTER);
	     if (logs.length == 0) {
	    	 LogServices.info("no rolling logs to upload - skipping");
	     } else {
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	     	if (safeIntentReason == null)safeIntentReason = "";
	     	File zipDestination = new File(logsDirectory, MessageFormat.format("{0}{1}.zip", formatter.format(new Date()), safeIntentReason));
	     	FileZipper zipper = new FileZipper(logs,  zipDestination);
	     	zipper.zipEncrypted();
	     	zip = Uri.fromFile(zipper.getOutputFile());
	     }
	     return zip;
	}

	private void pruneOldLogs(File logsDirectory) {
    	// check if current logs exceed max size and delete them
    	File[] existingLogs = logsDirectory.listFiles(LOG_FILTER);
    	int logSize = 0;
    	for (File log : existingLogs){
    		logSize += log.length();
    	}
    	if (logSize > MAX_LOG_DIRECTORY_SIZE ) {
			LogServices.warning(String.format("log directory exceeded max size %d and is now %d - deleting files", MAX_LOG_DIRECTORY_SIZE, logSize));
    		for (File file: existingLogs) {
    			file.delete();
    		}
    	}
	}

	private void uploadZipFiles(File logsDirectory, String recipient) {
        // try and upload all zipped files but not rolling
		File[] logs = logsDirectory.listFiles(ZIP_FILTER);
		if (logs.length == 0){
			LogServices.info("no zip files to upload - skipping");
			return;
		}
		for (File zip:logs){
			uploadFile(zip,recipient);
			zip.delete();
    	}
		LogServices.verbose("All logs were uploaded");
	}

    protected void uploadFile(File zip, String recipient) {
        if ( mPersistanceManager.shouldUseNewHttpClient() ) {
            uploadWithMtpClient(zip, recipient);
        } else {
            uploadWithSecuredClient(zip, recipient);
        }

    }

    @SneakyThrows
    protected void uploadWithMtpClient(File zip, String recipient) {

        final int MAX_RETRIES_COUNT = 2;
        final int UPLOAD_TIMEOUT_SEC = 60;
        MtpHttpClient client = null;
        int retries = MAX_RETRIES_COUNT;
        int result = 0;

        client = mMtpHttpClientProvider.get();
        client.setTimeoutSec(UPLOAD_TIMEOUT_SEC);

        LogServices.info("Starting upload [NC]");
        Exception exception = null;
        while ((retries > 0) && (result == 0)) {
            Response response = null;
            try {
                LogServices.verbose(String.format("uploading %s to url %s",zip.getName(),recipient));

                response = client.uploadFile(recipient, zip, zip.getName(), null);

                if ( response == null ) {
                    throw new Exception("Unable to upload, response is null");
                }

                int responseCode = response.code();
                if (responseCode != 200) {
                    if (responseCode == 410) {
                        mLocalServerService.reset();
                    }
                    String errorPayload = mUtils.readStream(response.body().byteStream());
                    throw new Exception(String.format("Unable to upload, bad http status code: %d, the payload is %s", responseCode, errorPayload));
                }
                LogServices.verbose(String.format("log %s uploaded successfuly (response: %s)",zip.getName(), responseCode));

                exception = null;
                result = 1;
            } catch (Exception e) {
                exception = e;
                retries--;
                Thread.sleep(getRetryDelayMs());
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    @SneakyThrows
    protected void uploadWithSecuredClient(File zip, String recipient) {
        final int MAX_RETRIES_COUNT = 2;
		final int UPLOAD_TIMEOUT_MS = 60 * 1000;
		SecuredHttpClient httpdriod = null;
		int retries = MAX_RETRIES_COUNT;
		int result = 0;
		
		httpdriod = mSecuredHttpClientProvider.get();
		LogServices.info("Starting upload [OC]");		
		Exception exception = null;
		while(retries > 0 && result == 0) {
			try {
				LogServices.verbose(String.format("uploading %s to url %s",zip.getName(),recipient));
				
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, UPLOAD_TIMEOUT_MS);
				HttpConnectionParams.setSoTimeout(params, UPLOAD_TIMEOUT_MS);
				HttpPost post = new HttpPost(recipient);
				post.setParams(params);
				MultipartEntity entity = new MultipartEntity();
				FileBody fb = new FileBody(zip,"application/zip");
				entity.addPart(zip.getName(),fb);
				post.setEntity(entity);
				
				HttpResponse response = httpdriod.execute(post);
				
				if(response != null) {
					StatusLine statusLine = response.getStatusLine();
					if(statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_OK) {
						LogServices.verbose(String.format("log %s uploaded successfuly",zip.getName()));
					} else {
						
						if (statusLine != null && statusLine.getStatusCode() == HttpStatus.SC_GONE) {
							mLocalServerService.reset();
						}
						
						HttpEntity responseEntity = response.getEntity();
						String errorPayload = "";
						if(responseEntity != null) {
							InputStream is = responseEntity.getContent();
							errorPayload = mUtils.readStream(is);
						}
						throw new Exception(String.format("Unable to upload, bad http status code: %d, the payload is %s",statusLine.getStatusCode(),errorPayload));
					}
				} else {
					throw new Exception("Unable to upload, response is null");
				}
				exception = null;								
				result = 1;
			} catch (Exception e) {
				exception = e;
				retries--;
				Thread.sleep(getRetryDelayMs());
			}
		}
		if ( httpdriod != null ) {
			httpdriod.close();
		}
		
		if(exception != null) {
			throw exception;
		}
	}
    
    protected int getRetryDelayMs(){
        return 10000;
    }

	private File getLogsDirectory() {
		if (logsLocation == null){
			logsLocation = LogServices.getLogsLocation(mContext); 
		}
		return logsLocation;
	}

}
