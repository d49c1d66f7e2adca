/*
 * Lenient conversions from text to numbers.
 */
package com.dalviren.you.util;

/**
 * 数字字符串转换：空、null 或不是数字时得 0
 */
public class NumFormatUtils {

    public static double stringToDouble(String value) {
        try {
            // Trims first so that surrounding spaces still parse, e.g. " 2.5 " gives 2.5; null
            // fails at trim and is caught.
            return Double.parseDouble(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    public static int stringToInt(String value) {
        // The cast truncates toward zero, e.g. "2.9" gives 2 and "-2.9" gives -2.
        return (int) stringToDouble(value);
    }

    public static long stringToLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            // Decimal text such as "12.7" fails Long.parseLong and falls back to the double path,
            // giving 12.
            return (long) stringToDouble(value);
        }
    }
}
