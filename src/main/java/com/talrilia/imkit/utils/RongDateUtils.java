package com.talrilia.imkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话与消息的时间显示：今天只显示时分，今年显示月日，更早显示年月日
 */
public class RongDateUtils {

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** 会话列表中的时间 */
    public static String getConversationListFormatDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        if (isSameDay(now, time))
            return format("HH:mm", date);
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR))
            return format("MM-dd", date);
        return format("yyyy-MM-dd", date);
    }

    /** 消息列表中的时间 */
    public static String getConversationFormatDate(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        if (isSameDay(now, time))
            return format("HH:mm", date);
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR))
            return format("MM-dd HH:mm", date);
        return format("yyyy-MM-dd HH:mm", date);
    }
}
