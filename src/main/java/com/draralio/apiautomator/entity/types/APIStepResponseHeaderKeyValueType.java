/*
 * Eight sources for an expected response header value, random included.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepResponseHeaderKeyValueType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  RANDOM,
  DATA_GENERATOR,
  PHONE_NUMBER,
  MAIL_BOX
}
