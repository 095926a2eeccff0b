/*
 * Sixteen conditions for response checks, from equality and regex to strict, lenient,
 * non-extensible and schema matching.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepResponseConditionType {
  EQUALS,
  NOT_EQUALS,
  LESS_THAN,
  GREATER_THAN,
  CONTAINS,
  NOT_CONTAINS,
  IS_NULL,
  IS_NOT_NULL,
  STARTS_WITH,
  ENDS_WITH,
  REGEX,
  STRICT,
  STRICT_ORDER,
  LENIENT,
  NON_EXTENSIBLE,
  SCHEMA;
}
