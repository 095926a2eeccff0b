/*
 * Response body checks target either a path or the whole body.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepResponseBodyVerificationType {
  PATH,
  BODY
}
