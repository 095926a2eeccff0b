/*
 * Builds and sends an OAuth 2.0 refresh-token grant and returns the token endpoint's reply.
 * generateToken reads the URL, client credentials, refresh token and scope from the entity.
 * buildFormData and buildHeaders then place the client credentials either in the form body or in a
 * Basic Authorization header, according to the client authentication type, and never in both. The
 * form is posted through a new Oauth2HttpClient that is closed after the call, and every caught
 * failure becomes an empty string.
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

/**
 * OAuth 2.0 token generation using a refresh token.
 */
public class RefreshTokenGenerator implements Oauth2TokenGeneratorStrategy {

    private static final Logger log = LogManager.getLogger(RefreshTokenGenerator.class);

    @Override
    public String generateToken(APIStepOauth2AuthenticationEntity authEntity) {
        log.debug("Generating token using refresh token for auth entity: {}", authEntity);

        // Extract necessary data from the authEntity
        String refreshTokenUrl = authEntity.getRefreshTokenUrl();
        String clientId = authEntity.getClientId();
        String clientSecret = authEntity.getClientSecret();
        String refreshToken = authEntity.getRefreshToken();
        String scope = authEntity.getScope();
        // Any client authentication type other than SEND_AS_BODY, including null, sends the
        // credentials as a Basic header instead.
        boolean sendCredentialsInBody = authEntity.getClientAuthenticationType() == APIStepOauth2ClientAuthType.SEND_AS_BODY;

        // Construct the form data
        Map<String, String> formData = buildFormData(scope, clientId, clientSecret, refreshToken, sendCredentialsInBody);

        // Prepare headers, depending on the client authentication type
        Map<String, String> headers = buildHeaders(clientId, clientSecret, sendCredentialsInBody);

        // Try-with-resources closes the client on every path, including the early return on
        // success.
        try (Oauth2HttpClient httpClient = new Oauth2HttpClient()) {
            HttpResponse<String> response = httpClient.postForm(refreshTokenUrl, headers, formData, new TypeReference<String>() {
            });
            // Only exactly 200 counts as success. Any other status, such as 201 or 401, is logged
            // and falls through to the empty result.
            if (response.getStatusCode() == 200) {
                // The response body is returned whole as a String; no field is extracted from it
                // here.
                return response.getResponseEntity();
            } else {
                log.error("Failed to refresh token: {} - {}", response.getStatusCode(), response.getResponseEntity());
            }
        } catch (IOException e) {
            log.error("Error refreshing OAuth2 token", e);
        }
        // Reached on a non-200 status or an IOException, so callers must treat an empty string as
        // failure. Other exceptions are not caught and propagate.
        return "";
    }

    private Map<String, String> buildFormData(String scope, String clientId, String clientSecret, String refreshToken, boolean sendCredentialsInBody) {
        Map<String, String> formData = new HashMap<>();

        // Basic form data that is always included
        formData.put("grant_type", "refresh_token");
        formData.put("refresh_token", refreshToken);

        // Optional scope
        if (scope != null && !scope.isBlank()) {
            formData.put("scope", scope);
        }

        // If client credentials are to be sent in the request body
        if (sendCredentialsInBody) {
            formData.put("client_id", clientId);
            formData.put("client_secret", clientSecret);
        }

        return formData;
    }

    private Map<String, String> buildHeaders(String clientId, String clientSecret, boolean sendCredentialsInBody) {
        Map<String, String> headers = new HashMap<>();
        if (!sendCredentialsInBody) {
            // If client credentials are to be sent in the Authorization header
            String authHeader = createAuthorizationHeader(clientId, clientSecret);
            headers.put("Authorization", authHeader);
        }

        return headers;
    }

    private String createAuthorizationHeader(String clientId, String clientSecret) {
        String credentials = clientId + ":" + clientSecret;
        // Example: id "app" and secret "s3" give "app:s3", which is encoded from UTF-8 as "Basic
        // YXBwOnMz". A null id or secret is concatenated as the text "null".
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }
}
