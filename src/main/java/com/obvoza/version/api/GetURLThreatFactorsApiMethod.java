/*
 * Looks up URL details outside the ApiMethodBase flow: fetchUrlDetails posts its argument as the
 * request body through getUrlThreatFactors and parses the reply into UrlDetails with a class-level
 * Gson, built the same way as the base class's.
 */
package com.obvoza.version.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.BaseDeviceConfiguration;
import com.dalsato.mobile_shared.model.UrlDetails;
import com.dalsato.mobile_shared.version.DeviceConfigurationDeserializer;

import java.io.UnsupportedEncodingException;

@Singleton
public class GetURLThreatFactorsApiMethod {
  protected static Gson gson;

  private ClientApiMethodUtil util;

  @Inject
  public GetURLThreatFactorsApiMethod(ClientApiMethodUtil aUtil) {
    util = aUtil;
  }

  static {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(BaseDeviceConfiguration.class, new DeviceConfigurationDeserializer());
    gson = gsonBuilder.create();
  }
  
  /**
   * The argument goes out unchanged as the JSON body; a null reply is logged as a warning, and
   * Gson then returns a null UrlDetails.
   */
  public UrlDetails fetchUrlDetails(String url) throws UnsupportedEncodingException {
	  String output = util.getUrlThreatFactors(url);
	  if(output != null){
		  LogServices.info("GetURLThreatFactors response: "+output);
	  }else{
		  
		  LogServices.warning("GetURLThreatFactors response is null");
	  }
	  return gson.fromJson(output,UrlDetails.class);
  }
}
