/*
 * Validates an 18-character ID number in three steps: the shape (17 digits plus a digit or X), a
 * real birth date no later than today, and the weighted check character.
 */
package com.quarivel.app.tool;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18 位居民身份证号校验：出生日期与 ISO 7064 MOD 11-2 校验码
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isIDCard(String id) {
        if (id == null || !id.matches("^\\d{17}[0-9Xx]$")) {
            return false;
        }
        //出生日期 yyyyMMdd（第 7~14 位），严格且不晚于今天
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as 20230230 instead of rolling them into
        // March.
        format.setLenient(false);
        String birth = id.substring(6, 14);
        ParsePosition pos = new ParsePosition(0);
        Date date = format.parse(birth, pos);
        // pos must reach the end of the eight characters, so a partial parse also fails; a birth
        // date in the future is refused.
        if (date == null || pos.getIndex() != birth.length() || date.after(new Date())) {
            return false;
        }
        //校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes the table: a sum of 200 gives index 2, so the last character must be X;
        // a lowercase x passes because it is upper-cased first.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
