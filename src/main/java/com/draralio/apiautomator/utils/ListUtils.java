/*
 * Null-safe emptiness checks for lists, treating null as empty.
 */
package com.draralio.apiautomator.utils;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> inputList) {
        return inputList == null || inputList.size() == 0;
    }

    public static boolean isNotEmpty(List<?> inputList) {
        return inputList != null && inputList.size() > 0;
    }

}
