/*
 * AWS signing output goes either into a header or into query parameters.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepAwsAddToType {
  HEADER,
  QUERY_PARAM
}
