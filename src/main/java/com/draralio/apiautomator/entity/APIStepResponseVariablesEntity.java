/*
 * Mutable data holder for one variable taken from an API step response, with Lombok @Data
 * supplying accessors, equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import lombok.Data;

@Data
public class APIStepResponseVariablesEntity {

    private Long id;
    private Long apiStepId;
    private APIStepResponseVariableType variableType;
    private String variableName;
    private String variableToken;
    private String variableValue;
    private Boolean isDisabled;
}
