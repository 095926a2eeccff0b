/*
 * Holds a bearer token for an API step with its type and function id; Lombok generates the
 * accessors.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepBearerTokenType;
import lombok.Data;

@Data
public class APIStepResultBearerAuthenticationDTO {

  private Long id;
  private int apiStepId;
  private String bearerToken;
  private APIStepBearerTokenType bearerTokenType;
  private Long bearerTokenFunctionId;
  /**
   * Starts as false, so an unset flag reads false rather than null.
   */
  private Boolean isEncryptedToken = false;
}
