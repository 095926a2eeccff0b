/*
 * Checks an XML response body against body verification entries, either by comparing the whole
 * body with an expected document or by reading one value through an XPath expression. validateBody
 * routes each entry by verification type. Both paths build a result record from the entry through
 * the mapper, fill in expected and actual values, and then mark success or call the inherited
 * failure helper. Exceptions inside either check are caught and turned into a failure carrying the
 * exception message, so one bad entry does not stop later entries.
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
import com.draralio.apiautomator.utils.XMLUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseBodyXMLValidator extends APIStepResponseBodyValidator {

    private static final Logger log = LogManager.getLogger(APIStepResponseBodyXMLValidator.class);
    /**
     * Step message used when an XPath comparison returns false; exceptions use their own message
     * instead.
     */
    private final static String VALIDATION_ERROR = "XML path validation failed";
    /**
     * Step message used when the whole-body comparison returns false.
     */
    private final static String VALIDATION_BODY_ERROR = "XML body validation failed";


    public APIStepResponseBodyXMLValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, response, testStepResultDTO, executionSettings);
    }

    @Override
    public APIStepResultResponseBodyVerificationDTO validateBody(APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
        // Only BODY selects the whole-body check; every other type, including null, goes to the
        // XPath check.
        if (verificationEntity.getVerificationType() == APIStepResponseBodyVerificationType.BODY) {
            log.debug("validateEntireXmlBody response - {}", response.getResponseText());
            return validateEntireXmlBody(verificationEntity, response, testStepResultDTO);
        } else {
            log.debug("validateXMLPath response - {}", response.getResponseText());
            return validateXMLPath(verificationEntity, response, testStepResultDTO);
        }
    }

    private APIStepResultResponseBodyVerificationDTO validateEntireXmlBody(APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
        APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseBodyVerificationDTO(verificationEntity);
        String actualValue = response.getResponseText();
        // The actual value is stored before the try, so the record keeps the response text even
        // when the expected value cannot be loaded.
        verificationDTO.setActualValue(actualValue);
        // The condition type comes from the mapped record, not the entity. A null type makes
        // name() throw inside the try, which ends as a failure carrying the exception message.
        APIStepResponseConditionType conditionType = verificationDTO.getConditionType();
        try {
            // Reads the file URL or the key value. A download error jumps to the catch and leaves
            // the expected value unset on the record.
            String expectedValue = getExpectedBodyValue(verificationEntity);
            verificationDTO.setExpectedValue(expectedValue);
            // XMLUtils receives the condition type by name, followed by the expected text and then
            // the actual text.
            if (XMLUtils.validateXMLBodyWithConditionType(conditionType.name(), expectedValue, actualValue)) {
                verificationDTO.setResult(ResultConstant.SUCCESS.toString());
            } else {
                setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_BODY_ERROR);
            }
        } catch (Exception e) {
            setVerificationFailureStatus(verificationDTO, testStepResultDTO, e.getLocalizedMessage());
        }
        return verificationDTO;
    }

    private APIStepResultResponseBodyVerificationDTO validateXMLPath(APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response,
                                                                     TestStepResultDTO testStepResultDTO) {
        APIStepResultResponseBodyVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseBodyVerificationDTO(verificationEntity);
        // XPath checks use the key value prepared earlier; a file URL on the entry plays no part
        // here.
        String expectedKeyValue = verificationEntity.getKeyValue();
        verificationDTO.setExpectedValue(expectedKeyValue);
        try {
            String xmlPath = verificationEntity.getKeyName();
            log.debug("Trying to validate XML Path -  {}", xmlPath);
            Object actualKeyValue = XMLUtils.getXMLFieldValueByXPATH(response.getResponseText(), xmlPath);
            log.debug("Response from getXMLFieldValueByXPATH - {}", actualKeyValue);
            // String.valueOf turns a null XPath result into the text "null" for the record, while
            // the comparison below still receives the raw object.
            verificationDTO.setActualValue(String.valueOf(actualKeyValue));
            APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
            log.info("API Step Response Condition Type - {}", conditionType);
            if (validateWithConditionType(conditionType, expectedKeyValue, actualKeyValue)) {
                log.debug("XML validation success - {} - {} ", expectedKeyValue, actualKeyValue);
                verificationDTO.setResult(ResultConstant.SUCCESS.toString());
            } else {
                log.debug("XML validation failed - {}  - {}", expectedKeyValue, actualKeyValue);
                setVerificationFailureStatus(verificationDTO, testStepResultDTO, VALIDATION_ERROR);
            }
        } catch (Exception e) {
            // Any parse or XPath error lands here and marks the step failed with that exception's
            // message.
            log.debug("XML validation failed - " + e.getLocalizedMessage(), e);
            setVerificationFailureStatus(verificationDTO, testStepResultDTO, e.getLocalizedMessage());
        }
        log.info("Finished with validateXMLPath");
        return verificationDTO;
    }
}
