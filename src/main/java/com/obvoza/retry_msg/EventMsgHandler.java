package com.obvoza.retry_msg;

import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.EventMsg;

import java.util.List;

/**
 * Handles a batch of stored event messages. Server failures are thrown as the declared exceptions.
 */
public interface EventMsgHandler {

    /**
     * Handles the given stored event messages.
     *
     * @param msgList The messages saved in DB.
     * @return true on success
     */
    boolean handleMsgs(List<EventMsg> msgList) throws ServerDownException, ServerNoResponseException;

}
