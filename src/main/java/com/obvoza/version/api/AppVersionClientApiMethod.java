/*
 * Fetches version data: invoke posts ApplicationVersionApi.Input as JSON under the name
 * com.dalsato.device.api.AppVersionApiMethod with default post flags, and parses the reply
 * directly into ClientVersion rather than a nested Output type.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.ApplicationVersionApi;
import com.dalsato.mobile_shared.version.api.ClientVersion;

import java.io.UnsupportedEncodingException;

@Singleton
public class AppVersionClientApiMethod extends
    ApiMethodBase<ApplicationVersionApi.Input, ClientVersion> {
  private ClientApiMethodUtil util;

  @Inject
  public AppVersionClientApiMethod(ClientApiMethodUtil aUtil) {
    super(ClientVersion.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
    return util.post(in, "com.dalsato.device.api.AppVersionApiMethod");
  }
}
