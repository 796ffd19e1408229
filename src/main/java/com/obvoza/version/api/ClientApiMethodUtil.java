/*
 * Carries out the HTTP side of the client API calls. Each request builds a client-version header
 * from the application version, resolves its endpoint from the current VPN settings keyed by the
 * hashed device id, and sends it through SimpleAjaxUtils. post and the two threat-factor calls
 * read the response stream into a String with DeviceNetworkHelper, while uploadMultipart zips
 * files in private storage, uploads the archive and returns nothing.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.DeviceNetworkHelper;
import com.obvoza.common.FileZipper;
import com.obvoza.common.HttpMethod;
import com.obvoza.common.SimpleAjaxUtils;
import com.obvoza.common.logging.LogServices;
import com.obvoza.common.prefs.AppPrefs;
import com.obvoza.common.util.CommonUtils;
import com.obvoza.retry_msg.type.RetryMsgType;
import com.obvoza.settings.VPNSettingsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;

@Singleton
public class ClientApiMethodUtil {
	
	@Inject
	private SimpleAjaxUtils _ajaxUtils;
	
	@Inject
	private CommonUtils _commonUtils;
	
	@Inject
	private VPNSettingsProvider _settingsProvider;
	
	@Inject
	private AppPrefs _persistance;
	
	@Inject
	private DeviceNetworkHelper _utils;
	
	@Inject
	private Provider<FileZipper> _zipProvider;
	
    @SneakyThrows
    public void uploadMultipart(List<File> filesToUpload, String serializedInputObject, String serverSideMethodName)
		throws FileNotFoundException
    {
    	// A null or empty payload skips input.json, so only the given files are zipped.
    	if(serializedInputObject != null && !serializedInputObject.isEmpty()){
    		File inputFile = _persistance.getPrivateFile("input.json");
    		FileUtils.write(inputFile, serializedInputObject);
    		filesToUpload.add(inputFile);
    	}
		// Both file names are fixed, so each upload overwrites the input.json and upload.zip left
		// by the previous one.
		final String zipFilename = "upload.zip";
		File zippedDataFile = _persistance.getPrivateFile(zipFilename);
		FileZipper zipper = _zipProvider.get();
		zipper.setFiles(filesToUpload.toArray(new File[filesToUpload.size()]));
		zipper.setOutputFile(zippedDataFile);
		zipper.zipFiles();
        // Produces a header of the form client-version:<application version>; no Content-Type
        // header is sent here, as the body is the zip file.
        String clientVersionHeader = MessageFormat.format("{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
        String[] headers = new String[] {clientVersionHeader};
        LogServices.verbose("Calling ["+getClass().getName()+"] sending "+ serializedInputObject);
        // The multipart URL carries the hashed device id and the server-side method name; the
        // result of uploadFile is not read.
        _ajaxUtils.uploadFile(_settingsProvider.getSettings().getMultipartApiUrl(_utils.getSettingsHashedDeviceId(), serverSideMethodName), zippedDataFile, zipFilename, headers);
        // Only the zip is removed after the upload; input.json stays in private storage until the
        // next upload overwrites it.
        zippedDataFile.delete();
    }
	
	/**
	 * Default route for most API classes, with both enableCache and checkServerOnly set to true.
	 */
	public String post(String json, String apiMethodClass) throws UnsupportedEncodingException {
	  return post(json, apiMethodClass, true, true);
    }
	
	/**
	 * Forwards the two flags unchanged to callServerWithFlags with RetryMsgType.NONE, then reads
	 * the returned stream into the reply JSON.
	 */
	public String post(String json, String apiMethodClass,boolean enableCache,boolean checkServerOnly) throws UnsupportedEncodingException {
        String clientVersionHeader = MessageFormat.format("{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
        String[] headers = new String[] {clientVersionHeader, "Content-Type:application/json"};
        LogServices.verbose("Calling ["+getClass().getName()+"] sending "+ json);
        return _utils.readStream(_ajaxUtils.callServerWithFlags(_settingsProvider.getSettings().getApiUrl(_utils.getSettingsHashedDeviceId(), apiMethodClass), HttpMethod.Post, json, headers,
        		RetryMsgType.NONE, enableCache, checkServerOnly));
    }
	
	public String getUrlThreatFactors(String json) throws UnsupportedEncodingException {
        String clientVersionHeader = 
        		MessageFormat.format("{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
        String[] headers = new String[] {clientVersionHeader,
        								 "Content-Type:application/json"};
        // Three retries are passed to callServerWithOptions; the trailing flags true, false, false
        // are forwarded as given.
        int maxRetries = 3;
        String url = _settingsProvider.getSettings().getURLThreatFactorsUrl(_utils.getSettingsHashedDeviceId());
        LogServices.verbose("Calling SyncThreatFactors sending with url:"+url+", input: "+ json);
        return _utils.readStream(_ajaxUtils.callServerWithOptions(url, HttpMethod.Post, json, headers,maxRetries, 
        		RetryMsgType.NONE, true, false, false));
    } 
	
	public String syncThreatFactors(String json) throws UnsupportedEncodingException {
        String clientVersionHeader = 
        		MessageFormat.format("{0}:{1}", "client-version", _commonUtils.getApplicationVersion());
        String[] headers = new String[] {clientVersionHeader,
        								 "Content-Type:application/json"};
        // Same request shape as getUrlThreatFactors; only the URL differs, taken from
        // getSyncThreatFactorsUrl.
        int maxRetries = 3;
        String url = _settingsProvider.getSettings().getSyncThreatFactorsUrl(_utils.getSettingsHashedDeviceId());
        LogServices.verbose("Calling SyncThreatFactors sending with url:"+url+", input: "+ json);
        return _utils.readStream(_ajaxUtils.callServerWithOptions(url, HttpMethod.Post, json, headers,maxRetries, 
        		RetryMsgType.NONE, true, false, false));
    }
	
}
