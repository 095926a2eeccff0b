/*
 * Data holder for one query parameter stored with an API step result; Lombok's @Data generates its
 * getters, setters, equals, hashCode and toString.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepQueryParameterType;
import lombok.Data;

@Data
public class APIStepResultQueryParameterDTO {
    private Long id;
    private Long apiStepId;
    private String description;
    private String parameterName;
    private String parameterValue;
    /**
     * Boolean wrappers, so each flag can be null.
     */
    private Boolean hasPassword;
    private APIStepQueryParameterType parameterType;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private Boolean isDisabled;
}
