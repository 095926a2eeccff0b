/*
 * Lombok @Data record for one key/value entry of an API step's URL-encoded form body, tied to its
 * step by apiStepId and optionally to a test-data function by id and embedded entity.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import lombok.Data;

@Data
public class APIStepURLEncodedFormDataBodyEntity {
  private Long id;
  private Long apiStepId;
  private String description;
  private String keyName;
  private String keyValue;
  private APIStepFormKeyType keyType;
  private Boolean hasPassword = false;
  private Long functionId;
  private APIStepTestDataFunctionEntity testDataFunction;
  private Long phoneNumberId;
  private Long mailBoxId;
  private Boolean isDisabled;
}
