/*
 * Returns the handler for stored event messages according to scan mode. Only FAST_ANALYSIS has a
 * handler, and any other mode yields null after an error is logged.
 */
package com.obvoza.retry_msg;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.obvoza.retry_msg.type.ScanMode;

@Singleton
public class EventMsgHandlerFactory {

    @Inject
    Provider<ThreatListRetrySendMsgHandler> _threatListRetrySendMsgHandler;

    public EventMsgHandler createMsgHandler(ScanMode eventType) {

        EventMsgHandler eventMsgHandler;

        // A null mode throws NullPointerException at this switch, before anything is logged.
        switch (eventType) {
            case FAST_ANALYSIS:
                eventMsgHandler = _threatListRetrySendMsgHandler.get();
                break;

            // Callers get null here, so they must check the result before calling handleMsgs.
            default:
                LogServices.error("EventMsgHandlerFactory#createMsgHandler wrong event type: " + eventType.toString());
                eventMsgHandler = null;
        }

        return eventMsgHandler;
    }

}
