/*
 * Holds one query parameter of an API step as a plain mutable record, with Lombok's @Data
 * generating the getters, setters, equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepQueryParameterType;
import lombok.Data;

@Data
public class APIStepQueryParameterEntity {
  private Long id;
  private Long apiStepId;
  private String description;
  private String parameterName;
  private String parameterValue;
  /**
   * Starts as false, while isDisabled has no default and stays null until it is set.
   */
  private Boolean hasPassword = false;
  private APIStepQueryParameterType parameterType;
  private Long functionId;
  private APIStepTestDataFunctionEntity testDataFunction;
  private Long phoneNumberId;
  private Long mailBoxId;
  private Boolean isDisabled;
}
