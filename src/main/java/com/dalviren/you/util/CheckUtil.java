/*
 * Static format checks for mobile numbers and 18-digit ID numbers; each returns false on null or
 * empty input.
 */
package com.dalviren.you.util;

import android.text.TextUtils;

/**
 * 输入格式校验
 */
public class CheckUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 11 位手机号码 */
    public static boolean checkMOBILE(String mobile) {
        // matches tests the whole string: 11 digits, starting with 1 and then a digit from 3 to 9.
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }

    /** 18 位身份证号码，最后一位为校验码 */
    public static boolean checkID(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, taken modulo 11, indexes ID_CHECK_CODES. For
        // example, a remainder of 2 requires an X in the last place, in either case.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
