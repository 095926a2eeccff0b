/*
 * Turns a configured bearer token into an Authorization header for an API step. When a token type
 * is set, processAuthenticationDetails replaces the token in the step's bearer-authentication
 * entity with the value produced by DynamicTestDataService and records whether that value is
 * encrypted. getAuthenticationHeaders then reads the token from the same entity, so processing
 * must come first for the header to carry the resolved token.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepBearerAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepBearerTokenType;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

public class APIStepRequestBearerTokenAuthenticator extends APIStepRequestAuthenticator {
    private static final String BEARER = "Bearer";
    private static final String ENTITY_TYPE = "APIStepBasicAuthentication";

    public APIStepRequestBearerTokenAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        APIStepBearerAuthenticationEntity bearerAuthenticationDetails = apiStepEntity.getBearerAuthenticationDetails();
        processBearerToken(bearerAuthenticationDetails);
    }

    private void processBearerToken(APIStepBearerAuthenticationEntity bearerAuthenticationDetails) {
        String bearerToken = bearerAuthenticationDetails.getBearerToken();
        APIStepBearerTokenType bearerTokenType = bearerAuthenticationDetails.getBearerTokenType();
        // Without a token type, the configured token is used verbatim.
        if (bearerTokenType == null) {
            return;
        }
        bearerAuthenticationDetails.setBearerToken(
                getProcessBearerTokenValue(bearerAuthenticationDetails, bearerToken, bearerTokenType, apiStepEntity));
    }

    /**
     * Resolves the token by its type string and test-data function, then copies the new service's
     * encryption flag onto the entity before returning the value.
     */
    public String getProcessBearerTokenValue(APIStepBearerAuthenticationEntity bearerAuthenticationDetails, String bearerToken, APIStepBearerTokenType bearerTokenType, APIStepEntity apiStepEntity){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(bearerTokenType.toString(), bearerToken, bearerAuthenticationDetails.getTestDataFunction());
        bearerAuthenticationDetails.setIsEncryptedToken(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        List<APIStepRequestHeader> headers = new ArrayList<>();
        // Example: a stored token abc123 yields the header value Bearer abc123; the token is sent
        // as stored, with no encoding.
        String headerValue = BEARER + " " + apiStepEntity.getBearerAuthenticationDetails()
                .getBearerToken();
        headers.add(new APIStepRequestHeader("Authorization", headerValue));
        return headers;
    }
}
