/*
 * Converts a string GraphQL variable value into an Integer, BigInteger, Double, Boolean or the
 * original string, depending on both its text pattern and whether the declared type name contains
 * "Int", "Float" or "Boolean". Empty or null values become null.
 */
package com.draralio.apiautomator.service;

import java.math.BigInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class GraphqlRequestProcessorService {

    private static final Logger log
            = LogManager.getLogger(GraphqlRequestProcessorService.class);

    public static Object convertVariableValue(String value, String type) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        // Uses contains, so wrappers such as "[Int!]" still count as Int. The integer test runs
        // first: "5" with type "Float" skips this branch, matches the float pattern and becomes
        // 5.0.
        if (isInteger(value) && type.contains("Int")) {
            return parseInteger(value);
        }

        if (isFloat(value) && type.contains("Float")) {
            return parseFloat(value);
        }

        if (isBoolean(value) && type.contains("Boolean")) {
            return parseBoolean(value);
        }

        return value;
    }

    private static boolean isInteger(String value) {
        return value.matches("^-?\\d+$");
    }

    private static Object parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.error("Error parsing integer value: {}", e.getMessage());
            // Digit strings past int range, such as "3000000000", fall back to BigInteger instead
            // of failing.
            return new BigInteger(value);
        }
    }

    private static boolean isFloat(String value) {
        // Accepts only plain decimals such as "-1.5" or "2". Exponent forms like "1e3" and a bare
        // ".5" stay strings.
        return value.matches("^-?\\d+(\\.\\d+)?$");
    }

    private static Object parseFloat(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            log.error("Error parsing float value: {}", e.getMessage());
            return null;
        }
    }

    private static boolean isBoolean(String value) {
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false");
    }

    private static Object parseBoolean(String value) {
        return Boolean.parseBoolean(value);
    }
}
