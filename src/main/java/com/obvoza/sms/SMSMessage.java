package com.obvoza.sms;

import com.obvoza.model.DeviceDetectedAttributeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One text message from the SMS store, with the links found in its body. Sent to the phishing
 * check inside an SMSBatch as JSON.
 */
public class SMSMessage {

    private String msgId;
    private String threadId;
    private String date;
    private String address;
    private String body;
    private String type;
    private List<String> urls;

    public SMSMessage(String msgId, String threadId, String date, String address, String body, String type, List<String> urls) {
        this.msgId = msgId;
        this.threadId = threadId;
        this.date = date;
        this.address = address;
        this.body = body;
        this.type = type;
        this.urls = urls;
    }

    /**
     * The message a stored SMS phishing attribute was made from; the body is not stored.
     */
    public SMSMessage(DeviceDetectedAttributeModel model) {
        this(model.mAttributeId, model.mMsgThreadId, model.mMsgDate, model.mMsgAddress, null, model.mMsgType,
                model.mMsgURLs == null ? new ArrayList<String>() : new ArrayList<>(model.mMsgURLs));
    }

    public String getMsgId() {
        return msgId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getDate() {
        return date;
    }

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public String getType() {
        return type;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        return "SMSMessage{msgId='" + msgId + "', threadId='" + threadId + "', date='" + date + "', urls=" + urls + '}';
    }
}
