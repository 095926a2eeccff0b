package com.draralio.apiautomator.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    public static boolean isPattenMatches(String regex, String value) {
        return value != null && Pattern.compile(regex).matcher(value).matches();
    }

    // First group of the first match, null when nothing matches
    public static String extractValue(String regex, String text) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }
}
