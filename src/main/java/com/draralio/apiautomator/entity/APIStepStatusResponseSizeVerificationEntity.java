/*
 * Mutable data holder for one check of an API step whose key comes from a fixed enum set; Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepResponseConditionType;
import com.draralio.apiautomator.entity.types.APIStepStatusResponseSizeKeyName;
import com.draralio.apiautomator.entity.types.APIStepStatusResponseSizeKeyValueType;
import lombok.Data;

@Data
public class APIStepStatusResponseSizeVerificationEntity {

    private Long id;
    private Long apiStepId;
    private APIStepStatusResponseSizeKeyName keyName;
    private APIStepStatusResponseSizeKeyValueType keyValueType;
    private String keyValue;
    private Long functionId;
    private APIStepTestDataFunctionEntity testDataFunction;
    private Long phoneNumberId;
    private Long mailBoxId;
    private APIStepResponseConditionType conditionType;
    private String result;
    private String expectedValue;
    private String actualValue;
    /**
     * isDisabled is a boxed Boolean, so an unset entity holds null rather than false.
     */
    private Boolean isDisabled;

}
