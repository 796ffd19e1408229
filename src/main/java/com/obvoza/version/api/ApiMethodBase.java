/*
 * Base for typed client API calls: invoke turns the IN message into JSON with one shared Gson,
 * hands that string to the subclass's sendRequest for transport, and parses the reply into the OUT
 * class given at construction.
 */
package com.obvoza.version.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.BaseDeviceConfiguration;
import com.dalsato.mobile_shared.version.ApiMessage;
import com.dalsato.mobile_shared.version.DeviceConfigurationDeserializer;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

public abstract class ApiMethodBase<IN extends ApiMessage, OUT extends ApiMessage> {
  protected static Gson gson;

  private final Class<OUT> outputType;

  public ApiMethodBase(final Class<OUT> outputType) {
    this.outputType = outputType;
  }

  public OUT invoke(final IN input, final String serverVersion) throws FileNotFoundException, UnsupportedEncodingException {
    LogServices.verbose("Entered clientSideInvoke with input: [ " + input + " ] server version: [ " + serverVersion + " ] ");
    // Serializes by the runtime class of input, so a subclass's fields are written too; a null
    // input fails here.
    String output = sendRequest(gson.toJson(input, input.getClass()));
    // Gson returns null for a null reply string, so a sendRequest that returns null makes invoke
    // return null.
    return gson.fromJson(output, outputType);
  }

  public abstract String sendRequest(final String in) throws FileNotFoundException, UnsupportedEncodingException;

  static {
    GsonBuilder gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(BaseDeviceConfiguration.class, new DeviceConfigurationDeserializer());
    gson = gsonBuilder.create();
  }
}
