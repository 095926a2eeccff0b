/*
 * Reads values out of JSON and checks JSON bodies against expectations. `getJsonFieldValue` first
 * tries a remote path-reader API when the execution settings enable it. It falls back to local
 * evaluation with either Jayway JsonPath or the snack4-based evaluator. `isJson` tests
 * parseability as an object or array. `validateJsonBodyWithConditionType` dispatches a comparison
 * mode name to JSONAssert or to JSON Schema validation. One static HttpClient is shared by every
 * call.
 */
package com.draralio.apiautomator.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.fge.jsonschema.core.exceptions.ProcessingException;
import com.github.fge.jsonschema.core.report.ProcessingReport;
import com.github.fge.jsonschema.main.JsonSchema;
import com.github.fge.jsonschema.main.JsonSchemaFactory;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.draralio.apiautomator.constants.URLConstants;
import com.draralio.apiautomator.http.HttpClient;
import com.draralio.apiautomator.http.response.HttpResponse;
import com.draralio.apiautomator.service.ObjectMapperService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.skyscreamer.jsonassert.JSONAssert;
import org.skyscreamer.jsonassert.JSONCompareMode;

public class JSONUtils {

    private static final Logger log = LogManager.getLogger(JSONUtils.class);
    private static final HttpClient httpClient = new HttpClient();
    public static Object getJsonFieldValue(String json, String expression,APIStepExecutionSettings executionSettings,boolean advancedEvaluation) {
        log.debug("Checking if JsonPath feature is enabled");
        Object result = null;
        // A null from the remote call means a non-201 status, an I/O error or a genuinely null
        // value. Any of these triggers local evaluation, so that fallback also runs when the
        // feature is enabled.
        if (executionSettings.getIsJsonPathFeatureEnabled()) {
            log.debug("JsonPath feature is enabled, calling getJsonFieldValueByJsonPathAPI");
            result =  getJsonFieldValueByJsonPathAPI(json, expression, executionSettings.getCodeNavUrl());
        }
        if (result == null) {
            log.debug("JsonPath feature is disabled, calling getJsonFieldValueByJsonPath");
            return getJsonFieldValueByJsonPath(json, expression,advancedEvaluation);
        }
        return result;
    }

    private static Object getJsonFieldValueByJsonPath(String json, String expression,boolean advancedEvaluation) {
        log.debug("Get Json field value by json path expression {}", expression);
        if (advancedEvaluation) {
            return AdvancedJSONPathEvaluator.evaluate(json, expression);
        } else {
            ObjectMapper objectMapper = ObjectMapperService.getUseDecimalForFloatObjectMapper();
            // Jayway is configured with the shared Jackson mapper so numbers decode like the
            // advanced evaluator's output. A missing definite path raises PathNotFoundException as
            // in that evaluator.
            Configuration configuration = Configuration.builder()
                    .jsonProvider(new JacksonJsonProvider(objectMapper)).build();
            return JsonPath.using(configuration).parse(json).read(expression);
        }
    }

    private static Object getJsonFieldValueByJsonPathAPI(String jsonData, String path, String codeNavUrl){
        try {
            log.debug("Extracting value from path: {} using path-reader API", path);
            // The API receives the raw JSON text under "data" and the expression under "path", and
            // answers with the extracted value as JSON.
            Map<String, Object> payload = new HashMap<>();
            payload.put("data", jsonData);
            payload.put("path", path);

            HttpResponse<Object> response = httpClient.post(codeNavUrl + URLConstants.JSON_PATH_API_URL, payload, new TypeReference<Object>() {}, null);

            // Only 201 is accepted as success; every other status is logged with its body and
            // treated as no result.
            if (response.getStatusCode() != 201) {
                log.warn("Path-reader API returned status {} with body {}", response.getStatusCode(), response.getResponseText());
                return null;
            }

            return response.getResponseEntity();
        } catch (IOException e) {
            log.error("Error calling path-reader API for path: {}", path, e);
            return null;
        }
    }

    /**
     * The object parse is tried first and the array parse only if it fails. "[1]" returns true via
     * the array branch, while "42" or "abc" return false.
     */
    public static boolean isJson(String str) {
        try {
            new JSONObject(str);
        } catch (Exception e) {
            try {
                new JSONArray(str);
            } catch (Exception e1) {
                return false;
            }
        }
        return true;
    }

    public static boolean validateJsonBodyWithConditionType(String conditionType, String expectedValue, String actualValue) {
        try {
            // STRICT forbids extra fields and enforces array order, and LENIENT allows both.
            // NON_EXTENSIBLE forbids extras but ignores order, and STRICT_ORDER allows extras but
            // enforces order. A null conditionType makes the switch throw, which the catch turns
            // into false.
            switch (conditionType) {
                case "STRICT":
                    JSONAssert.assertEquals(expectedValue, actualValue, JSONCompareMode.STRICT);
                    return true;
                case "STRICT_ORDER":
                    JSONAssert.assertEquals(expectedValue, actualValue, JSONCompareMode.STRICT_ORDER);
                    return true;
                case "LENIENT":
                    JSONAssert.assertEquals(expectedValue, actualValue, JSONCompareMode.LENIENT);
                    return true;
                case "NON_EXTENSIBLE":
                    JSONAssert.assertEquals(expectedValue, actualValue, JSONCompareMode.NON_EXTENSIBLE);
                    return true;
                case "SCHEMA":
                    return validateJsonSchema(expectedValue, actualValue);
                default:
                    log.error("Invalid conditionType : " + conditionType);
                    return false;
            }
        } catch (AssertionError | Exception e) {
            log.debug(e.getLocalizedMessage(), e);
        }
        return false;
    }

    // Arrays of equal length are validated element by element against the schema at the same index
    private static boolean validateJsonSchema(String schemaJsonString, String dataJsonString) {
        try {
            JsonSchemaFactory schemaFactory = JsonSchemaFactory.byDefault();
            ObjectMapper mapper = new ObjectMapper();
            JsonNode schemaNode = mapper.readTree(schemaJsonString);
            JsonNode dataNode = mapper.readTree(dataJsonString);
            // When both sides are arrays, data [a, b] is checked as a against schema 0 and b
            // against schema 1, and a size mismatch fails at once. If only one side is an array,
            // it is validated whole against the single schema.
            if (schemaNode.isArray() && dataNode.isArray()) {
                if (schemaNode.size() != dataNode.size()) {
                    return false;
                }
                for (int i = 0; i < schemaNode.size(); i++) {
                    if (!validateSchema(schemaFactory, schemaNode.get(i), dataNode.get(i))) {
                        return false;
                    }
                }
                return true;
            } else {
                return validateSchema(schemaFactory, schemaNode, dataNode);
            }
        } catch (Exception e) {
            log.debug(e.getLocalizedMessage(), e);
        }
        return false;
    }

    /**
     * ProcessingException from schema loading or validation is left to the caller's catch.
     */
    private static boolean validateSchema(JsonSchemaFactory schemaFactory, JsonNode schemaNode, JsonNode dataNode) throws ProcessingException {
        JsonSchema schema = schemaFactory.getJsonSchema(schemaNode);
        ProcessingReport report = schema.validate(dataNode);
        return report.isSuccess();
    }
}
