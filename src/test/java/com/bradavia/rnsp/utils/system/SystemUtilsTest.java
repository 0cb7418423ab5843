/*
 * Tests of DateUtils parsing, LogUtils' substitutes for an empty message or tag, and CheckNet
 * against Robolectric's ConnectivityManager shadow.
 */
package com.bradavia.rnsp.utils.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.bradavia.rnsp.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    @Test
    public void datesParseInTheirPatternAndBadDatesGiveZero() throws Exception {
        // The expected timestamps come from SimpleDateFormat in the JVM's default time zone, so
        // the checks hold only while DateUtils parses in that same zone.
        long day = new SimpleDateFormat("yyyy-MM-dd").parse("2026-08-05").getTime();
        assertEquals(day, DateUtils.getTimestamp("2026-08-05"));
        assertEquals(day, DateUtils.getDateTimestamp("2026-08-05 00:00:00"));
        // The millisecond pattern keeps the .001, which gives the day's timestamp plus 1.
        assertEquals(day + 1, DateUtils.getTimestampYMDHMSS("2026-08-05 00:00:00.001"));
        assertEquals(day, DateUtils.getTimestamp("2026-08-05 00:00:00.000", DateUtils.PATTERN_YMDHMSS));
        // Unparseable, empty, null or wrong-pattern input, such as a date alone given to the
        // millisecond parser, gives 0 instead of an exception.
        assertEquals(0, DateUtils.getTimestamp("not a date"));
        assertEquals(0, DateUtils.getTimestamp("", DateUtils.PATTERN_YMD));
        assertEquals(0, DateUtils.getDateTimestamp(null));
        assertEquals(0, DateUtils.getTimestampYMDHMSS("2026-08-05"));
        // getLogogramDate cuts "2017-08-05T00:00:00" to its first ten characters. A shorter string
        // comes back unchanged, and null gives "".
        assertEquals("2017-08-05", DateUtils.getLogogramDate("2017-08-05T00:00:00"));
        assertEquals("2017-08", DateUtils.getLogogramDate("2017-08"));
        assertEquals("", DateUtils.getLogogramDate(null));
    }

    @Test
    public void emptyLogMessagesAndTagsAreNamed() {
        ShadowLog.clear();
        // An empty message is logged as "message=null" under LogUtils.TAG. A null tag becomes
        // "TAG=null", and w() logs at WARN level.
        LogUtils.e("");
        LogUtils.w(null, null);
        assertEquals("message=null", ShadowLog.getLogs().get(0).msg);
        assertEquals(LogUtils.TAG, ShadowLog.getLogs().get(0).tag);
        assertEquals(Log.WARN, ShadowLog.getLogs().get(1).type);
        assertEquals("TAG=null", ShadowLog.getLogs().get(1).tag);
    }

    @Test
    public void networkIsAvailableOnlyWithAnActiveNetwork() {
        // Robolectric starts with an active network. Clearing the active network info makes the
        // check false.
        assertTrue(CheckNet.isNetworkAvailable());
        ConnectivityManager cm = (ConnectivityManager) MyApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(CheckNet.isNetworkAvailable());
    }
}
