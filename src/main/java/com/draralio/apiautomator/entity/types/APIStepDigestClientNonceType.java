/*
 * Six sources for the digest client nonce, random generation included.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepDigestClientNonceType {
  RAW,
  PARAMETER,
  RUNTIME_VARIABLE,
  ENVIRONMENT_VARIABLE,
  RANDOM,
  DATA_GENERATOR
}
