/*
 * Overrides the parent's three OAuth 2 hooks (access token URL, client id and client secret) so
 * each value is resolved by MockValueProcessor under the OAUTH_2 category. Every hook passes the
 * inherited apiStepEntity field, the raw value and its type enum, and returns the processor's
 * result unchanged.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepOauth2AuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepOauth2AccessTokenUrlType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientIdType;
import com.draralio.apiautomator.entity.types.APIStepOauth2ClientSecretType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestOAuth2Authenticator;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestOAuth2Authenticator extends APIStepRequestOAuth2Authenticator {

    /**
     * Forwards both arguments to the parent constructor.
     */
    public MockAPIStepRequestOAuth2Authenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The access token URL is resolved from the inherited step entity, the URL and its type. The
     * DynamicTestDataService argument does not take part in the call.
     */
    @Override
    public String getProcessedAccessTokenUrl(APIStepOauth2AuthenticationEntity authEntity, String accessTokenUrl, APIStepOauth2AccessTokenUrlType accessTokenUrlType, DynamicTestDataService testDataService) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, accessTokenUrl, accessTokenUrlType, APIMockDataVariableType.OAUTH_2);
    }

    /**
     * The client id is resolved the same way, with its client id type.
     */
    @Override
    public String getProcessedClientId(APIStepOauth2AuthenticationEntity authEntity, String clientId, APIStepOauth2ClientIdType clientIdType, DynamicTestDataService testDataService) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, clientId, clientIdType, APIMockDataVariableType.OAUTH_2);
    }

    /**
     * The client secret follows the same path and returns the processor's string as is.
     */
    @Override
    public String getProcessedClientSecret(APIStepOauth2AuthenticationEntity authEntity, String clientSecret, APIStepOauth2ClientSecretType clientSecretType, DynamicTestDataService testDataService) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, clientSecret, clientSecretType, APIMockDataVariableType.OAUTH_2);
    }

}
