/*
 * Compares the whole response body as plain text with the expected body from the base class's
 * getExpectedBodyValue, using validateWithConditionType for the rule's condition. Every rule is
 * treated as a whole-body check whatever its verification type, and the outcome is written to a
 * fresh result DTO mapped from the rule.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepResultResponseBodyVerificationDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class APIStepResponseBodyTextValidator extends APIStepResponseBodyValidator {

  private static final String VALIDATION_BODY_ERROR = "Text body validation failed";

  public APIStepResponseBodyTextValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response,
                                          TestStepResultDTO testStepResultDTO,APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, response, testStepResultDTO, executionSettings);
  }

  @Override
  public APIStepResultResponseBodyVerificationDTO validateBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
    // Plain text has no path lookup, so the verification type is not consulted here.
    return validateEntireTextBody(verificationEntity, response, testStepResultDTO);
  }

  private APIStepResultResponseBodyVerificationDTO validateEntireTextBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response , TestStepResultDTO testStepResultDTO) {
    APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper.INSTANCE
        .mapResponseBodyVerificationDTO(verificationEntity);
    String actualValue = response.getResponseText();
    verificationDTO.setActualValue(actualValue);
    // The actual text is recorded before the try, so it appears in the result even when building
    // the expected value fails.
    APIStepResponseConditionType conditionType = verificationDTO.getConditionType();
    try {
      String expectedValue = getExpectedBodyValue(verificationEntity);
      verificationDTO.setExpectedValue(expectedValue);
      if (validateWithConditionType(conditionType, expectedValue, actualValue)) {
        verificationDTO.setResult(ResultConstant.SUCCESS.toString());
      } else {
        setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_BODY_ERROR);
      }
    } catch (Exception e) {
      // Exceptions from building the expected value or from the comparison become a failure
      // carrying the exception message.
      setVerificationFailureStatus(verificationDTO,testStepResultDTO, e.getLocalizedMessage());
    }
    return verificationDTO;
  }

}
