/*
 * Uploads an app file together with its input: upload stores the file, then invoke serializes the
 * input, and sendRequest zips and uploads both through uploadMultipart.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.UploadAppApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

@Singleton
public class UploadAppClientApiMethod
  extends ApiMethodBase<UploadAppApi.Input, UploadAppApi.Output> {
  private ClientApiMethodUtil util;
  private File file;

  @Inject
  public UploadAppClientApiMethod(ClientApiMethodUtil aUtil) {
    super(UploadAppApi.Output.class);
    util = aUtil;
  }

  /**
   * Synchronized so the file stored here stays in place until this call's own upload has been
   * sent.
   */
  public synchronized UploadAppApi.Output upload(UploadAppApi.Input input,
      String serverVersion, File anIn) throws FileNotFoundException, UnsupportedEncodingException {
    file = anIn;
    return super.invoke(input, serverVersion);
  }

  @Override
  public String sendRequest(String in) throws FileNotFoundException {
    ArrayList<File> uploadFiles = new ArrayList<File>();
    uploadFiles.add(file);
    util.uploadMultipart(uploadFiles, in, "com.dalsato.device_app.api.UploadAppServerApiMethod");
    // No reply body is read, so invoke parses null and upload returns null.
    return null;
  }
}
