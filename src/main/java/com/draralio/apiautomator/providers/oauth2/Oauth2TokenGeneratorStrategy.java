/*
 * Contract for the per-grant-type token sources that Oauth2TokenGenerator chooses between.
 */
package com.draralio.apiautomator.providers.oauth2;

import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;

public interface Oauth2TokenGeneratorStrategy {
  String generateToken(APIStepOauth2AuthenticationEntity authEntity);
}
