/*
 * Six sources for the digest nonce, random generation included.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepDigestNonceType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  RANDOM,
  DATA_GENERATOR
}
