/*
 * Maps each stored retry message type to the handler that resends it, with one Guice provider per
 * handler. SMS_LIST and SMS_SCAN both go to the SMS phishing handler. Any type without a case is
 * logged and mapped to null, so callers must check the result before calling handleMsg.
 * isThreatListRetry lets callers single out threat list messages.
 */
package com.obvoza.retry_msg;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.retry_msg.impl.AppListRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.DescriptionsRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.DeviceConfigurationRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.ODDRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.PolicyRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.PropertiesRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.ServerAttributesRetrySendMsgHandler;
import com.obvoza.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.obvoza.retry_msg.type.RetryMsgType;

@Singleton
public class RetrySendMsgHandlerFactory {

    /**
     * Handlers are reached through providers, so each one is resolved only when its type is
     * requested, not when the factory is built.
     */
    @Inject
    Provider<AppListRetrySendMsgHandler> mAppListRetrySendMsgHandler;
    @Inject
    Provider<DeviceConfigurationRetrySendMsgHandler> mDeviceConfigurationRetrySendMsgHandler;
    @Inject
    Provider<ODDRetrySendMsgHandler> mODDRetrySendMsgHandler;
    @Inject
    Provider<PropertiesRetrySendMsgHandler> mPropertiesRetrySendMsgHandler;
    @Inject
    Provider<GeneralRetrySendMsgHandler> mGeneralRetrySendMsgHandler;
    @Inject
    Provider<ThreatListRetrySendMsgHandler> mThreatListRetrySendMsgHandler;
    @Inject
    Provider<PolicyRetrySendMsgHandler> mPolicyRetrySendMsgHandler;
    @Inject
    Provider<DescriptionsRetrySendMsgHandler> mDescriptionsRetrySendMsgHandlerProvider;
    @Inject
    Provider<SMSPhishingRetrySendMsgHandler> mSMSPhishingRetrySendMsgHandler;
    @Inject
    Provider<ServerAttributesRetrySendMsgHandler> mServerAttributesRetrySendMsgHandler;
    @Inject
    Provider<DeviceDetectedAttributesRetrySendMsgHandler> mDeviceDetectedAttributesRetrySendMsgHandlerProvider;


    public RetryMsgHandler createRetryHandler(RetryMsgType handlerType) {

        RetryMsgHandler retryMsgHandler;

        // A null type throws NullPointerException at this switch, because switching on an enum
        // reads its ordinal.
        switch (handlerType) {
            case GENERAL:
                retryMsgHandler = mGeneralRetrySendMsgHandler.get();
                break;

            case APP_LIST:
                retryMsgHandler = mAppListRetrySendMsgHandler.get();
                break;

            case THREAT_LIST:
                retryMsgHandler = mThreatListRetrySendMsgHandler.get();
                break;

            case DEVICE_CONFIGURATION:
                retryMsgHandler = mDeviceConfigurationRetrySendMsgHandler.get();
                break;

            case PROPERTIES_LIST:
                retryMsgHandler = mPropertiesRetrySendMsgHandler.get();
                break;

            case POLICY:
                retryMsgHandler = mPolicyRetrySendMsgHandler.get();
                break;

            case DESCRIPTIONS:
                retryMsgHandler = mDescriptionsRetrySendMsgHandlerProvider.get();
                break;

            // Both SMS message types fall through to the same handler, so a change to it affects
            // list and scan retries alike.
            case SMS_LIST:
            case SMS_SCAN:
                retryMsgHandler = mSMSPhishingRetrySendMsgHandler.get();
                break;
            case SERVER_ATTRIBUTES:
                retryMsgHandler = mServerAttributesRetrySendMsgHandler.get();
                break;

            case DEVICE_DETECTED_ATTRIBUTES:
                retryMsgHandler = mDeviceDetectedAttributesRetrySendMsgHandlerProvider.get();
                break;

            case ODD:
                retryMsgHandler = mODDRetrySendMsgHandler.get();
                break;

            // Reached for any RetryMsgType value that has no case above. The error is logged and
            // the caller receives null instead of an exception.
            default:
                LogServices.error("RetrySendMsgHandlerFactory#createRetrySendMsgHandler wrong retry type: " + handlerType.toString());
                retryMsgHandler = null;
        }

        return retryMsgHandler;
    }

    /**
     * Calling equals on the constant means a null type returns false rather than throwing.
     */
    public boolean isThreatListRetry(RetryMsgType type) {
        return RetryMsgType.THREAT_LIST.equals(type);
    }

}
