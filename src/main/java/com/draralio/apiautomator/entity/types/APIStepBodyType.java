/*
 * Seven body kinds a step request can carry, including none.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepBodyType {
  NONE,
  FORM_DATA,
  X_WWW_FORM_URL_ENCODED,
  BINARY,
  RAW,
  GRAPHQL,
  SALESFORCE_API_BODY
}
