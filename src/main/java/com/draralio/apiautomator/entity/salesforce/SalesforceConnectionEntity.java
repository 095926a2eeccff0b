/*
 * Holds one Salesforce connection's settings, credentials and tokens as plain Lombok-generated
 * getters, setters and toString.
 */
package com.draralio.apiautomator.entity.salesforce;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class SalesforceConnectionEntity {

  private Long id;
  private String name;
  private Boolean isSandbox;
  private String username;
  private String authEndpoint;
  private String password;
  private String clientId;
  private String clientSecret;
  private Long applicationVersionId;
  private String securityToken;
  /**
   * Either USERNAME_PASSWORD or OAUTH; it stays null until set because no default is given.
   */
  private SalesforceLoginMethod loginMethod;
  private String callbackUrl;
  private String accessToken;
  private String refreshToken;
  private String authCode;
}
