/*
 * Turns an OAuth2 authentication entity into a bare access token string. The grant type selects
 * one strategy, which returns either a stored token or a raw token endpoint response.
 * extractAccessToken then reduces that response to the access_token value when it is JSON that
 * holds one.
 */
package com.draralio.apiautomator.providers.oauth2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIStepOauth2GrantType;
import com.draralio.apiautomator.service.ObjectMapperService;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Oauth2TokenGenerator {
  private static final Logger log = LogManager.getLogger(Oauth2TokenGenerator.class);
  private final ObjectMapperService objectMapperService = new ObjectMapperService();

  public String generateOauth2Token(APIStepOauth2AuthenticationEntity authEntity) {
    APIStepOauth2GrantType grantType = authEntity.getGrantType();

    // The switch has one case per grant type and no default; a null grant type throws
    // NullPointerException here, before any strategy runs.
    Oauth2TokenGeneratorStrategy tokenStrategy = switch (grantType) {
      case AUTHORIZATION_CODE -> new AuthorizationCodeTokenGenerator();
      case AUTHORIZATION_CODE_PKCE -> new AuthorizationCodePKCETokenGenerator();
      case IMPLICIT -> new ImplicitTokenGenerator();
      case CLIENT_CREDENTIAL -> new ClientCredentialsTokenGenerator();
      case PASSWORD_CREDENTIAL -> new PasswordCredentialsTokenGenerator();
    };

    String tokenResponse = tokenStrategy.generateToken(authEntity);
    return extractAccessToken(tokenResponse);
  }

  // Falls back to the raw response when it is not JSON carrying an access_token
  private String extractAccessToken(String tokenResponse) {
    if (tokenResponse == null || tokenResponse.isBlank()) {
      return "";
    }
    
    try {
      // A body such as {"access_token":"t1","expires_in":3600} yields t1. For
      // {"access_token":null}, toString throws, and the catch then returns the whole raw text.
      Map<String, Object> tokenMap = objectMapperService.parseJson(tokenResponse, new  TypeReference<Map<String, Object>>(){});
      if (tokenMap != null && tokenMap.containsKey("access_token")) {
        return tokenMap.get("access_token").toString();
      } else {
        return tokenResponse;
      }
    } catch (Exception e) {
      return tokenResponse;
    }
  }
}
