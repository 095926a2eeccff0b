/*
 * Two kinds of API data are named here: a step and a step result.
 */
package com.draralio.apiautomator.entity.types;

public enum APIDataType {
  STEP,
  STEP_RESULT
}
