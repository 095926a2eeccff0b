/*
 * Data holder for one response body check in an API step result, pairing what to check with its
 * outcome. Lombok's @Data generates getters, setters, equals, hashCode and toString.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepResponseBodyCompareType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyKeyValueType;
import com.draralio.apiautomator.entity.types.APIStepResponseBodyVerificationType;
import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import lombok.Data;

@Data
public class APIStepResultResponseBodyVerificationDTO {
    private Long id;
    private Long apiStepId;
    private APIStepResponseBodyVerificationType verificationType;
    private String keyName;
    private String keyNameType;
    private APIStepResponseBodyKeyValueType keyValueType;
    private APIStepResponseBodyCompareType compareType;
    /**
     * These ids are plain Long references rather than loaded objects, and any may be null.
     */
    private Long fileUploadId;
    private Long storedObjectId;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private String dataType;
    private APIStepResponseConditionType conditionType;
    private String keyValue;
    /**
     * Result, expected and actual values are all kept as strings, whatever dataType names.
     */
    private String result;
    private String expectedValue;
    private String actualValue;
    private Boolean isDisabled;
}
