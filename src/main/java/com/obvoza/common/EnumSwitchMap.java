/*
 * Holds two int tables, indexed by enum ordinal, that turn HttpMethod and RetryMsgType constants
 * into small case numbers. Both are filled once in the static block when the class loads.
 */
package com.obvoza.common;

import com.obvoza.retry_msg.type.RetryMsgType;

/**
 * Ordinal lookup tables used by switches over {@link HttpMethod} and {@link RetryMsgType}.
 */
class EnumSwitchMap {
    static final int[] $SwitchMap$com$obvoza$common$HttpMethod = new int[HttpMethod.values().length];
    static final int[] $SwitchMap$com$obvoza$retry_msg$model$RetryMessageType;

    static {
        // Each store has its own try, so a constant missing at runtime is skipped and its slot
        // stays 0 while the rest still fill. Here Post gets 1 and Get gets 2.
        try {
            $SwitchMap$com$obvoza$common$HttpMethod[HttpMethod.Post.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$common$HttpMethod[HttpMethod.Get.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$obvoza$retry_msg$model$RetryMessageType = new int[RetryMsgType.values().length];
        try {
            $SwitchMap$com$obvoza$retry_msg$model$RetryMessageType[RetryMsgType.GENERAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$obvoza$retry_msg$model$RetryMessageType[RetryMsgType.GENERAL_OVERRIDE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
