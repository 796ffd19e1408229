package com.dalsato.mobile_shared.general;

import java.text.MessageFormat;

public class PathUtils {
    /**
     * MessageFormat groups digits by locale, so 1234 becomes "1,234" in English locales.
     */
    public static String joinWithIndex(String path, int i){
        return MessageFormat.format("{0}/{1}", path, i);
    }
}
