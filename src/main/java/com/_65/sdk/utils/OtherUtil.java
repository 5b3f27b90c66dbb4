package com._65.sdk.utils;

import java.util.regex.Pattern;

public class OtherUtil {
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /** Whether the text holds a Chinese character; null holds none. */
    public static boolean isChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }
}
