package com.draralio.apiautomator.dto;

/**
 * Categorises where an API step failed: a validation failure or a failure
 * while storing a runtime variable.
 */
public enum APIStepFailureCategory {
  /**
   * Declaration order sets each constant's ordinal(), so reordering changes ordinal values.
   */
  VALIDATION,
  RUNTIME_VARIABLE_STORE
}
