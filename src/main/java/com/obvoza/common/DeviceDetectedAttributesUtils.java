package com.obvoza.common;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.obvoza.dao.DeviceDetectedAttributeModelDao;
import com.obvoza.model.DeviceDetectedAttributeModel;
import com.obvoza.model.SMSIDWrapper;
import com.obvoza.sms.SMSMessage;
import com.dalsato.mobile_shared.enums.ResourceChange;
import com.dalsato.mobile_shared.enums.SmsAttackType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Reads detected-attribute rows and rebuilds SMS phishing entries keyed by attribute ID, thread ID
 * and message date.
 */
@Singleton
public class DeviceDetectedAttributesUtils {
    @Inject
    DeviceDetectedAttributeModelDao _dao;

    public int countAttributes(String type) {
        return _dao.countByType(type);
    }

    /**
     * Never returns null; no matching rows yield an empty map. Rows that produce equal keys keep
     * only the last message put.
     */
    public Map<SMSIDWrapper, SMSMessage> getSmsPhishingAttributes(ResourceChange state) {
        Map<SMSIDWrapper, SMSMessage> retVal = new HashMap<>();
        List<DeviceDetectedAttributeModel> detectedAttributes =
                _dao.findByTypeAndState(SmsAttackType.SMS_PHISHING.name(), state.name());

        if (CollectionUtils.isNotEmpty(detectedAttributes)) {
            for (DeviceDetectedAttributeModel model : detectedAttributes) {
                SMSIDWrapper wrapper =
                        new SMSIDWrapper(model.mAttributeId, model.mMsgThreadId, model.mMsgDate);
                SMSMessage message = new SMSMessage(model);

                retVal.put(wrapper, message);
            }
        }

        return retVal;
    }

    /**
     * Same as getSmsPhishingAttributes, but only for rows the DAO selects using startTime. The
     * result is likewise never null.
     */
    public Map<SMSIDWrapper, SMSMessage> getSmsPhishingAttributesSince(ResourceChange state,
                                                                       long startTime) {
        Map<SMSIDWrapper, SMSMessage> retVal = new HashMap<>();
        List<DeviceDetectedAttributeModel> detectedAttributes =
                _dao.findByTypeStateSince(SmsAttackType.SMS_PHISHING.name(), state.name(), startTime);

        if (CollectionUtils.isNotEmpty(detectedAttributes)) {
            for (DeviceDetectedAttributeModel model : detectedAttributes) {
                SMSIDWrapper wrapper =
                        new SMSIDWrapper(model.mAttributeId, model.mMsgThreadId, model.mMsgDate);
                SMSMessage message = new SMSMessage(model);

                retVal.put(wrapper, message);
            }
        }

        return retVal;
    }
}
