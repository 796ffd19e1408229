package com.obvoza.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * The payload of an SMS_LIST retry message: messages to check and messages deleted from the
 * device.
 */
public class SMSBatch {

    private List<SMSMessage> newMessages = new ArrayList<>();
    private List<SMSMessage> deletedMessages = new ArrayList<>();

    public SMSBatch(List<SMSMessage> newMessages, List<SMSMessage> deletedMessages) {
        this.newMessages = newMessages;
        this.deletedMessages = deletedMessages;
    }

    public List<SMSMessage> getNewMessages() {
        return newMessages;
    }

    public List<SMSMessage> getDeletedMessages() {
        return deletedMessages;
    }

    public boolean isEmpty() {
        return (newMessages == null || newMessages.isEmpty()) && (deletedMessages == null || deletedMessages.isEmpty());
    }
}
