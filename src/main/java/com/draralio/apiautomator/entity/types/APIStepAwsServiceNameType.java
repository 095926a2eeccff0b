/*
 * Five sources for the AWS service name, raw or drawn from variables.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepAwsServiceNameType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  DATA_GENERATOR
}
