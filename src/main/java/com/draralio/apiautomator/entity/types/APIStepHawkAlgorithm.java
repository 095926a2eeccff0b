/*
 * Two Hawk algorithms are offered here: SHA-256 and SHA-1.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepHawkAlgorithm {
  SHA_256,
  SHA1
}
