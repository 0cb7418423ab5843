package com.bradavia.rnsp.utils.text;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /**
     * The whole-number part of a figure the server sends as text: "1280.0" gives "1280".
     */
    public static String splitNumber(String number) {
        return number.split("\\.")[0];
    }

    /**
     * The day part of a date-time text: "2026-08-01 00:00:00" gives "2026-08-01".
     */
    public static String splitTime(String time) {
        return time.split(" ")[0];
    }
}
