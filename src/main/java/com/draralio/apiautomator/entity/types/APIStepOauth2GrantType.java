/*
 * Five OAuth 2 grant flows, including authorization code with PKCE.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepOauth2GrantType {
  AUTHORIZATION_CODE,
  AUTHORIZATION_CODE_PKCE,
  IMPLICIT,
  PASSWORD_CREDENTIAL,
  CLIENT_CREDENTIAL;
}
