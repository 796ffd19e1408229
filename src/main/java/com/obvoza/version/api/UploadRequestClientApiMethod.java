/*
 * Sends UploadRequestApi.Input as JSON to the UploadRequestServerApiMethod name using the defaults
 * of post, with enableCache and checkServerOnly both true, and parses the reply as
 * UploadRequestApi.Output; Guice keeps one shared instance.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.UploadRequestApi;

import java.io.UnsupportedEncodingException;

@Singleton
public class UploadRequestClientApiMethod extends
    ApiMethodBase<UploadRequestApi.Input, UploadRequestApi.Output> {
  private ClientApiMethodUtil util;

  @Inject
  public UploadRequestClientApiMethod(ClientApiMethodUtil aUtil) {
    super(UploadRequestApi.Output.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
    return util.post(in, "com.dalsato.device_app.api.UploadRequestServerApiMethod");
  }
}
