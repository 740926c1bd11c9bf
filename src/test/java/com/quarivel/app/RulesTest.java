/*
 * Checks three helpers against fixed inputs: ID number validation, mobile number validation, and
 * the relative-time text Times builds from a "yyyy-MM-dd HH:mm:ss" stamp.
 */
package com.quarivel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarivel.app.tool.IDCard;
import com.quarivel.app.tool.StringUtils;
import com.quarivel.app.tool.Times;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules the account and content jobs rest on: ID numbers, mobile numbers, times to now. */
public class RulesTest {

    @Test
    public void idCardNeedsRealBirthDateAndCheckCharacter() {
        assertTrue(IDCard.isIDCard("11010519491231002X"));
        assertTrue(IDCard.isIDCard("11010519491231002x"));
        assertFalse(IDCard.isIDCard("320106198511030054"));
        // The birth date here, 1990-02-30, is no real day, and the next number's 2030-01-01 lies
        // ahead of now.
        assertFalse(IDCard.isIDCard("440305199002301239"));
        assertFalse(IDCard.isIDCard("440305203001011239"));
        // Seventeen characters, one short of eighteen, must fail.
        assertFalse(IDCard.isIDCard("32010619851103005"));
    }

    @Test
    public void mobileNumbersAreElevenDigitsFrom13To19() {
        assertTrue(StringUtils.isMobileNO("13800000000"));
        // A second digit of 2 falls outside 3 to 9, and the next number has only ten digits.
        assertFalse(StringUtils.isMobileNO("12800000000"));
        assertFalse(StringUtils.isMobileNO("1380000000"));
    }

    @Test
    public void timesToNowCountsMinutesHoursDaysThenShowsTheDate() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", Times.getTimesToNow(ago(now, 20 * 1000L)));
        // Each gap carries one extra second so it lands just past the whole minute, hour or day
        // rather than on it.
        assertEquals("5分钟前", Times.getTimesToNow(ago(now, 5 * 60 * 1000L + 1000)));
        assertEquals("3小时前", Times.getTimesToNow(ago(now, 3 * 3600 * 1000L + 1000)));
        assertEquals("2天前", Times.getTimesToNow(ago(now, 2 * 86400 * 1000L + 1000)));
        // An old stamp shows only its date part, and text that is not a stamp comes back
        // unchanged.
        assertEquals("2024-03-01", Times.getTimesToNow("2024-03-01 08:30:00"));
        assertEquals("昨天", Times.getTimesToNow("昨天"));
    }

    /**
     * Formats now minus the gap in the same pattern as the fixed stamps, so Times reads both
     * alike.
     */
    private static String ago(long now, long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now - millis));
    }
}
