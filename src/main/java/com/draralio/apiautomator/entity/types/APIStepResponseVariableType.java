/*
 * A response variable is read from the body, a header, status, or cookie.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepResponseVariableType {
  BODY,
  HEADER,
  STATUS,
  COOKIE
}
