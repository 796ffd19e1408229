/*
 * Extends DeviceProperty with a resend flag. Both constructors that take values set the flag to
 * true, while the no-argument constructor leaves it false until setResend is called.
 */
package com.obvoza.model.extensions;

import com.dalsato.mobile_shared.model.DeviceProperty;

public class ResendableDeviceProperty extends DeviceProperty
{

    /**
     * Marked transient, so Java serialization does not write it.
     */
    private transient boolean isResend = false;

    public ResendableDeviceProperty()
    {
        super();
    }

    public ResendableDeviceProperty(String key, String value, String extra)
    {
        super(key, value, extra);
        isResend = true;
    }

    public ResendableDeviceProperty(DeviceProperty property)
    {
        this(property.getKey(), property.getValue(), property.getExtra());
        isResend = true;
    }


    public boolean isResend()
    {
        return isResend;
    }

    public void setResend(boolean isResend)
    {
        this.isResend = isResend;
    }

    @Override
    public String toString()
    {
        return String.format("ResendableDeviceProperty: isResend:[%s], %s", isResend, super.toString());
    }
}
