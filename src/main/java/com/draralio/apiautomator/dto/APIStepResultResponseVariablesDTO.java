/*
 * Holds one variable of an API step result, pairing its type, name and token with its value and a
 * disabled flag, with Lombok-generated accessors.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepResponseVariableType;
import lombok.Data;

@Data
public class APIStepResultResponseVariablesDTO {
   private Long id;

   private Long apiStepId;

   private APIStepResponseVariableType variableType;

   private String variableName;

   private String variableToken;

   private String variableValue;

   private Boolean isDisabled;
}
