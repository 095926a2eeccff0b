/*
 * Overrides the parent's single bearer token hook so the token is resolved by MockValueProcessor
 * under the BEARER_TOKEN category, using the step entity passed to the hook.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepBearerAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepBearerTokenType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestBearerTokenAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestBearerTokenAuthenticator extends APIStepRequestBearerTokenAuthenticator {

    /**
     * Forwards both arguments to the parent constructor.
     */
    public MockAPIStepRequestBearerTokenAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The returned string is exactly what the processor yields for this step, token and token
     * type.
     */
    @Override
    public String getProcessBearerTokenValue(APIStepBearerAuthenticationEntity bearerAuthenticationDetails, String bearerToken, APIStepBearerTokenType bearerTokenType, APIStepEntity apiStepEntity) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, bearerToken, bearerTokenType, APIMockDataVariableType.BEARER_TOKEN);
    }

}
