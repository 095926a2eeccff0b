/*
 * Mutable data holder for one response-header check of an API step; Lombok's @Data generates
 * getters, setters, equals, hashCode and toString from the fields.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.entity.types.APIStepResponseHeaderKeyValueType;
import lombok.Data;

@Data
public class APIStepResponseHeaderVerificationEntity {

    private Long id;
    private Long apiStepId;
    private String keyName;
    private String keyNameType;
    private APIStepResponseHeaderKeyValueType keyValueType;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private APIStepResponseConditionType conditionType;
    private APIStepTestDataFunctionEntity testDataFunction;
    private String keyValue;
    /**
     * Outcome strings have no default and stay null until a caller sets them.
     */
    private String result;
    private String expectedValue;
    private String actualValue;
    private Boolean isDisabled;
}
