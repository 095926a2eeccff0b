/*
 * Obtains a token through the resource owner password grant by posting the username, the password
 * and an optional scope as a form to the entity's access token URL. As in the client credentials
 * flow, SEND_AS_BODY puts the client id and secret in the form, and any other authentication type
 * sends them as a Basic Authorization header instead. A 200 response returns the raw body, which
 * the caller parses. Other statuses are logged together with their body and, like an IOException,
 * produce an empty string.
 */
package com.draralio.apiautomator.providers.oauth2;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepOauth2ClientAuthType;
import com.draralio.apiautomator.http.Oauth2HttpClient;
import com.draralio.apiautomator.http.response.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PasswordCredentialsTokenGenerator implements Oauth2TokenGeneratorStrategy {

  private static final Logger log = LogManager.getLogger(PasswordCredentialsTokenGenerator.class);

  @Override
  public String generateToken(APIStepOauth2AuthenticationEntity authEntity) {
    log.debug("Generating password credentials token for auth entity: {}", authEntity);

    String accessTokenUrl = authEntity.getAccessTokenUrl();
    String clientId = authEntity.getClientId();
    String clientSecret = authEntity.getClientSecret();
    String username = authEntity.getUsername();
    String password = authEntity.getPassword();
    String scope = authEntity.getScope();
    boolean sendCredentialsInBody = authEntity.getClientAuthenticationType() == APIStepOauth2ClientAuthType.SEND_AS_BODY;

    Map<String, String> formData = buildFormData(scope, clientId, clientSecret, username, password, sendCredentialsInBody);
    Map<String, String> headers = buildHeaders(clientId, clientSecret, sendCredentialsInBody);

    try (Oauth2HttpClient httpClient = new Oauth2HttpClient()) {
      HttpResponse<String> response = httpClient.postForm(accessTokenUrl, headers, formData, new TypeReference<String>() {});

      // Any status other than 200 counts as a failure here, even another 2xx code.
      if (response.getStatusCode() == 200) {
        return response.getResponseEntity();
      }

      log.error("Failed to get the token: {} - {}", response.getStatusCode(), response.getResponseEntity());

    } catch (IOException e) {
      log.error("Error generating OAuth2 token", e);
    }

    return "";
  }

  private Map<String, String> buildFormData(String scope, String clientId, String clientSecret,
                                            String username, String password, boolean sendCredentialsInBody) {
    Map<String, String> formData = new HashMap<>();
    // Username and password are added unconditionally, nulls included, while scope is added only
    // when it contains non-whitespace text.
    formData.put("grant_type", "password");
    formData.put("username", username);
    formData.put("password", password);

    if (scope != null && !scope.isBlank()) {
      formData.put("scope", scope);
    }

    if (sendCredentialsInBody) {
      formData.put("client_id", clientId);
      formData.put("client_secret", clientSecret);
    }

    return formData;
  }

  /**
   * In body mode this returns an empty map, so the request carries no Authorization header from
   * this class.
   */
  private Map<String, String> buildHeaders(String clientId, String clientSecret, boolean sendCredentialsInBody) {
    Map<String, String> headers = new HashMap<>();

    if (!sendCredentialsInBody) {
      String authHeader = createAuthorizationHeader(clientId, clientSecret);
      headers.put("Authorization", authHeader);
    }

    return headers;
  }

  /**
   * Joins the id and secret with a colon before UTF-8 Base64 encoding. For example, id app and
   * secret s3 give app:s3, which encodes to YXBwOnMz and is sent as Basic YXBwOnMz.
   */
  private String createAuthorizationHeader(String clientId, String clientSecret) {
    String credentials = clientId + ":" + clientSecret;
    String base64Credentials = Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    return "Basic " + base64Credentials;
  }
}
