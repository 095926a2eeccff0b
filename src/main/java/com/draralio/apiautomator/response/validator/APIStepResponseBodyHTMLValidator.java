/*
 * Checks an HTML response against one verification rule and returns a result DTO. validateBody
 * sends rules of verification type BODY to a whole-body comparison and every other type to a path
 * lookup. Both branches map the rule to a fresh DTO through APIStepMapper, record the expected and
 * actual values, and compare them with the base class's validateWithConditionType. A failed
 * comparison or any exception goes to setVerificationFailureStatus with the step result, carrying
 * either a fixed message or the exception's text.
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
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.HTMLUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseBodyHTMLValidator extends APIStepResponseBodyValidator {
  private static final Logger log = LogManager.getLogger(APIStepResponseBodyHTMLValidator.class);

  private static final String VALIDATION_ERROR = "HTML path validation failed";
  private static final String VALIDATION_BODY_ERROR = "HTML body validation failed";

  public APIStepResponseBodyHTMLValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO
      , APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, response, testStepResultDTO, executionSettings);
  }

  @Override
  public APIStepResultResponseBodyVerificationDTO validateBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
    if (verificationEntity.getVerificationType() == APIStepResponseBodyVerificationType.BODY) {
      return validateEntireHtmlBody(verificationEntity, response, testStepResultDTO);
    }
    return validateHtmlPath(verificationEntity, response, testStepResultDTO);
  }

  private APIStepResultResponseBodyVerificationDTO validateEntireHtmlBody(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response , TestStepResultDTO testStepResultDTO) {
    APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper.INSTANCE.mapResponseBodyVerificationDTO(verificationEntity);
    String expectedValue = getExpectedBodyValue(verificationEntity);
    verificationDTO.setExpectedValue(expectedValue);
    String actualValue = response.getResponseText();
    verificationDTO.setActualValue(actualValue);
    APIStepResponseConditionType conditionType = verificationDTO.getConditionType();
    // Both sides are normalized before comparison, so the DTO shows the raw texts while the
    // condition is evaluated on the normalized forms; markup that differs only in what
    // getNormalizedHtml changes still passes.
    try {
      if (validateWithConditionType(conditionType, HTMLUtils.getNormalizedHtml(expectedValue),
          HTMLUtils.getNormalizedHtml(actualValue))) {
        verificationDTO.setResult(ResultConstant.SUCCESS.toString());
      } else {
        setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_BODY_ERROR);
      }
    } catch (Exception e) {
      // Errors from normalization or comparison are reported as a failure carrying the exception
      // message instead of propagating.
      setVerificationFailureStatus(verificationDTO, testStepResultDTO, e.getLocalizedMessage());
    }
    return verificationDTO;
  }

  private APIStepResultResponseBodyVerificationDTO validateHtmlPath(
      APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response , TestStepResultDTO testStepResultDTO) {
    APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper.INSTANCE.mapResponseBodyVerificationDTO(verificationEntity);
    String expectedKeyValue = verificationEntity.getKeyValue();
    verificationDTO.setExpectedValue(expectedKeyValue);
    try {
        // The rule's key name is used as the path expression. The advanced-evaluation flag read
        // from the step result's advanced settings is passed along to HTMLUtils.
        String xmlPath = verificationEntity.getKeyName();
        Object actualKeyValue = HTMLUtils.getHTMLFieldValue(response.getResponseText(), xmlPath, testStepResultDTO.getApiStepResultDTO().getAdvancedSettings().getEnableAdvancedJSONPathEvaluation());
        // String.valueOf records a missing value as "null", while the comparison below still
        // receives the original object.
        verificationDTO.setActualValue(String.valueOf(actualKeyValue));
        APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
        if (validateWithConditionType(conditionType, expectedKeyValue, actualKeyValue)) {
          verificationDTO.setResult(ResultConstant.SUCCESS.toString());
        } else {
          log.debug("HTML xpath validation failed");
          setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_ERROR);
        }
    } catch (Exception e) {
      // Any exception, including one raised while reading the advanced-settings chain, becomes a
      // failure with its message rather than aborting the step.
      log.debug(e.getLocalizedMessage(), e);
      setVerificationFailureStatus(verificationDTO, testStepResultDTO, e.getLocalizedMessage());
    }
    return verificationDTO;
  }

}
