/*
 * Holds one request header set up for an API step, as a Lombok @Data bean with generated getters,
 * setters, equality and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepRequestHeaderType;
import lombok.Data;

@Data
public class APIStepHeaderEntity {
    private Long id;
    private Long apiStepId;
    private String description;
    private String headerName;
    private String headerValue;
    private APIStepRequestHeaderType headerType;
    private Long functionId;

    /**
     * Carries the referenced function as an object, next to its key in functionId.
     */
    private APIStepTestDataFunctionEntity testDataFunction;
    private Long phoneNumberId;
    private Long mailBoxId;
    private Boolean isDisabled;
    private Boolean hasPassword;
}
