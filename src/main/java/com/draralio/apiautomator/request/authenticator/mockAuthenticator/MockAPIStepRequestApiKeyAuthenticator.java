/*
 * Replaces the parent's two API key hooks, one for the key name and one for its value, with calls
 * to MockValueProcessor tagged API_KEY. Both hooks take a step entity as an argument and pass that
 * argument, not an inherited field, to the processor. Each returns the processor's result as is.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepApiKeyAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepAPIKeyType;
import com.draralio.apiautomator.entity.types.APIStepAPIValueType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestApiKeyAuthenticator;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestApiKeyAuthenticator extends APIStepRequestApiKeyAuthenticator {

    /**
     * Forwards both arguments to the parent constructor and adds no state.
     */
    public MockAPIStepRequestApiKeyAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The key and its type go to the processor together with the step entity supplied by the
     * caller.
     */
    @Override
    public String getProcessAPIKey(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails, String apiKey, APIStepAPIKeyType apiKeyType, DynamicTestDataService testDataService, APIStepEntity apiStepEntity) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, apiKey, apiKeyType, APIMockDataVariableType.API_KEY);
    }

    /**
     * The key's value takes the same path, under the same API_KEY category as the key.
     */
    @Override
    public String getProcessAPIKeyValue(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails, String apiValue, APIStepAPIValueType apiValueType, DynamicTestDataService testDataService, APIStepEntity apiStepEntity) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, apiValue, apiValueType, APIMockDataVariableType.API_KEY);
    }

}
