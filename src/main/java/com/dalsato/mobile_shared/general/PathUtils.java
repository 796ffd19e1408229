package com.dalsato.mobile_shared.general;

import java.text.MessageFormat;

public class PathUtils {
    /**
     * The index goes in as a string, since MessageFormat would group its digits by locale, e.g.
     * 1234 as "1,234".
     */
    public static String joinWithIndex(String path, int i){
        return MessageFormat.format("{0}/{1}", path, String.valueOf(i));
    }
}
