package com.obvoza.model;

/**
 * Identifies one SMS message by its id, thread id and date, as a map key or set element.
 */
public class SMSIDWrapper {

    private final String mMsgId;
    private final String mMsgThreadId;
    private final String mMsgDate;

    public SMSIDWrapper(String msgId, String msgThreadId, String msgDate) {
        mMsgId = msgId;
        mMsgThreadId = msgThreadId;
        mMsgDate = msgDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SMSIDWrapper that = (SMSIDWrapper) o;

        if (mMsgId != null ? !mMsgId.equals(that.mMsgId) : that.mMsgId != null) return false;
        if (mMsgThreadId != null ? !mMsgThreadId.equals(that.mMsgThreadId) : that.mMsgThreadId != null) return false;
        return mMsgDate != null ? mMsgDate.equals(that.mMsgDate) : that.mMsgDate == null;
    }

    @Override
    public int hashCode() {
        int result = mMsgId != null ? mMsgId.hashCode() : 0;
        result = 31 * result + (mMsgThreadId != null ? mMsgThreadId.hashCode() : 0);
        result = 31 * result + (mMsgDate != null ? mMsgDate.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SMSIDWrapper{" +
                "mMsgId='" + mMsgId + '\'' +
                ", mMsgThreadId='" + mMsgThreadId + '\'' +
                ", mMsgDate='" + mMsgDate + '\'' +
                '}';
    }
}
