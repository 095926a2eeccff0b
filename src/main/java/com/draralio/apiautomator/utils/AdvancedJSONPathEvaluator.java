/*
 * Evaluates a JSONPath expression against a JSON string with the snack4 library in its
 * Jayway-compatible mode. The result is returned as plain Jackson-mapped Java values. `evaluate`
 * parses and selects, and treats an absent result as a missing path. `toJacksonValue` serializes
 * the selected node back to JSON text and reads it again with the shared mapper. Callers can
 * therefore swap this evaluator for the Jayway one in JSONUtils and see the same kinds of values
 * and the same exception.
 */
package com.draralio.apiautomator.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.PathNotFoundException;
import com.draralio.apiautomator.service.ObjectMapperService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.noear.snack4.Feature;
import org.noear.snack4.ONode;

public class AdvancedJSONPathEvaluator {
    private static final Logger log = LogManager.getLogger(AdvancedJSONPathEvaluator.class);

    private AdvancedJSONPathEvaluator() {
    }

    public static Object evaluate(String json, String expression) {
        log.debug("Evaluating json path expression {} with advanced evaluation", expression);
        // The JSON is parsed again on every call; nothing is cached between evaluations.
        ONode result = ONode.ofJson(json, Feature.JsonPath_JaywayMode).select(expression);
        // A path that matches nothing yields null or an undefined node. Both map to Jayway's
        // PathNotFoundException so callers handle one missing-path exception for either engine.
        if (result == null || result.isUndefined()) {
            throw new PathNotFoundException("No results for path: " + expression);
        }
        return toJacksonValue(result, expression);
    }

    // Round-trips the node through JSON so callers get the same value types as the Jackson-based evaluation
    private static Object toJacksonValue(ONode result, String expression) {
        // This is the same mapper JSONUtils hands to its Jayway provider, so numbers decode to the
        // same Java types under both engines.
        ObjectMapper objectMapper = ObjectMapperService.getUseDecimalForFloatObjectMapper();
        try {
            return objectMapper.readValue(result.toJson(), Object.class);
        } catch (JsonProcessingException e) {
            log.error("Unable to convert the result of json path expression {}", expression, e);
            // Conversion failures surface as an unchecked exception that keeps the cause.
            throw new IllegalStateException("Unable to convert the result of json path expression " + expression, e);
        }
    }


}
