/*
 * Persists one row per SMS message in the ActiveAndroid table "sms_messages", with the message id,
 * thread id and date all stored as strings. The constructor that takes values fills the three
 * columns through init. equals and hashCode compare only these three columns and never consult the
 * Model base class, so two objects with the same values are equal.
 */
package com.obvoza.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = SMSMessagesModel.SMS_MESSAGES_TABLE)
public class SMSMessagesModel extends Model {

    public static final String SMS_MESSAGES_TABLE = "sms_messages";

    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_MSG_THREAD_ID = "msg_thread_id";
    public static final String COLUMN_MSG_DATE = "msg_date";

    @Column(name = COLUMN_MSG_ID)
    public String mMsgId;

    @Column(name = COLUMN_MSG_THREAD_ID)
    public String mMsgThreadId;

    @Column(name = COLUMN_MSG_DATE)
    public String mMsgDate;

    /**
     * Leaves every column null; ActiveAndroid uses this constructor when it loads rows.
     */
    public SMSMessagesModel() {
    }

    public SMSMessagesModel(String msgId, String msgThreadId, String msgDate) {
        init(msgId, msgThreadId, msgDate);
    }

    private void init(String msgId, String msgThreadId, String msgDate) {
        mMsgId = msgId;
        mMsgThreadId = msgThreadId;
        mMsgDate = msgDate;
    }

    public String getMsgId() {
        return mMsgId;
    }

    public String getMsgThreadId() {
        return mMsgThreadId;
    }

    public String getMsgDate() {
        return mMsgDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SMSMessagesModel model = (SMSMessagesModel) o;

        // Each field check treats two nulls as equal and a null against a non-null value as
        // unequal.
        if (mMsgId != null ? !mMsgId.equals(model.mMsgId) : model.mMsgId != null) return false;
        if (mMsgThreadId != null ? !mMsgThreadId.equals(model.mMsgThreadId) : model.mMsgThreadId != null)
            return false;
        return !(mMsgDate != null ? !mMsgDate.equals(model.mMsgDate) : model.mMsgDate != null);

    }

    @Override
    public int hashCode() {
        // Starts at 0 and folds each field in as result = 31 * result + hash, where a null field
        // adds 0; for msgId "1" (hash 49) with the other two fields null, 49 becomes 1519 and then
        // 47089.
        int result = 0;
        result = 31 * result + (mMsgId != null ? mMsgId.hashCode() : 0);
        result = 31 * result + (mMsgThreadId != null ? mMsgThreadId.hashCode() : 0);
        result = 31 * result + (mMsgDate != null ? mMsgDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SMSMessagesModel{" +
                "mMsgId='" + mMsgId + '\'' +
                ", mMsgThreadId='" + mMsgThreadId + '\'' +
                ", mMsgDate='" + mMsgDate + '\'' +
                '}';
    }

}
