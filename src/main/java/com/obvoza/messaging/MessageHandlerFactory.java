package com.obvoza.messaging;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.obvoza.common.logging.LogServices;
import com.obvoza.messaging.handlers.AppUploadRequestMessageHandler;
import com.obvoza.messaging.handlers.AttributeDetectedOnServerMessageHandler;
import com.obvoza.messaging.handlers.ClientUpgradeMessageHandler;
import com.obvoza.messaging.handlers.ConfigurationChangeMessageHandler;
import com.obvoza.messaging.handlers.ForceAppUploadMessageHandler;
import com.obvoza.messaging.handlers.PolicyChangedMessageHandler;
import com.obvoza.messaging.handlers.PropertiesUploadMessageHandler;
import com.obvoza.messaging.handlers.ThreatFactorChangeMessageHandler;
import com.obvoza.messaging.handlers.UploadLogMessageHandler;
import com.obvoza.messaging.handlers.VersionUpdateMessageHandler;
import com.dalsato.mobile_shared.enums.NotificationType;

@Singleton
public class MessageHandlerFactory {
    @Inject
    Provider<VersionUpdateMessageHandler> _versionUpdateMessageHandler;

    @Inject
    Provider<ForceAppUploadMessageHandler> mForceAppUploadMessageHandler;

    @Inject
    Provider<AppUploadRequestMessageHandler> mAppUploadRequestMessageHandlerProvider;

    @Inject
    Provider<UploadLogMessageHandler> uploadLogMessageHandler;

    @Inject
    Provider<ClientUpgradeMessageHandler> clientUpgradeMessageHandler;

    @Inject
    Provider<ConfigurationChangeMessageHandler> configurationChangeMessageHandler;

    @Inject
    Provider<PolicyChangedMessageHandler> mPolicyChangedMessageHandler;

    @Inject
    Provider<ThreatFactorChangeMessageHandler> mThreatFactorChangeMessageHandler;

    @Inject
    Provider<AttributeDetectedOnServerMessageHandler> mAttributeDetectedOnServerMessageHandlerProvider;

    @Inject
    Provider<PropertiesUploadMessageHandler> mPropertiesUploadMessageHandlerProvider;

    public AbstractMessageHandler createMessageHandler (NotificationType type, String data) {
        AbstractMessageHandler handler = null;
        switch (type) {
            case VERSION_UPDATE:
                handler = _versionUpdateMessageHandler.get();
                break;
            case APP_UPLOAD:
                handler = mForceAppUploadMessageHandler.get();
                break;
            case APP_UPLOAD_REQUEST:
                handler = mAppUploadRequestMessageHandlerProvider.get();
                break;
            case LOG_UPLOAD:
                handler = uploadLogMessageHandler.get();
                break;
            case CLIENT_VERSION_UPDATE:
                handler = clientUpgradeMessageHandler.get();
                break;
            case CONFIGURATION_CHANGE:
                handler = configurationChangeMessageHandler.get();
                break;
            case POLICY_CHANGE:
                handler = mPolicyChangedMessageHandler.get();
                break;
            case TF_CHANGE:
                handler = mThreatFactorChangeMessageHandler.get();
                break;
            case ATTRIBUTE_DETECTED_ON_SERVER:
                handler = mAttributeDetectedOnServerMessageHandlerProvider.get();
                break;
            case PROPERTIES_UPLOAD:
                handler = mPropertiesUploadMessageHandlerProvider.get();
                break;
            case THREAT_CHANGE:
                LogServices.info("MessageHandlerFactory#createMessageHandler deprecated notification type: " + type.toString());
                return handler;
            default:
                LogServices.error("MessageHandlerFactory#createMessageHandler wrong notification type: " + type.toString());
                return handler;
        }
        handler.setData(data);
        return handler;
    }
}
