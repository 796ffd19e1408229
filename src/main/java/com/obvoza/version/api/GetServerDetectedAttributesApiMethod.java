/*
 * Requests server-detected attributes: invoke serializes GetServerDetectedAttributesApi.Input, the
 * two-argument post sends it to the GetServerDetectedAttributesServerApiMethod name with
 * enableCache and checkServerOnly both on, and the JSON reply is parsed into
 * GetServerDetectedAttributesApi.Output.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.GetServerDetectedAttributesApi;

import java.io.UnsupportedEncodingException;

@Singleton
public class GetServerDetectedAttributesApiMethod
  extends
  ApiMethodBase<GetServerDetectedAttributesApi.Input, GetServerDetectedAttributesApi.Output> {
  private ClientApiMethodUtil util;

  @Inject
  public GetServerDetectedAttributesApiMethod(ClientApiMethodUtil aUtil) {
    super(GetServerDetectedAttributesApi.Output.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
    return util
        .post(
            in,
            "com.dalsato.device_app.api.GetServerDetectedAttributesServerApiMethod");
  }
}
