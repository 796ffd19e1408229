package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * An attribute detected on the device (for SMS phishing: one message with links) and its
 * report state, a ResourceChange name. mType is an SmsAttackType name; the mMsg* fields describe
 * the SMS message.
 */
@Table(name = DeviceDetectedAttributeModel.TABLE_NAME)
public class DeviceDetectedAttributeModel extends Model {

    public static final String TABLE_NAME = "device_detected_attributes";

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ATTRIBUTE_ID = "attribute_id";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_THREAT_FACTORS = "threat_factors";
    public static final String COLUMN_EVENT_TIMESTAMP = "event_timestamp";
    public static final String COLUMN_THREAT_ID = "threat_id";
    public static final String COLUMN_MSG_THREAD_ID = "msg_thread_id";
    public static final String COLUMN_MSG_ADDRESS = "msg_address";
    public static final String COLUMN_MSG_DATE = "msg_date";
    public static final String COLUMN_MSG_TYPE = "msg_type";
    public static final String COLUMN_MSG_URLS = "msg_urls";

    @Column(name = COLUMN_TYPE)
    public String mType;

    @Column(name = COLUMN_ATTRIBUTE_ID)
    public String mAttributeId;

    @Column(name = COLUMN_VALUE)
    public String mValue;

    @Column(name = COLUMN_STATE)
    public String mState;

    @Column(name = COLUMN_THREAT_FACTORS)
    public List<String> mThreatFactors;

    @Column(name = COLUMN_EVENT_TIMESTAMP)
    public long mEventTimestamp;

    @Column(name = COLUMN_THREAT_ID)
    public String mThreatId;

    @Column(name = COLUMN_MSG_THREAD_ID)
    public String mMsgThreadId;

    @Column(name = COLUMN_MSG_ADDRESS)
    public String mMsgAddress;

    @Column(name = COLUMN_MSG_DATE)
    public String mMsgDate;

    @Column(name = COLUMN_MSG_TYPE)
    public String mMsgType;

    @Column(name = COLUMN_MSG_URLS)
    public List<String> mMsgURLs;

    /**
     * No-argument constructor for ActiveAndroid, which creates instances when loading rows.
     */
    public DeviceDetectedAttributeModel() {
    }

    public DeviceDetectedAttributeModel(String type, String attributeId, String value, String state,
                                        List<String> threatFactors, long eventTimestamp) {
        mType = type;
        mAttributeId = attributeId;
        mValue = value;
        mState = state;
        mThreatFactors = threatFactors;
        mEventTimestamp = eventTimestamp;
    }

    @Override
    public String toString() {
        return String.format("DeviceDetectedAttributeModel [type: %s, attributeId: %s, state: %s, threatFactors: %s, threadId: %s]",
                mType, mAttributeId, mState, mThreatFactors, mMsgThreadId);
    }
}
