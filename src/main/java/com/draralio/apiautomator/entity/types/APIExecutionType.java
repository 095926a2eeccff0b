/*
 * Two run modes are distinguished: a mock test and an execution.
 */
package com.draralio.apiautomator.entity.types;

public enum APIExecutionType {
  MOCK_TEST,
  EXECUTION
}
