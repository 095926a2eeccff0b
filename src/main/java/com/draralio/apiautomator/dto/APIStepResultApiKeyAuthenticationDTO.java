/*
 * Holds one API step's API key authentication data: the key and value, where they are added, their
 * types, function ids and encryption flags. Lombok's @Data generates its accessors and equality.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepAPIKeyType;
import com.draralio.apiautomator.entity.types.APIStepAPIValueType;
import com.draralio.apiautomator.entity.types.APIStepApiKeysAddToType;
import lombok.Data;

@Data
public class APIStepResultApiKeyAuthenticationDTO {
  private Long id;
  /**
   * Unlike the boxed id fields, apiStepId is a primitive int, so it defaults to 0 and cannot hold
   * null.
   */
  private int apiStepId;
  private String apiKey;
  private String apiValue;
  private APIStepApiKeysAddToType addTo;
  private APIStepAPIKeyType apiKeyType;
  private Long apiKeyFunctionId;
  private APIStepAPIValueType apiValueType;
  private Long apiValueFunctionId;
  private Boolean isEncryptedApiKey;
  private Boolean isEncryptedApiValue;

}
