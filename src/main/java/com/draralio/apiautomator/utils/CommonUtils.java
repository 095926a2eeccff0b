/*
 * Stateless helpers used while evaluating API step results. One picks a body format from response
 * headers. One reads the advanced JSONPath flag through a null-safe chain of result DTOs. Two test
 * whether a string parses as a double or a long.
 */
package com.draralio.apiautomator.utils;

import com.draralio.apiautomator.dto.APIStepResultAdvancedSettingsDTO;
import com.draralio.apiautomator.dto.APIStepResultDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.types.APIStepRawBodyType;

import java.util.Map;
import java.util.TreeMap;

public class CommonUtils {

    public static APIStepRawBodyType getContentTypeFromResponseHeaders(Map<String, String> headersMap) {
        // A case-insensitive map lets "Content-Type", "content-type" or "CONTENT-TYPE" all match.
        // If keys differ only by case, the one copied last wins.
        Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        map.putAll(headersMap);
        String contentType = map.get("content-type");
        if (contentType == null) {
            return APIStepRawBodyType.TEXT;
        } else if (contentType.contains("json")) {
            return APIStepRawBodyType.JSON;
        } else if (contentType.contains("xml")) {
            return APIStepRawBodyType.XML;
        } else if (contentType.contains("html")) {
            return APIStepRawBodyType.HTML;
        }
        return APIStepRawBodyType.TEXT;
    }

    /**
     * The result is true only when every link in the chain is present and the flag is exactly
     * Boolean.TRUE; a null flag counts as disabled.
     */
    public static boolean isAdvancedJsonPathEvaluationEnabled(TestStepResultDTO testStepResultDTO) {
        if (testStepResultDTO == null) {
            return false;
        }
        APIStepResultDTO apiStepResultDTO = testStepResultDTO.getApiStepResultDTO();
        if (apiStepResultDTO == null) {
            return false;
        }
        APIStepResultAdvancedSettingsDTO advancedSettings = apiStepResultDTO.getAdvancedSettings();

        return advancedSettings != null && Boolean.TRUE.equals(advancedSettings.getEnableAdvancedJSONPathEvaluation());
    }

    /**
     * Double.parseDouble also accepts forms such as "1e3", "NaN", "Infinity", a trailing "d" or
     * "f", and surrounding whitespace. A null input raises NullPointerException, which this method
     * does not catch.
     */
    public static boolean isDoubleValue(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The value must be a whole number within long range. "1.0" and "9223372036854775808" return
     * false, "+5" returns true, and null returns false.
     */
    public static boolean isLongValue(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
