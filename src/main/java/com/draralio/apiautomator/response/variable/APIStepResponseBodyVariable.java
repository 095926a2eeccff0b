/*
 * Resolves a BODY-type response variable: its token, after test data placeholders are replaced, is
 * read as a path into the response body, and the value found is stored as a runtime variable and
 * copied into a result DTO. The lookup style follows the content type read from the response
 * headers: JSON path for JSON, an HTML lookup for HTML, and XPath for anything else. The path "*"
 * returns the whole body for any type, and "$" does so for JSON. Entities of any other variable
 * type give null.
 */
package com.draralio.apiautomator.response.variable;

import com.draralio.apiautomator.dto.APIStepResultResponseVariablesDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseVariablesEntity;
import com.draralio.apiautomator.entity.types.APIStepRawBodyType;
import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.CommonUtils;
import com.draralio.apiautomator.utils.HTMLUtils;
import com.draralio.apiautomator.utils.JSONUtils;
import com.draralio.apiautomator.utils.XMLUtils;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseBodyVariable extends APIStepResponseVariable {
  private static final Logger log = LogManager.getLogger(APIStepResponseBodyVariable.class);
  private static final String PATH_ALL = "*";
  private static final String JSON_PATH_ALL = "$";

  public APIStepResponseBodyVariable(APIStepEntity apiStepEntity,
                                     TestStepResultDTO testStepResultDTO,
                                     APIStepHttpResponse<String> response,
                                     APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, testStepResultDTO, response, executionSettings);
  }

  @Override
  protected APIStepResultResponseVariablesDTO getResponseVariableDTO(APIStepResponseVariablesEntity entity) {
    if (entity.getVariableType() == APIStepResponseVariableType.BODY) {
      APIStepResultResponseVariablesDTO dto = APIStepMapper.INSTANCE.mapResponseVariablesDTO(entity);
      DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
      String variableName = entity.getVariableName();
      String variableToken = testDataService.handleTestDataStringReplacement(entity.getVariableToken(), null);
      Object bodyValueFromResponse = getBodyValueFromResponse(variableToken);
      // A null lookup result becomes the four-letter text "null" here, so a missing field is
      // stored as that text rather than as null.
      String variableValue = bodyValueFromResponse instanceof String ? (String) bodyValueFromResponse
        : String.valueOf(bodyValueFromResponse);
      // Values of 65000 characters or more are stored and reported as null instead of being kept.
      variableValue = variableValue.length() < 65000 ? variableValue : null;
      storeRuntimeVariable(variableName, variableValue);
      dto.setVariableName(variableName);
      dto.setVariableToken(variableToken);
      dto.setVariableValue(variableValue);
      return dto;
    }
    return null;
  }

  private Object getBodyValueFromResponse(String path) {
    Map<String, String> headers = response.getHeadersMap();
    APIStepRawBodyType contentType = CommonUtils.getContentTypeFromResponseHeaders(headers);
    String responseBody = response.getResponseText();
    // The "*" path returns the raw body for every content type, but "$" counts as the whole body
    // only for JSON; for XML or HTML it goes on to the path lookup.
    if (PATH_ALL.equals(path) || APIStepRawBodyType.JSON.equals(contentType) && JSON_PATH_ALL.equals(path)) {
      return response.getResponseText();
    } else if (APIStepRawBodyType.JSON.equals(contentType)) {
      return getJsonBodyValueFromResponse(path, responseBody);
    } else if (APIStepRawBodyType.HTML.equals(contentType)) {
      return getBodyFieldValueFromHTMLResponse(responseBody, path);
    } else {
      // Any content type other than JSON or HTML, a null one included, is read as XML through
      // XPath.
      return getBodyFieldValueFromXMLResponse(responseBody, path);
    }
  }

  private Object getJsonBodyValueFromResponse(String path, String responseBody) {
    Object bodyValue = getBodyFieldValueFromJsonResponse(responseBody, path);
    if (bodyValue == null) {
      return null;
    }
    // A matched object or array is turned into JSON text, so the stored variable holds the whole
    // subtree. If the conversion returns null, the raw map or list is kept and later rendered with
    // String.valueOf.
    if (bodyValue instanceof Map || bodyValue instanceof List) {
      String convertedValue = objectMapperService.convertToJsonBasedOnClass(bodyValue);
      if (convertedValue != null) {
        return convertedValue;
      }
    }

    return bodyValue;
  }

  private Object getBodyFieldValueFromJsonResponse(String responseBody, String jsonPath) {
    return JSONUtils.getJsonFieldValue(responseBody, jsonPath,
      executionSettings, CommonUtils.isAdvancedJsonPathEvaluationEnabled(testStepResultDTO));
  }

  private String getBodyFieldValueFromXMLResponse(String responseBody, String xpathExpression) {
    return (String) XMLUtils.getXMLFieldValueByXPATH(responseBody, xpathExpression);
  }

  /**
   * Reuses the step's advanced JSON path flag, read from the result DTO's advanced settings, as
   * the switch for the HTML lookup.
   */
  private String getBodyFieldValueFromHTMLResponse(String responseBody, String xpathExpression) {
    Boolean enableAdvJsonPathEvaluation = testStepResultDTO
      .getApiStepResultDTO()
      .getAdvancedSettings()
      .getEnableAdvancedJSONPathEvaluation();
    return (String) HTMLUtils.getHTMLFieldValue(responseBody, xpathExpression, enableAdvJsonPathEvaluation);
  }
}
