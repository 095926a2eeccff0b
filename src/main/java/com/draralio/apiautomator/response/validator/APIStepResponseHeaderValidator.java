/*
 * Verifies response headers against the step's header verification entries. processResponseDetails
 * drops disabled entries from the entity's list and rewrites each expected value through
 * DynamicTestDataService; validate then maps every remaining entry to a result record through
 * validateHeader. A key name may carry a bracketed index, so "Set-Cookie[1]" selects the second
 * Set-Cookie header, while a plain name is looked up in the response's header map. A failed
 * comparison marks the step as a validation failure, with expected value, actual value and
 * condition in the message; exceptions from header lookup are not caught here.
 */
package com.draralio.apiautomator.response.validator;

import com.draralio.apiautomator.constants.ResultConstant;
import com.draralio.apiautomator.dto.APIStepFailureCategory;
import com.draralio.apiautomator.dto.APIStepResultResponseHeaderVerificationDTO;
import com.draralio.apiautomator.dto.TestStepResultDTO;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepResponseHeaderVerificationEntity;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.entity.types.APIStepResponseHeaderKeyValueType;
import com.draralio.apiautomator.mapper.APIStepMapper;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.hc.core5.http.Header;

public class APIStepResponseHeaderValidator extends APIStepResponseValidator {


    public APIStepResponseHeaderValidator(APIStepEntity apiStepEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, response, testStepResultDTO, executionSettings);
    }

    @Override
    protected void processResponseDetails() {
        List<APIStepResponseHeaderVerificationEntity> verificationEntities = apiStepEntity.getResponseHeaderVerificationDetails();
        if (CollectionUtils.isEmpty(verificationEntities)) return;
        // Filtering changes the entity's own list, so validate below only sees enabled entries. A
        // null flag counts as enabled.
        verificationEntities.removeIf(obj -> obj.getIsDisabled() != null && obj.getIsDisabled() == true);
        for (APIStepResponseHeaderVerificationEntity verificationEntity : verificationEntities) {
            String processedValue = getProcessedKeyValue(verificationEntity);
            verificationEntity.setKeyValue(processedValue);
        }
    }

    private String getProcessedKeyValue(APIStepResponseHeaderVerificationEntity verificationEntity) {
        String value = verificationEntity.getKeyValue();
        APIStepResponseHeaderKeyValueType valueType = verificationEntity.getKeyValueType();
        // Untyped values are compared verbatim. Typed ones are resolved from the type name, raw
        // value and test-data function.
        if (valueType == null) return value;
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        return testDataService.processValueBasedOnTestDataType(valueType.toString(), value, verificationEntity.getTestDataFunction());
    }

    public void validate() {
        List<APIStepResponseHeaderVerificationEntity> verificationEntities = apiStepEntity.getResponseHeaderVerificationDetails();
        // With no entries, the step result's header details are left untouched rather than set to
        // an empty list.
        if (CollectionUtils.isEmpty(verificationEntities)) return;
        List<APIStepResultResponseHeaderVerificationDTO> verificationDTOList = new ArrayList<>();
        for (APIStepResponseHeaderVerificationEntity verificationEntity : verificationEntities) {
            verificationDTOList.add(validateHeader(verificationEntity, response, testStepResultDTO));
        }
        testStepResultDTO.getApiStepResultDTO().setResponseHeaderVerificationDetails(verificationDTOList);
    }

    private APIStepResultResponseHeaderVerificationDTO validateHeader(APIStepResponseHeaderVerificationEntity verificationEntity, APIStepHttpResponse<String> response, TestStepResultDTO testStepResultDTO) {
        APIStepResultResponseHeaderVerificationDTO verificationDTO = APIStepMapper
                .INSTANCE.mapResponseHeaderVerificationDTO(verificationEntity);
        String expectedHeaderValue = verificationEntity.getKeyValue();
        // For "X-Id[2]" the name becomes "X-Id" and the index 2; without brackets the index is -1.
        // The index parser reads the raw key name, not the stripped one.
        String headerName = verificationDTO.getKeyName() != null ? getHeaderTokenName(verificationDTO.getKeyName()) : verificationDTO.getKeyName();
        Integer responseHeaderIndex = getTokenIndexFromResponseHeader(verificationDTO.getKeyName());
        String actualHeaderValue = getActualHeaderValueFromResponse(headerName, responseHeaderIndex);
        verificationDTO.setActualValue(actualHeaderValue);
        verificationDTO.setExpectedValue(expectedHeaderValue);
        APIStepResponseConditionType conditionType = verificationEntity.getConditionType();
        if (validateWithConditionType(conditionType, expectedHeaderValue, actualHeaderValue)) {
            verificationDTO.setResult(ResultConstant.SUCCESS.toString());
        } else {
            verificationDTO.setResult(ResultConstant.FAILURE.toString());
            // Each failure overwrites the step message, so when several headers fail, the last
            // one's text remains.
            testStepResultDTO.setMessage("Header validation Failed. Expected Header: " + expectedHeaderValue + ", Actual Header: " + actualHeaderValue + ", Condition Type: " + conditionType);
            testStepResultDTO.setResult(ResultConstant.FAILURE);
            testStepResultDTO.setFailureCategory(APIStepFailureCategory.VALIDATION);
        }
        return verificationDTO;
    }

    private Integer getTokenIndexFromResponseHeader(String variableToken) {
        // substringBetween yields null when no "[...]" pair exists, which keeps the -1 sentinel. A
        // non-numeric index such as "X[a]" makes parseInt throw NumberFormatException out of
        // validate.
        String variableIndexStr = StringUtils.substringBetween(variableToken, "[", "]");
        int variableIndex = -1;
        if (variableIndexStr != null) {
            variableIndex = Integer.parseInt(variableIndexStr);
        }
        return variableIndex;
    }

    private String getHeaderTokenName(String variableTokenWithIndex) {
        // split treats "[" as a separator and keeps the first token, so "Set-Cookie[0]" gives
        // "Set-Cookie".
        return StringUtils.split(variableTokenWithIndex, "[")[0];
    }

    private String getActualHeaderValueFromResponse(String headerName, int index) {
        if (index == -1) {
            // Without an index, the value comes from the header map, so a repeated header resolves
            // to whatever single value the map holds for that name.
            return response.getHeadersMap().get(headerName);
        } else {
            // Indexed lookup matches names case-insensitively, keeps response order and counts
            // from zero.
            List<Header> matchedHeaders = Arrays.stream(response.getResponseHeaders())
                    .filter(header -> header.getName().equalsIgnoreCase(headerName))
                    .collect(Collectors.toList());

            if (index >= matchedHeaders.size()) {
                // For Set-Cookie, an index past the matched headers is retried against the
                // response's cookie list with the same zero-based index. For example, two
                // Set-Cookie headers with index 3 need at least four cookies.
                if ("Set-Cookie".equalsIgnoreCase(headerName)) {
                    List<String> cookies = response.getCookiesAsList();
                    if (index >= cookies.size()) {
                        throw new RuntimeException(String.format("Invalid index %d for header '%s'", index, headerName));
                    }
                    return cookies.get(index);
                }

                // Any other out-of-range index fails the whole validate call with this exception
                // rather than producing a failed record.
                throw new RuntimeException(String.format("Invalid index %d for header '%s'", index, headerName));
            } else {
                return matchedHeaders.get(index).getValue();
            }
        }
    }

}
