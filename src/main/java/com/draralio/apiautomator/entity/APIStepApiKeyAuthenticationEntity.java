/*
 * Holds one API step's API key authentication settings; the key and the value each carry a type, a
 * function id and a function entity, and Lombok's @Data generates the accessors, equals, hashCode
 * and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepAPIKeyType;
import com.draralio.apiautomator.entity.types.APIStepAPIValueType;
import com.draralio.apiautomator.entity.types.APIStepApiKeysAddToType;
import lombok.Data;

@Data
public class APIStepApiKeyAuthenticationEntity {
  private Long id;
  private int apiStepId;
  private String apiKey;
  private String apiValue;
  private APIStepApiKeysAddToType addTo;
  private APIStepAPIKeyType apiKeyType;
  private Long apiKeyFunctionId;
  private APIStepTestDataFunctionEntity apiKeyTestDataFunction;
  private APIStepAPIValueType apiValueType;
  private Long apiValueFunctionId;
  private APIStepTestDataFunctionEntity apiValueTestDataFunction;
  /**
   * Both encryption flags start as false, so they are null only if a setter passes null.
   */
  private Boolean isEncryptedApiKey = false;
  private Boolean isEncryptedApiValue = false;

}
