/*
 * Base for response-body checks: it prepares the step's body verification entries, then turns each
 * one into a result record through the subclass's validateBody. processResponseDetails drops
 * disabled entries from the step entity's own list and rewrites each remaining expected key value
 * through DynamicTestDataService. validate later reads that same list, so it sees filtered,
 * processed values only if preparation ran first. Subclasses record failures through
 * setVerificationFailureStatus, which marks both the single record and the whole step result.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepFailureCategory;
import com.draralio.apiautomator.dto.APIStepResultResponseBodyVerificationDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseBodyVerificationEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyKeyValueType;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.FileDownloadUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class APIStepResponseBodyValidator extends APIStepResponseValidator {
    private static final Logger log = LogManager.getLogger(APIStepResponseBodyValidator.class);

    public APIStepResponseBodyValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, response, testStepResultDTO, executionSettings);
    }

    /**
     * Expected text for a whole-body comparison. A non-empty file URL wins, and the downloaded
     * content is returned as is, without the test-data processing applied to the key value;
     * otherwise the stored key value is returned. Any download error is logged and rethrown
     * unchecked, so callers must catch it to record a failure.
     */
    public String getExpectedBodyValue(APIStepResponseBodyVerificationEntity verificationEntity) {
        String keyValueFileUrl = verificationEntity.getKeyValueFileUrl();
        if (StringUtils.isNotEmpty(keyValueFileUrl)) {
            try {
                return FileDownloadUtils.downloadFileAsString(keyValueFileUrl);
            } catch (Exception e) {
                log.error(e.getLocalizedMessage(), e);
                throw new RuntimeException(e);
            }
        }else{
            return verificationEntity.getKeyValue();
        }
    }

    @Override
    protected void processResponseDetails() {
        List<APIStepResponseBodyVerificationEntity> bodyVerificationEntities = apiStepEntity.getResponseBodyVerificationDetails();
        // A null or empty list returns here, before removeIf is reached.
        if (CollectionUtils.isEmpty(bodyVerificationEntities)) return;
        // removeIf changes the entity's list itself, so disabled entries also vanish from what
        // validate iterates. A null disabled flag counts as enabled.
        bodyVerificationEntities.removeIf(obj -> obj.getIsDisabled() != null && obj.getIsDisabled() == true);
        for (APIStepResponseBodyVerificationEntity verificationEntity : bodyVerificationEntities) {
            String processedKeyValue = getProcessedKeyValue(verificationEntity);
            verificationEntity.setKeyValue(processedKeyValue);
        }
    }

    private String getProcessedKeyValue(APIStepResponseBodyVerificationEntity verificationEntity) {
        String value = verificationEntity.getKeyValue();
        APIStepResponseBodyKeyValueType valueType = verificationEntity.getKeyValueType();
        // Without a value type the key value is kept verbatim. Otherwise the type name, raw value
        // and test-data function decide the replacement, using a new service built per entry with
        // the current execution settings.
        if (valueType == null) return value;
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        return testDataService.processValueBasedOnTestDataType(valueType.toString(), value, verificationEntity.getTestDataFunction());
    }

    public void validate() {
        List<APIStepResponseBodyVerificationEntity> verificationDetails = apiStepEntity.getResponseBodyVerificationDetails();
        List<APIStepResultResponseBodyVerificationDTO> verificationDTOList = new ArrayList<>();
        // One result record per remaining entry, in list order, stored together on the step result
        // below.
        for (APIStepResponseBodyVerificationEntity verificationEntity : verificationDetails) {
            verificationDTOList.add(validateBody(verificationEntity, response, testStepResultDTO));
        }
        testStepResultDTO.getApiStepResultDTO().setResponseBodyVerificationDetails(verificationDTOList);
    }

    public abstract APIStepResultResponseBodyVerificationDTO validateBody(APIStepResponseBodyVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO);

    /**
     * Sets failure on both the record and the step. The step message is overwritten on each call,
     * so after several failing entries it holds the last one's message.
     */
    protected void setVerificationFailureStatus(APIStepResultResponseBodyVerificationDTO verificationDTO, TestStepResultDTO testStepResultDTO, String errorMessage) {
        verificationDTO.setResult(ResultConstant.FAILURE.toString());
        testStepResultDTO.setResult(ResultConstant.FAILURE);
        testStepResultDTO.setMessage(errorMessage);
        testStepResultDTO.setFailureCategory(APIStepFailureCategory.VALIDATION);
    }
}
