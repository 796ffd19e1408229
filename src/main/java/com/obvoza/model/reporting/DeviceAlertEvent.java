package com.obvoza.model.reporting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceAlertEvent {

  public DeviceAlertEvent(String eventKey, String eventValue) {
    this.eventKey = eventKey;
    this.eventValue = eventValue;
  }

  /**
     Key of the device event
    */
  @Expose
  @SerializedName("eventKey")
  public String eventKey;

  /**
     Value of the device event
    */
  @Expose
  @SerializedName("eventValue")
  public String eventValue;
}
