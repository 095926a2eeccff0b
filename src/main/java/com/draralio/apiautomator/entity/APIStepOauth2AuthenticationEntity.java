/*
 * Holds the OAuth2 settings of one API step as a Lombok data class, with no logic beyond two token
 * checks at the end. Most OAuth2 parameters come as a group of five fields: a literal string, a
 * type enum, a function id, a list of data generator arguments and a test data function entity.
 * Each group is paired with an isEncrypted flag further down. Nothing in this class enforces which
 * fields of a group are filled for a given type, so any consistency between them must be kept by
 * the code that reads and writes this object.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepOauth2AccessTokenType;
import com.draralio.apiautomator.entity.types.APIStepOauth2AccessTokenUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2AuthorizationUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2CallbackUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientIdType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientSecretType;
import com.draralio.apiautomator.entity.types.APIStepOauth2CodeChallengeMethod;
import com.draralio.apiautomator.entity.types.APIStepOauth2CodeVerifierType;
import com.draralio.apiautomator.entity.types.APIStepOauth2GrantType;
import com.draralio.apiautomator.entity.types.APIStepOauth2RefreshTokenType;
import com.draralio.apiautomator.entity.types.APIStepOauth2RefreshTokenUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ScopeType;
import com.draralio.apiautomator.entity.types.APIStepOauth2StateType;
import com.draralio.apiautomator.entity.types.APIStepOauth2UsernameType;
import lombok.Data;

import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field below, so
 * adding a field changes equality and the printed form of this object.
 */
@Data
public class APIStepOauth2AuthenticationEntity {
    private Long id;

    /**
     * Links this configuration to its API step by id; it is a plain Long, so nothing here checks
     * that the step exists.
     */
    private Long apiStepId;

    /**
     * Recorded as an enum only; neither method in this class reads it, so the two checks below
     * behave the same for every grant type.
     */
    private APIStepOauth2GrantType grantType;

    /**
     * Parameter groups start here; the encryption flag for each group sits in the block of
     * Booleans after the last group, not next to it.
     */
    private String callbackUrl;
    private APIStepOauth2CallbackUrlType callbackUrlType;
    private Long callbackUrlFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> callbackUrlDataGeneratorArguments;
    private APIStepTestDataFunctionEntity callbackUrlTestDataFunction;

    private String authorizationUrl;
    private APIStepOauth2AuthorizationUrlType authorizationUrlType;
    private Long authorizationUrlFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> authorizationUrlDataGeneratorArguments;
    private APIStepTestDataFunctionEntity authorizationUrlTestDataFunction;

    private String accessTokenUrl;
    private APIStepOauth2AccessTokenUrlType accessTokenUrlType;
    private Long accessTokenUrlFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> accessTokenUrlDataGeneratorArguments;
    private APIStepTestDataFunctionEntity accessTokenUrlTestDataFunction;

    private String clientId;
    private APIStepOauth2ClientIdType clientIdType;
    private Long clientIdFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> clientIdDataGeneratorArguments;
    private APIStepTestDataFunctionEntity clientIdTestDataFunction;

    private String clientSecret;
    private APIStepOauth2ClientSecretType clientSecretType;
    private Long clientSecretFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> clientSecretDataGeneratorArguments;
    private APIStepTestDataFunctionEntity clientSecretTestDataFunction;

    private String scope;
    private APIStepOauth2ScopeType scopeType;
    private Long scopeFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> scopeDataGeneratorArguments;
    private APIStepTestDataFunctionEntity scopeTestDataFunction;

    private String state;
    private APIStepOauth2StateType stateType;
    private Long stateFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> stateDataGeneratorArguments;
    private APIStepTestDataFunctionEntity stateTestDataFunction;

    /**
     * These two settings are enums only, with no literal, function or generator fields and no
     * encryption flag.
     */
    private APIStepOauth2ClientAuthType clientAuthenticationType;
    private APIStepOauth2CodeChallengeMethod codeChallengeMethod;

    private String codeVerifier;
    private APIStepOauth2CodeVerifierType codeVerifierType;
    private Long codeVerifierFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> codeVerifierDataGeneratorArguments;
    private APIStepTestDataFunctionEntity codeVerifierTestDataFunction;

    private String username;
    private APIStepOauth2UsernameType usernameType;
    private Long usernameFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> usernameDataGeneratorArguments;
    private APIStepTestDataFunctionEntity usernameTestDataFunction;

    private String password;
    /**
     * The password type reuses the username enum, so its values are whatever
     * APIStepOauth2UsernameType defines.
     */
    private APIStepOauth2UsernameType passwordType;
    private Long passwordFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> passwordDataGeneratorArguments;
    private APIStepTestDataFunctionEntity passwordTestDataFunction;

    private String accessToken;
    private APIStepOauth2AccessTokenType accessTokenType;
    private Long accessTokenFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> accessTokenDataGeneratorArguments;
    private APIStepTestDataFunctionEntity accessTokenTestDataFunction;
    /**
     * Read by isAccessTokenExpired against System.currentTimeMillis, so it must hold an absolute
     * epoch time in milliseconds, not a lifetime in seconds.
     */
    private Long accessTokenExpiryTime;


    private String refreshToken;
    private APIStepOauth2RefreshTokenType refreshTokenType;
    private Long refreshTokenFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> refreshTokenDataGeneratorArguments;
    private APIStepTestDataFunctionEntity refreshTokenTestDataFunction;

    private String refreshTokenUrl;
    private APIStepOauth2RefreshTokenUrlType refreshTokenUrlType;
    private Long refreshTokenUrlFunctionId;
    private List<APIStepDataGeneratorArgumentsEntity> refreshTokenUrlDataGeneratorArguments;
    private APIStepTestDataFunctionEntity refreshTokenUrlTestDataFunction;


    /**
     * These are boxed Booleans, so Lombok names their accessors getIsEncryptedCallbackUrl and
     * setIsEncryptedCallbackUrl rather than isEncryptedCallbackUrl; a setter can still store null
     * over the false default.
     */
    private Boolean isEncryptedCallbackUrl = false;
    private Boolean isEncryptedAuthorizationUrl = false;
    private Boolean isEncryptedAccessTokenUrl = false;
    private Boolean isEncryptedClientId = false;
    private Boolean isEncryptedClientSecret = false;
    private Boolean isEncryptedScope = false;
    private Boolean isEncryptedState = false;
    private Boolean isEncryptedCodeVerifier = false;
    private Boolean isEncryptedUsername = false;
    private Boolean isEncryptedPassword = false;
    private Boolean isEncryptedAccessToken = false;
    private Boolean isEncryptedRefreshToken = false;
    private Boolean isEncryptedRefreshTokenUrl = false;

    /**
     * Only null is checked, so an empty refresh token or URL string still counts as refreshable,
     * and the refresh token type and function fields play no part in the result.
     */
    public boolean canRefreshAccessToken() {
        return this.refreshToken != null && this.refreshTokenUrl != null;
    }

    /**
     * A missing expiry time counts as expired, so a token with no recorded expiry is always
     * treated as needing renewal.
     */
    public boolean isAccessTokenExpired() {
        if (this.accessTokenExpiryTime == null) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        // The comparison is inclusive: with an expiry of 1000 and a current time of 1000, the
        // result is true, so the token is already expired at its exact expiry moment.
        return currentTime >= this.accessTokenExpiryTime;
    }
}
