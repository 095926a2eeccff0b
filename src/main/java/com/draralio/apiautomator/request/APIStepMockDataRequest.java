/*
 * Lombok data holder for one variable's name, value, data type and variable type.
 */
package com.draralio.apiautomator.request;

import lombok.Data;

@Data
public class APIStepMockDataRequest {
  private String variableName;
  private String variableValue;
  private String dataType;
  private String variableType;
}
