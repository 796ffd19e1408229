/*
 * Posts DeviceConfigurationApi.Input as JSON to the DeviceConfigurationServerApiMethod name with
 * default flags and parses the reply as DeviceConfigurationApi.Output; unlike the other API
 * classes here, it is not marked @Singleton.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.dalsato.mobile_shared.version.api.DeviceConfigurationApi;

import java.io.UnsupportedEncodingException;

public class DeviceConfigurationApiMethod
    extends
    ApiMethodBase<DeviceConfigurationApi.Input, DeviceConfigurationApi.Output> {
  private ClientApiMethodUtil util;

  @Inject
  public DeviceConfigurationApiMethod(ClientApiMethodUtil aUtil) {
    super(DeviceConfigurationApi.Output.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
    return util.post(in, "com.dalsato.device_app.api.DeviceConfigurationServerApiMethod");
  }
}
