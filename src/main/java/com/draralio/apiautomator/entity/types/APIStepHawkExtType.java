/*
 * Five sources for the Hawk ext value, raw value included.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepHawkExtType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  DATA_GENERATOR;
}
