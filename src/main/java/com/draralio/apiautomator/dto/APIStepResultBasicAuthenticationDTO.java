/*
 * Carries the basic-auth username and password for an API step, each with its own type, function
 * id and encryption flag; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import lombok.Data;

@Data
public class APIStepResultBasicAuthenticationDTO {

  private Long id;
  private int apiStepId;
  private String username;
  private APIStepUserNameType usernameType;
  private Long usernameFunctionId;
  private String password;
  private APIStepPasswordType passwordType;
  private Long passwordFunctionId;
  private Boolean isUserNameEncrypted;
  private Boolean isPasswordEncrypted;
}
