/*
 * Checks the response's status code, response time and response size against the step's
 * status/size verification entries. processResponseDetails filters out disabled entries in the
 * entity's own list and replaces each expected value through DynamicTestDataService. validate then
 * dispatches each remaining entry by key name to one of three comparisons. Status goes through the
 * inherited integer comparison, and time and size through the long comparison, each against the
 * expected value held as text. Every failing comparison marks its record and the step as a
 * validation failure and writes a formatted message into the step result.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepFailureCategory;
import com.draralio.apiautomator.dto.APIStepResultStatusResponseSizeVerificationDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepStatusResponseSizeVerificationEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.entity.types.APIStepStatusResponseSizeKeyValueType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepResponseStatusResponseSizeValidator extends APIStepResponseValidator {
    private static final Logger log = LogManager.getLogger(APIStepResponseStatusResponseSizeValidator.class);
    /**
     * Each of the three templates takes expected value, actual value and condition type, in that
     * order. For example, expected "200" and actual 404 fill the first two slots.
     */
    private static final String STATUS_VALIDATION_ERROR = "Status validation Failed. Expected Status:  %s, Actual Status: %s, Condition Type: %s";
    private static final String RESPONSE_SIZE_VALIDATION_ERROR = "Response size validation Failed. Expected Size:  %s, Actual Size: %s, Condition Type: %s";
    private static final String RESPONSE_TIME_VALIDATION_ERROR = "Response time validation Failed. Expected Time:  %s, Actual Time: %s, Condition Type: %s";


    public APIStepResponseStatusResponseSizeValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, response, testStepResultDTO, executionSettings);
    }

    @Override
    protected void processResponseDetails() {
        List<APIStepStatusResponseSizeVerificationEntity> verificationEntities = apiStepEntity.getStatusResponseSizeVerificationDetails();
        if (CollectionUtils.isEmpty(verificationEntities)) return;
        // Removal is on the entity's list itself, so validate iterates only enabled entries. A
        // null disabled flag counts as enabled.
        verificationEntities.removeIf(obj -> obj.getIsDisabled() != null && obj.getIsDisabled() == true);
        for (APIStepStatusResponseSizeVerificationEntity verificationEntity : verificationEntities) {
            String processedValue = getProcessedKeyValue(verificationEntity);
            verificationEntity.setKeyValue(processedValue);
        }
    }

    private String getProcessedKeyValue(APIStepStatusResponseSizeVerificationEntity verificationEntity) {
        String value = verificationEntity.getKeyValue();
        APIStepStatusResponseSizeKeyValueType valueType = verificationEntity.getKeyValueType();
        // Without a value type, the raw key value is kept. With one, the type name, value and
        // test-data function produce the value compared later, using a fresh service built for
        // each entry.
        if (valueType == null) return value;
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        return testDataService.processValueBasedOnTestDataType(valueType.toString(), value, verificationEntity.getTestDataFunction());
    }

    public void validate() {
        List<APIStepStatusResponseSizeVerificationEntity> verificationEntities = apiStepEntity.getStatusResponseSizeVerificationDetails();
        // A null or empty list returns without setting the step result's status/size details.
        if (CollectionUtils.isEmpty(verificationEntities)) return;
        List<APIStepResultStatusResponseSizeVerificationDTO> verificationDTOList = new ArrayList<>();
        for (APIStepStatusResponseSizeVerificationEntity verificationEntity : verificationEntities) {
            // Key names outside the three cases add no record, so the stored list can be shorter
            // than the entity list. A null key name makes the switch throw.
            switch (verificationEntity.getKeyName()) {
                case RESPONSE_STATUS:
                    verificationDTOList.add(validateStatus(verificationEntity, response.getStatusCode()));
                    break;
                case RESPONSE_TIME:
                    verificationDTOList.add(validateResponseTime(verificationEntity, response.getResponseTime()));
                    break;
                case RESPONSE_SIZE:
                    verificationDTOList.add(validateResponseSize(verificationEntity, response.getResponseSize()));
                    break;
            }
        }
        testStepResultDTO.getApiStepResultDTO().setStatusResponseSizeVerificationDetails(verificationDTOList);
    }

    /**
     * Builds the record from the entity through the mapper, fills in actual and expected values,
     * and returns it whether or not the comparison passed; only a failure touches the step result.
     */
    private APIStepResultStatusResponseSizeVerificationDTO validateStatus(APIStepStatusResponseSizeVerificationEntity verificationEntity, Integer actualResponseStatus) {
        APIStepResultStatusResponseSizeVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseStatusSizeVerificationDTO(verificationEntity);
        // The expected status stays text and is handed as is to the integer comparison, which
        // receives the actual status code as an Integer.
        String expectedStatus = verificationEntity.getKeyValue();
        verificationDTO.setActualValue(String.valueOf(actualResponseStatus));
        // String.valueOf on a null expected value stores the text "null" in the record.
        verificationDTO.setExpectedValue(String.valueOf(expectedStatus));
        APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
        if (validateIntegerWithConditionType(conditionType, expectedStatus, actualResponseStatus)) {
            verificationDTO.setResult(ResultConstant.SUCCESS.toString());
        } else {
            verificationDTO.setResult(ResultConstant.FAILURE.toString());
            // Each failure overwrites the step message, so when several checks fail, the message
            // describes the last one in list order.
            testStepResultDTO.setResult(ResultConstant.FAILURE);
            String message = String.format(STATUS_VALIDATION_ERROR, expectedStatus, actualResponseStatus, conditionType);
            testStepResultDTO.setMessage(message);
            testStepResultDTO.setFailureCategory(APIStepFailureCategory.VALIDATION);
        }
        return verificationDTO;
    }

    private APIStepResultStatusResponseSizeVerificationDTO validateResponseTime(APIStepStatusResponseSizeVerificationEntity verificationEntity, Long actualResponseTime) {
        APIStepResultStatusResponseSizeVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseStatusSizeVerificationDTO(verificationEntity);
        // The expected time is the prepared key value as text; the actual time is whatever the
        // response recorded, compared as a long.
        String expectedTime = verificationEntity.getKeyValue();
        verificationDTO.setActualValue(String.valueOf(actualResponseTime));
        verificationDTO.setExpectedValue(String.valueOf(expectedTime));
        APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
        if (validateLongWithConditionType(conditionType, expectedTime, actualResponseTime)) {
            verificationDTO.setResult(ResultConstant.SUCCESS.toString());
        } else {
            verificationDTO.setResult(ResultConstant.FAILURE.toString());
            testStepResultDTO.setResult(ResultConstant.FAILURE);
            String message = String.format(RESPONSE_TIME_VALIDATION_ERROR, expectedTime, actualResponseTime, conditionType);
            testStepResultDTO.setMessage(message);
            testStepResultDTO.setFailureCategory(APIStepFailureCategory.VALIDATION);
        }
        return verificationDTO;
    }

    private APIStepResultStatusResponseSizeVerificationDTO validateResponseSize(APIStepStatusResponseSizeVerificationEntity verificationEntity, Long actualResponseSize) {
        APIStepResultStatusResponseSizeVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseStatusSizeVerificationDTO(verificationEntity);
        String expectedResponseSize = verificationEntity.getKeyValue();
        verificationDTO.setActualValue(String.valueOf(actualResponseSize));
        // Unlike status and time, the expected size is stored directly, so a null stays null
        // instead of becoming "null".
        verificationDTO.setExpectedValue(expectedResponseSize);
        APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
        if (validateLongWithConditionType(conditionType, expectedResponseSize, actualResponseSize)) {
            verificationDTO.setResult(ResultConstant.SUCCESS.toString());
        } else {
            String message = String.format(RESPONSE_SIZE_VALIDATION_ERROR, expectedResponseSize, actualResponseSize, conditionType);
            testStepResultDTO.setMessage(message);
            verificationDTO.setResult(ResultConstant.FAILURE.toString());
            testStepResultDTO.setResult(ResultConstant.FAILURE);
            testStepResultDTO.setFailureCategory(APIStepFailureCategory.VALIDATION);

        }
        return verificationDTO;
    }
}
