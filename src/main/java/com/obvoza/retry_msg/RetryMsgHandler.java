package com.obvoza.retry_msg;

import com.obvoza.exceptions.ServerDownException;
import com.obvoza.exceptions.ServerNoResponseException;
import com.obvoza.model.RetryMsg;

/**
 * Handles a single stored retry message. Server failures are thrown as the declared exceptions.
 */
public interface RetryMsgHandler {

    /**
     * Handles the given stored retry message.
     *
     * @param retryMsg The msg saved in DB.
     * @return true on success
     */
    boolean handleMsg(RetryMsg retryMsg) throws ServerDownException, ServerNoResponseException;

}
