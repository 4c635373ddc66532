/*
 * Formats an epoch-millisecond timestamp with a caller-given pattern under Chinese locale rules,
 * building a new formatter on each call.
 */
package com.solsalio.cardstore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {
    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
