/*
 * Three response metrics can be keyed: status, time, and size.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepStatusResponseSizeKeyName {
  RESPONSE_STATUS,
  RESPONSE_TIME,
  RESPONSE_SIZE
}
