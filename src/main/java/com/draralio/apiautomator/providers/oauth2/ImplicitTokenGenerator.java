/*
 * Yields the token for the implicit grant from the entity's stored access token. It first tries
 * RefreshTokenGenerator, but only when that token is both expired and refreshable. A refresh
 * result is used only if it is non-null and non-blank; any other outcome returns the stored token
 * as it is.
 */
package com.draralio.apiautomator.providers.oauth2;

import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImplicitTokenGenerator implements Oauth2TokenGeneratorStrategy {

  private static final Logger log = LogManager.getLogger(ImplicitTokenGenerator.class);

  @Override
  public String generateToken(APIStepOauth2AuthenticationEntity authEntity) {
    log.debug("Generating implicit token for auth entity: {}", authEntity);

    if (authEntity.isAccessTokenExpired() && authEntity.canRefreshAccessToken()) {
      log.debug("Access token expired or missing for implicit, refreshing using refresh token");
      RefreshTokenGenerator refreshTokenGenerator = new RefreshTokenGenerator();
      String refreshedToken = refreshTokenGenerator.generateToken(authEntity);
      if (refreshedToken != null && !refreshedToken.isBlank()) {
        return refreshedToken;
      }
    }

    return authEntity.getAccessToken();
  }
}
