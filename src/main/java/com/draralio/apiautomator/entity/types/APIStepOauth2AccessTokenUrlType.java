/*
 * Five sources for the OAuth 2 access token URL.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepOauth2AccessTokenUrlType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  DATA_GENERATOR
}
