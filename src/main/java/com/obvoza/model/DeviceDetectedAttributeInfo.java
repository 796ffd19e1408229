package com.obvoza.model;

import com.dalsato.mobile_shared.enums.ThreatType;
import com.dalsato.mobile_shared.model.BasicThreatModel;

import java.io.Serializable;

/**
 * A threat raised by an attribute detected on the device: its key (an SmsAttackType name), value
 * and title, and for SMS phishing the message it came from.
 */
public class DeviceDetectedAttributeInfo extends BasicThreatModel implements Serializable {

    private static final long serialVersionUID = 4412093317530212655L;

    private String key;
    private String value;
    private String title;
    private String msgThreadId;
    private String msgId;
    private String msgAddress;

    public DeviceDetectedAttributeInfo() {
        setThreatType(ThreatType.DEVICE_DETECTED_ATTRIBUTE);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgThreadId() {
        return msgThreadId;
    }

    public void setMsgThreadId(String msgThreadId) {
        this.msgThreadId = msgThreadId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgAddress() {
        return msgAddress;
    }

    public void setMsgAddress(String msgAddress) {
        this.msgAddress = msgAddress;
    }

    @Override
    public String toString() {
        return "DeviceDetectedAttributeInfo{key='" + key + "', value='" + value + "', title='" + title + "', msgThreadId='"
                + msgThreadId + "', msgId='" + msgId + "', " + super.toString() + "}";
    }
}
