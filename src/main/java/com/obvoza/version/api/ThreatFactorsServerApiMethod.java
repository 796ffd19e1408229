/*
 * Offers two routes for threat factors: invoke posts ThreatFactorApi.Input with caching and
 * server-only checking both turned off, while syncThreatFactors skips invoke and calls the sync
 * endpoint with a raw JSON string.
 */
package com.obvoza.version.api;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.AppThreatFactorsDetails;
import com.dalsato.mobile_shared.version.api.ThreatFactorApi;

import java.io.UnsupportedEncodingException;

@Singleton
public class ThreatFactorsServerApiMethod extends
    ApiMethodBase<ThreatFactorApi.Input, ThreatFactorApi.Output> {
  private ClientApiMethodUtil util;

  @Inject
  public ThreatFactorsServerApiMethod(ClientApiMethodUtil aUtil) {
    super(ThreatFactorApi.Output.class);
    util = aUtil;
  }

  @Override
  public String sendRequest(String in) throws UnsupportedEncodingException {
    return util
        .post(
            in,
            "com.dalsato.device_app.api.ThreatFactorsServerApiMethod",
            false, /*enableCache*/
            false /*checkServerOnly*/
            );
  }
  
  /**
   * Parses with the protected static Gson inherited from ApiMethodBase; a null reply is logged as
   * a warning and yields a null AppThreatFactorsDetails.
   */
  public AppThreatFactorsDetails syncThreatFactors(String in) throws UnsupportedEncodingException {
	  String output = util.syncThreatFactors(in);
	  if(output != null){
		  LogServices.info("SyncThreatFactors response: "+output);
	  }else{
		  
		  LogServices.warning("SyncThreatFactors response is null");
	  }
	  return gson.fromJson(output,AppThreatFactorsDetails.class);
  }
}
