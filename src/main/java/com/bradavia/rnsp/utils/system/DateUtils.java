/*
 * Converts date strings to epoch milliseconds with SimpleDateFormat and trims date-time strings to
 * their date part. The parsers return 0 when the input is empty or does not match the pattern, so
 * 0 stands for both cases. Parsing uses the device's default time zone and locale, and a new
 * formatter is built on each call.
 */
package com.bradavia.rnsp.utils.system;

import com.bradavia.rnsp.utils.text.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 处理日期的工具类
 */
public class DateUtils {

    /**
     * Its length, 10, is also the cut length used by getLogogramDate.
     */
    public final static String PATTERN_YMD = "yyyy-MM-dd";
    public final static String PATTERN_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    public final static String PATTERN_YMDHMSS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * 将指定日期转换成指定格式的long型
     *
     * @param date    指定日期
     * @param pattern 指定日期格式
     */
    public static long getTimestamp(String date, String pattern) {
        long timestamp = 0;
        // Empty input skips parsing and returns 0; a parse failure is swallowed with the same
        // result.
        if (!StringUtil.isEmpty(date)) {
            SimpleDateFormat myFmt = new SimpleDateFormat(pattern);
            try {
                Date dateCuv = myFmt.parse(date);
                timestamp = dateCuv.getTime();
            } catch (ParseException e) {
            }
        }
        return timestamp;
    }


    /**
     * 将 yyyy-MM-dd 格式的日期转换成long型
     */
    public static long getTimestamp(String date) {
        // Behaves as getTimestamp(date, PATTERN_YMD); parse reads from the start and ignores
        // trailing text, so "2017-08-05 10:30:00" gives midnight of that day.
        long timestamp = 0;
        if (!StringUtil.isEmpty(date)) {
            SimpleDateFormat myFmt = new SimpleDateFormat(PATTERN_YMD);
            try {
                Date dateCuv = myFmt.parse(date);
                timestamp = dateCuv.getTime();
            } catch (ParseException e) {
            }
        }
        return timestamp;
    }


    /**
     * 获取指定格式日期的表意部分
     * 1.如果日期的长度<=PATTERN_YMD格式长度的话，则直接返回
     * 2.否则截取PATTERN_YMD格式的长度：yyyy-MM-dd
     *
     * @param date 2017-08-05T00:00:00
     */
    public static String getLogogramDate(String date) {
        String logogramDate = "";
        if (!StringUtil.isEmpty(date)) {
            // Example: "2017-08-05T00:00:00" becomes "2017-08-05"; strings of 10 characters or
            // fewer come back unchanged, and empty input gives "".
            if (date.length() <= PATTERN_YMD.length()) {
                logogramDate = date;
            } else {
                logogramDate = date.substring(0, PATTERN_YMD.length());
            }
        }
        return logogramDate;
    }


    /**
     * 將指定日期轉成long型
     *
     * @param date 格式 ：yyyy-MM-dd HH:mm:ss
     * @return 毫秒數: 1071907200000
     */
    public static long getDateTimestamp(String date) {
        // null becomes "", which SimpleDateFormat cannot parse, so the method returns 0 instead of
        // throwing.
        if (date == null) {
            date = "";
        }
        //指定日期的格式
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_YMDHMS);
        long dateTimestamp = 0;
        try {
            Date date_temp = format.parse(date);
            dateTimestamp = date_temp.getTime();

        } catch (ParseException e) {
        }
        return dateTimestamp;
    }

    /**
     * 將指定日期轉成long型
     *
     * @param date 格式：yyyy-MM-dd HH:mm:ss.SSS
     * @return 毫秒數: 1071907200000
     */
    public static long getTimestampYMDHMSS(String date) {
        if (date == null) {
            date = "";
        }
        //指定日期的格式
        SimpleDateFormat format = new SimpleDateFormat(PATTERN_YMDHMSS);
        long dateTimestamp = 0;
        try {
            Date date_temp = format.parse(date);
            dateTimestamp = date_temp.getTime();

        } catch (ParseException e) {
        }
        return dateTimestamp;
    }
}
