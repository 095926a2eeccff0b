/*
 * Six sources for the digest nonce count, random generation included.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepDigestNonceCountType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  RANDOM,
  DATA_GENERATOR
}
