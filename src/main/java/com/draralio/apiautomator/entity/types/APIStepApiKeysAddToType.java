/*
 * An API key can be placed in a header or a query parameter.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepApiKeysAddToType {
  HEADER,
  QUERY_PARAM
}
