/*
 * Prepares the OAuth2 settings of an API step and turns them into a request header. Each OAuth2
 * field that has a type set (callback, authorization, access token and refresh token URLs, client
 * id and secret, scope, state, code verifier, username, password, access and refresh tokens) goes
 * through DynamicTestDataService with its type name and test data function. The result and an
 * encrypted flag are written back onto the same entity. getAuthenticationHeaders later reads that
 * entity, asks Oauth2TokenGenerator for a token and wraps a non-empty token as a Bearer
 * Authorization header.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIStepOauth2AccessTokenUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientIdType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientSecretType;
import com.draralio.apiautomator.providers.oauth2.Oauth2TokenGenerator;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.Collections;
import java.util.List;

/**
 * Works on the apiStepEntity and executionSettings held by the base class. The OAuth2 entity is
 * fetched from the step on each use rather than cached here, so both overridden methods act on
 * whatever object the step currently holds.
 */
public class APIStepRequestOAuth2Authenticator extends APIStepRequestAuthenticator {
    /**
     * Scheme word placed before the token, joined to it by a single space character.
     */
    private static final String BEARER = "Bearer";

    public APIStepRequestOAuth2Authenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        // The entity is fetched once and handed to every processor in turn. It may be null, and
        // each processor checks for that itself, so a step without OAuth2 details passes through
        // unchanged.
        APIStepOauth2AuthenticationEntity oauth2AuthenticationDetails = this.apiStepEntity.getOauth2AuthenticationDetails();
        // Within this class each call reads and writes only its own value and encrypted flag.
        // Values are replaced in place, so running this method twice would send already processed
        // values through the service a second time.
        this.processCallbackUrl(oauth2AuthenticationDetails);
        this.processAuthorizationUrl(oauth2AuthenticationDetails);
        this.processAccessTokenUrl(oauth2AuthenticationDetails);
        this.processClientId(oauth2AuthenticationDetails);
        this.processClientSecret(oauth2AuthenticationDetails);
        this.processScope(oauth2AuthenticationDetails);
        this.processState(oauth2AuthenticationDetails);
        this.processCodeVerifier(oauth2AuthenticationDetails);
        this.processUsername(oauth2AuthenticationDetails);
        this.processPassword(oauth2AuthenticationDetails);
        this.processAccessToken(oauth2AuthenticationDetails);
        this.processRefreshToken(oauth2AuthenticationDetails);
        this.processRefreshTokenUrl(oauth2AuthenticationDetails);
    }

    /**
     * Resolves the callback URL when a type is set. A new service instance processes the stored
     * URL by type and test data function, and the processed text replaces the URL. The flag is
     * read from that same instance right after, so it describes this value only. With a null type,
     * the URL and its flag are left as they were.
     */
    private void processCallbackUrl(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getCallbackUrlType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            // Passes the type's toString() text, where the other fields pass name().
            String processedUrl = testDataService.processValueBasedOnTestDataType(authEntity.getCallbackUrlType().toString(), authEntity.getCallbackUrl(), authEntity.getCallbackUrlTestDataFunction());
            authEntity.setCallbackUrl(processedUrl);
            authEntity.setIsEncryptedCallbackUrl(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Same steps as the callback URL, applied to the authorization URL and its flag.
     */
    private void processAuthorizationUrl(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getAuthorizationUrlType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedUrl = testDataService.processValueBasedOnTestDataType(authEntity.getAuthorizationUrlType().name(), authEntity.getAuthorizationUrl(), authEntity.getAuthorizationUrlTestDataFunction());
            authEntity.setAuthorizationUrl(processedUrl);
            authEntity.setIsEncryptedAuthorizationUrl(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Follows the same pattern, but obtains the processed text through the public
     * getProcessedAccessTokenUrl.
     */
    private void processAccessTokenUrl(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity !=null && authEntity.getAccessTokenUrlType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedUrl = getProcessedAccessTokenUrl(authEntity, authEntity.getAccessTokenUrl(), authEntity.getAccessTokenUrlType(), testDataService);
            authEntity.setAccessTokenUrl(processedUrl);
            authEntity.setIsEncryptedAccessTokenUrl(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Returns the processed access token URL using the type, URL and test data function read from
     * authEntity. The entity's access token URL type must be non-null because name() is called on
     * it, which processAccessTokenUrl checks before calling.
     */
    public String getProcessedAccessTokenUrl(APIStepOauth2AuthenticationEntity authEntity, String accessTokenUrl, APIStepOauth2AccessTokenUrlType accessTokenUrlType, DynamicTestDataService testDataService) {
        return testDataService.processValueBasedOnTestDataType(authEntity.getAccessTokenUrlType().name(), authEntity.getAccessTokenUrl(), authEntity.getAccessTokenUrlTestDataFunction());
    }

    /**
     * Client id follows the access token URL pattern, delegating to getProcessedClientId for the
     * processed text.
     */
    private void processClientId(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getClientIdType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedClientId = getProcessedClientId(authEntity, authEntity.getClientId(), authEntity.getClientIdType(), testDataService);
            authEntity.setClientId(processedClientId);
            authEntity.setIsEncryptedClientId(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Same as getProcessedAccessTokenUrl, for the client id: the entity's client id type must be
     * non-null, and the value and test data function also come from authEntity.
     */
    public String getProcessedClientId(APIStepOauth2AuthenticationEntity authEntity, String clientId, APIStepOauth2ClientIdType clientIdType, DynamicTestDataService testDataService) {
        return testDataService.processValueBasedOnTestDataType(authEntity.getClientIdType().name(), authEntity.getClientId(), authEntity.getClientIdTestDataFunction());
    }

    /**
     * Client secret is processed like the client id, and the flag records what the service reports
     * as encrypted for the processed secret.
     */
    private void processClientSecret(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getClientSecretType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedSecret = getProcessedClientSecret(authEntity, authEntity.getClientSecret(), authEntity.getClientSecretType(), testDataService);
            authEntity.setClientSecret(processedSecret);
            authEntity.setIsEncryptedClientSecret(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Same contract as getProcessedClientId: the entity's client secret type must be non-null, and
     * the secret and its test data function are read from authEntity.
     */
    public String getProcessedClientSecret(APIStepOauth2AuthenticationEntity authEntity, String clientSecret, APIStepOauth2ClientSecretType clientSecretType, DynamicTestDataService testDataService) {
        return testDataService.processValueBasedOnTestDataType(authEntity.getClientSecretType().name(), authEntity.getClientSecret(), authEntity.getClientSecretTestDataFunction());
    }

    /**
     * Scope, state, code verifier, username, password and both tokens below each follow the
     * callback URL pattern with their own type, value, test data function and encrypted flag.
     */
    private void processScope(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getScopeType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedScope = testDataService.processValueBasedOnTestDataType(authEntity.getScopeType().name(), authEntity.getScope(), authEntity.getScopeTestDataFunction());
            authEntity.setScope(processedScope);
            authEntity.setIsEncryptedScope(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processState(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getStateType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedState = testDataService.processValueBasedOnTestDataType(authEntity.getStateType().name(), authEntity.getState(), authEntity.getStateTestDataFunction());
            authEntity.setState(processedState);
            authEntity.setIsEncryptedState(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processCodeVerifier(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getCodeVerifierType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedCodeVerifier = testDataService.processValueBasedOnTestDataType(authEntity.getCodeVerifierType().name(), authEntity.getCodeVerifier(), authEntity.getCodeVerifierTestDataFunction());
            authEntity.setCodeVerifier(processedCodeVerifier);
            authEntity.setIsEncryptedCodeVerifier(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processUsername(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getUsernameType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedUsername = testDataService.processValueBasedOnTestDataType(authEntity.getUsernameType().name(), authEntity.getUsername(), authEntity.getUsernameTestDataFunction());
            authEntity.setUsername(processedUsername);
            authEntity.setIsEncryptedUsername(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processPassword(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getPasswordType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedPassword = testDataService.processValueBasedOnTestDataType(authEntity.getPasswordType().name(), authEntity.getPassword(), authEntity.getPasswordTestDataFunction());
            authEntity.setPassword(processedPassword);
            authEntity.setIsEncryptedPassword(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processAccessToken(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getAccessTokenType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedAccessToken = testDataService.processValueBasedOnTestDataType(authEntity.getAccessTokenType().name(), authEntity.getAccessToken(), authEntity.getAccessTokenTestDataFunction());
            authEntity.setAccessToken(processedAccessToken);
            authEntity.setIsEncryptedAccessToken(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    private void processRefreshToken(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getRefreshTokenType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedRefreshToken = testDataService.processValueBasedOnTestDataType(authEntity.getRefreshTokenType().name(), authEntity.getRefreshToken(), authEntity.getRefreshTokenTestDataFunction());
            authEntity.setRefreshToken(processedRefreshToken);
            authEntity.setIsEncryptedRefreshToken(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Last field processed; like the others it is skipped when the entity or its refresh token URL
     * type is null.
     */
    private void processRefreshTokenUrl(APIStepOauth2AuthenticationEntity authEntity) {
        if (authEntity != null && authEntity.getRefreshTokenUrlType() != null) {
            DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
            String processedRefreshTokenUrl = testDataService.processValueBasedOnTestDataType(authEntity.getRefreshTokenUrlType().name(), authEntity.getRefreshTokenUrl(), authEntity.getRefreshTokenUrlTestDataFunction());
            authEntity.setRefreshTokenUrl(processedRefreshTokenUrl);
            authEntity.setIsEncryptedRefreshTokenUrl(testDataService.getIsDataEncrypted());
        } else {
            return;
        }
    }

    /**
     * Builds the header list from the entity's current values, which hold processed text only if
     * processAuthenticationDetails ran earlier on the same entity object.
     */
    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        APIStepOauth2AuthenticationEntity authEntity = this.apiStepEntity.getOauth2AuthenticationDetails();
        // A step without OAuth2 details yields an immutable empty list and makes no token request.
        if (authEntity == null) {
            return Collections.emptyList();
        }
        // A new generator is created per call, so nothing here keeps a token between calls.
        String token = new Oauth2TokenGenerator().generateOauth2Token(authEntity);

        // Null and empty tokens both give an empty list. A token such as abc gives one immutable
        // header, Authorization: Bearer abc.
        if (token != null && !token.isEmpty()) {
            return List.of(new APIStepRequestHeader("Authorization", BEARER + ' ' + token));
        } else {
            return Collections.emptyList();
        }
    }
}
