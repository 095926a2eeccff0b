/*
 * String helpers covering null-or-empty checks, splicing text between inclusive indexes, and
 * random alphanumeric generation. Whitespace-only strings count as non-empty.
 */
package com.draralio.apiautomator.utils;

import org.apache.commons.lang3.RandomStringUtils;

public class StringUtils {
    public static boolean isEmpty(String inputString) {
        return inputString == null || "".equals(inputString);
    }

    public static boolean isNotEmpty(String inputString) {
        return inputString != null && !"".equals(inputString);
    }

    // endIndex is inclusive
    public static String replaceTextBetweenIndexes(int startIndex, int endIndex, String inputString, String replacement) {
        StringBuilder stringBuilder = new StringBuilder(inputString);
        // The end is converted to StringBuilder's exclusive bound. Replacing indexes 1 to 3 of
        // "abcdef" with "X" gives "aXef".
        stringBuilder.replace(startIndex, endIndex + 1, replacement);
        return stringBuilder.toString();
    }

    public static String generateRandomString(int length) {
        // Letters and digits only, of the exact requested length.
        return RandomStringUtils.random(length, true, true);
    }

    public static String nullIfEmpty(String inputString) {
        if (StringUtils.isEmpty(inputString)) {
            return null;
        }
        return inputString;
    }
}
