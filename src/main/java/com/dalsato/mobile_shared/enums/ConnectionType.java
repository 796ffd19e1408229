/*
 * Enumerates connection kinds, and fromString parses a constant name into one of them.
 */
package com.dalsato.mobile_shared.enums;

public enum ConnectionType
{
    UnknownType,
    SecuredWifi,
    GPRS,
    NonSecuredWifi;

    public static ConnectionType fromString(String str){
          ConnectionType type;

        // valueOf matches names exactly and throws on null or unknown input, so "gprs" or null
        // both give UnknownType.
        try {
            type = Enum.valueOf(ConnectionType.class, str);
        } catch (Exception e) {
            type = ConnectionType.UnknownType;
        }

        return type;
    }
}
