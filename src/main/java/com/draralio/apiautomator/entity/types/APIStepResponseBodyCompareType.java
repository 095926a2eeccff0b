/*
 * An expected response body comes from a file, stored object, or raw text.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepResponseBodyCompareType {
  FILE,
  STORED_OBJECT,
  RAW
}
