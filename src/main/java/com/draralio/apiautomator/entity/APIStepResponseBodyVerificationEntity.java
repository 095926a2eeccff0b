/*
 * Holds one response-body check of an API step as a Lombok @Data record, with the key and
 * comparison settings beside String fields for the expected value, actual value and result.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepResponseBodyCompareType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyKeyValueType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyVerificationType;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import lombok.Data;

@Data
public class APIStepResponseBodyVerificationEntity {
    private Long id;
    private Long apiStepId;
    private String keyName;
    private APIStepResponseBodyVerificationType verificationType;
    private String keyNameType;
    private String keyValue;
    private String keyValueFileUrl;
    private APIStepResponseBodyCompareType compareType;
    private Long fileUploadId;
    private Long storedObjectId;
    private APIStepResponseBodyKeyValueType keyValueType;
    private Long functionId;
    /**
     * Keeps both the functionId and the nested testDataFunction object, and nothing here keeps the
     * two in step.
     */
    private APIStepTestDataFunctionEntity testDataFunction;
    private Long phoneNumberId;
    private Long mailBoxId;
    private String dataType;
    private APIStepResponseConditionType conditionType;
    private String result;
    private String expectedValue;
    private String actualValue;
    /**
     * A Boolean wrapper with no default, so it reads null until set, unlike a primitive boolean.
     */
    private Boolean isDisabled;
}
