/*
 * Checks a JSON response against one verification rule and returns a result DTO. validateBody
 * sends rules of verification type BODY to a whole-document comparison handled by JSONUtils, and
 * all other rules to a path lookup. The path branch first resolves the key name through
 * DynamicTestDataService, then reads the value with JSONUtils, turning objects and arrays into
 * JSON text before calling the base class's validateWithConditionType. Mismatches and exceptions
 * are both recorded through setVerificationFailureStatus on the step result.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepResultResponseBodyVerificationDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyVerificationType;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.service.ObjectMapperService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.CommonUtils;
import com.draralio.apiautomator.utils.JSONUtils;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseBodyJSONValidator extends APIStepResponseBodyValidator {
  private static final Logger log = LogManager.getLogger(APIStepResponseBodyJSONValidator.class);

  private static final String VALIDATION_ERROR = "JSON path validation failed";
  private static final String VALIDATION_BODY_ERROR = "JSON body validation failed";

  /**
   * One serializer per validator, used only to turn Map or List path results back into JSON text.
   */
  private final ObjectMapperService objectMapperService = new ObjectMapperService();

  public APIStepResponseBodyJSONValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response,
                                          TestStepResultDTO testStepResultDTO,
                                          APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, response, testStepResultDTO, executionSettings);
  }

  @Override
  public APIStepResultResponseBodyVerificationDTO validateBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
    if (verificationEntity.getVerificationType() == APIStepResponseBodyVerificationType.BODY) {
      return validateEntireJsonBody(verificationEntity, response, testStepResultDTO);
    }
    return validateJsonPath(verificationEntity, response, testStepResultDTO);
  }

  private APIStepResultResponseBodyVerificationDTO validateEntireJsonBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
    APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper.INSTANCE
        .mapResponseBodyVerificationDTO(verificationEntity);
    String actualValue = response.getResponseText();
    verificationDTO.setActualValue(actualValue);
    APIStepResponseConditionType conditionType = verificationDTO.getConditionType();
    // The expected body is built inside the try, so a failure while producing it is recorded as a
    // verification failure rather than thrown. A null condition type also fails here, when name()
    // is called on it.
    try {
      String expectedValue = getExpectedBodyValue(verificationEntity);
      verificationDTO.setExpectedValue(expectedValue);
      // The condition is passed by its enum name, and JSONUtils decides how the expected and
      // actual JSON documents are compared for it.
      if (JSONUtils.validateJsonBodyWithConditionType(conditionType.name(), expectedValue,
          actualValue)) {
        verificationDTO.setResult(ResultConstant.SUCCESS.toString());
      } else {
        setVerificationFailureStatus(verificationDTO,testStepResultDTO, VALIDATION_BODY_ERROR);
      }
    } catch (Exception e) {
      setVerificationFailureStatus(verificationDTO,testStepResultDTO, e.getLocalizedMessage());
    }
    return verificationDTO;
  }

  private APIStepResultResponseBodyVerificationDTO validateJsonPath(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
    APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper.INSTANCE
        .mapResponseBodyVerificationDTO(verificationEntity);
    String expectedKeyValue = verificationEntity.getKeyValue();
    verificationDTO.setExpectedValue(expectedKeyValue);
    try {
      // The key name may be a test-data expression. It is resolved with the execution settings,
      // the key name type and the rule's test-data function into a concrete path.
      DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
      String jsonPath = testDataService
          .processValueBasedOnTestDataType(verificationEntity.getKeyNameType(),
              verificationEntity.getKeyName(), verificationEntity.getTestDataFunction());
      // The resolved path is stored with type "RAW", so the result shows the exact path that was
      // evaluated rather than the expression it came from.
      verificationDTO.setKeyName(jsonPath);
      verificationDTO.setKeyNameType("RAW");
      Object actualKeyValue = findActualKeyValueByJsonPath(jsonPath, response);
      // Strings are kept as they are and other values go through String.valueOf, so a missing
      // value is shown as "null".
      verificationDTO
          .setActualValue(actualKeyValue instanceof String ? (String) actualKeyValue : String.valueOf(actualKeyValue));
      APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
      if (validateWithConditionType(conditionType, expectedKeyValue, actualKeyValue)) {
        verificationDTO.setResult(ResultConstant.SUCCESS.toString());
      } else {
        setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_ERROR);
      }
    } catch (Exception e) {
      log.error("Exception while validateJsonPath ::: "+e.getMessage(), e);
      setVerificationFailureStatus(verificationDTO, testStepResultDTO, e.getLocalizedMessage());

    }
    return verificationDTO;
  }

  /**
   * The lookup reads the executionSettings and testStepResultDTO fields inherited from the base
   * class rather than arguments. The advanced path-evaluation flag therefore comes from the
   * validator's own step result.
   */
  public Object findActualKeyValueByJsonPath(String jsonPath, APIStepHttpResponse<String> response){
    String jsonResponse = response.getResponseText();
    Object actualValue = JSONUtils.getJsonFieldValue(
        jsonResponse, jsonPath, executionSettings, CommonUtils.isAdvancedJsonPathEvaluationEnabled(testStepResultDTO));
    // Example: a path pointing at {"id":1} yields a Map, which is serialized by
    // convertToJsonBasedOnClass so it can be compared with an expected JSON string. If that
    // conversion returns null, the raw Map is returned instead.
    if (actualValue instanceof Map || actualValue instanceof List) {
      String convertedValue = objectMapperService.convertToJsonBasedOnClass(actualValue);
      if(convertedValue !=null) return convertedValue;
    }
    return actualValue;
  }

}
