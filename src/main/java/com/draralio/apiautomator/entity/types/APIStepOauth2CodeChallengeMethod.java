/*
 * Two PKCE code challenge methods are offered: SHA256 and plain.
 */
package com.draralio.apiautomator.entity.types;

public enum APIStepOauth2CodeChallengeMethod {
  SHA256,
  PLAIN;
}
