/*
 * Bundles the thread id, message id and sender address of one SMS into a mutable Serializable
 * object, so the three values move together through Java serialization; the constructor sets all
 * three, and each value has its own getter and setter.
 */
package com.obvoza.model;

import java.io.Serializable;

public class SMSPhishingExtraData implements Serializable {

    private String mMsgThreadId;
    private String mMsgId;
    private String mMsgAddress;

    public SMSPhishingExtraData(String msgThreadId, String msgId, String msgAddress) {
        mMsgThreadId = msgThreadId;
        mMsgId = msgId;
        mMsgAddress = msgAddress;
    }

    public String getMsgThreadId() {
        return mMsgThreadId;
    }

    public void setMsgThreadId(String msgThreadId) {
        mMsgThreadId = msgThreadId;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public String getMsgAddress() {
        return mMsgAddress;
    }

    public void setMsgAddress(String msgAddress) {
        mMsgAddress = msgAddress;
    }
}
