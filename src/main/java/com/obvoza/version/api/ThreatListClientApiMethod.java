/*
 * Posts ThreatListApi.Input to the ThreatListServerApiMethod name and picks the cache flags for
 * each request from initialRequest.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dalsato.mobile_shared.version.api.ThreatListApi;

import java.io.UnsupportedEncodingException;

@Singleton
public class ThreatListClientApiMethod
    extends ApiMethodBase<ThreatListApi.Input, ThreatListApi.Output> {
  private ClientApiMethodUtil util;
  /**
   * Starts false as a Java field default; while it is true, the next sendRequest clears it and
   * uses the first-request flags.
   */
  private boolean initialRequest;
  @Inject
  public ThreatListClientApiMethod(ClientApiMethodUtil aUtil) {
    super(ThreatListApi.Output.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
	  boolean enableCache = true;
	  boolean checkServerOnly = false;
	  // When initialRequest is true, enableCache and checkServerOnly are both false; otherwise
	  // both are true, the same as the two-argument post.
	  if(initialRequest){
		  initialRequest = false;
		  enableCache = false;
	  }else{
		  checkServerOnly = true;
	  }
    return util.post(in, "com.dalsato.device_app.api.ThreatListServerApiMethod",enableCache,checkServerOnly);
  }
}
