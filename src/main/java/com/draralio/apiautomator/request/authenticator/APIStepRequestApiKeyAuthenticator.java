/*
 * Resolves an API step's key name and value and places them in either a header or a query
 * parameter. The base constructor triggers processAuthenticationDetails. That step rewrites the
 * key and the value on the step's details entity through DynamicTestDataService and records
 * whether each came out encrypted. The addTo setting then decides which of
 * getAuthenticationHeaders and getAuthenticationQueryParameter returns something; the other
 * returns null.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepApiKeyAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepAPIKeyType;
import com.draralio.apiautomator.entity.types.APIStepAPIValueType;
import com.draralio.apiautomator.entity.types.APIStepApiKeysAddToType;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepRequestApiKeyAuthenticator extends APIStepRequestAuthenticator {
    private static final Logger log = LogManager.getLogger(APIStepRequestApiKeyAuthenticator.class);
    private static final String ENTITY_TYPE = "APIStepApiKeyAuthentication";

    public APIStepRequestApiKeyAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        // The details must be non-null. Both steps below change this entity in place.
        APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails = apiStepEntity.getApiKeyAuthenticationDetails();
        processAPIKey(apiKeyAuthenticationDetails);
        processAPIKeyValue(apiKeyAuthenticationDetails);
    }

    private void processAPIKey(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails) {
        String apiKey = apiKeyAuthenticationDetails.getApiKey();
        APIStepAPIKeyType apiKeyType = apiKeyAuthenticationDetails.getApiKeyType();
        // With no key type, the stored key name is kept as is and its encryption flag is left
        // unchanged.
        if(apiKeyType == null) {
            return;
        }
        // The caller creates the service and passes it in, so it can read that same instance's
        // encryption flag after the call.
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        apiKeyAuthenticationDetails.setApiKey(getProcessAPIKey(apiKeyAuthenticationDetails, apiKey, apiKeyType, testDataService, apiStepEntity));
        apiKeyAuthenticationDetails.setIsEncryptedApiKey(testDataService.getIsDataEncrypted());
    }

    public String getProcessAPIKey(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails,
                                String apiKey, APIStepAPIKeyType apiKeyType, DynamicTestDataService testDataService,
                                APIStepEntity apiStepEntity) {
        // apiKeyType must be non-null, because its toString chooses how the raw value is resolved.
        // The entity's test data function is passed along.
        return testDataService.processValueBasedOnTestDataType(apiKeyType.toString(), apiKey,
                apiKeyAuthenticationDetails.getApiKeyTestDataFunction());
    }

    private void processAPIKeyValue(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails) {
        String apiValue = apiKeyAuthenticationDetails.getApiValue();
        APIStepAPIValueType apiValueType = apiKeyAuthenticationDetails.getApiValueType();
        // Same rule for the value: with no value type there is no processing.
        if(apiValueType == null) {
            return;
        }
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        apiKeyAuthenticationDetails.setApiValue(getProcessAPIKeyValue(apiKeyAuthenticationDetails, apiValue, apiValueType, testDataService, apiStepEntity));
        apiKeyAuthenticationDetails.setIsEncryptedApiValue(testDataService.getIsDataEncrypted());
    }

    /**
     * Mirror of getProcessAPIKey for the value. It only resolves and returns; setting the flag is
     * left to the caller.
     */
    public String getProcessAPIKeyValue(APIStepApiKeyAuthenticationEntity apiKeyAuthenticationDetails,
                                         String apiValue, APIStepAPIValueType apiValueType,
                                         DynamicTestDataService testDataService, APIStepEntity apiStepEntity) {
        return testDataService.processValueBasedOnTestDataType(apiValueType.toString(), apiValue,
                apiKeyAuthenticationDetails.getApiValueTestDataFunction());
    }

    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        APIStepApiKeyAuthenticationEntity details = apiStepEntity.getApiKeyAuthenticationDetails();
        // The details are read again here, so they hold the values rewritten during construction.
        if(details.getAddTo() == APIStepApiKeysAddToType.HEADER) {
            List<APIStepRequestHeader> headers = new ArrayList<>();
            headers.add(new APIStepRequestHeader(details.getApiKey(), details.getApiValue()));
            return headers;
        } else {
            // Returns null, not an empty list, when the key goes elsewhere or addTo is unset.
            return null;
        }
    }

    @Override
    public APIStepRequestParameter getAuthenticationQueryParameter() {
        APIStepApiKeyAuthenticationEntity details = apiStepEntity.getApiKeyAuthenticationDetails();
        // Returns a parameter only for QUERY_PARAM; with HEADER the key goes out through
        // getAuthenticationHeaders. If addTo is null or any other value, both methods return null
        // and this class sends no key.
        if(details.getAddTo() == APIStepApiKeysAddToType.QUERY_PARAM) {
            return new APIStepRequestParameter(details.getApiKey(), details.getApiValue());
        } else {
            return null;
        }
    }
}
