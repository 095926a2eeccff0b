/*
 * Prepares HTTP Basic credentials for an API step and turns them into an Authorization header.
 * processAuthenticationDetails rewrites the username and password in the step's
 * basic-authentication entity in place. Each value goes through DynamicTestDataService only when
 * its type is set, and the service's encryption flag is recorded on the entity.
 * getAuthenticationHeaders later reads those same entity fields, so the header carries resolved
 * values only if processing ran first.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepBasicAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.APIStepHttpClientRequestService;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

public class APIStepRequestBasicAuthenticator extends APIStepRequestAuthenticator {
    /**
     * Scheme prefix written before the encoded credentials, separated from them by a single space.
     */
    public static final String BASIC_AUTHORIZATION = "Basic";

    public APIStepRequestBasicAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        // Both steps below change this one entity object, which the header builder reads again
        // later; basic details are expected to be present whenever this authenticator is used.
        APIStepBasicAuthenticationEntity basicAuthenticationDetails = apiStepEntity.getBasicAuthenticationDetails();
        processUsername(basicAuthenticationDetails);
        processPassword(basicAuthenticationDetails);
    }

    private void processUsername(APIStepBasicAuthenticationEntity basicAuthenticationDetails){
        String username = basicAuthenticationDetails.getUsername();
        APIStepUserNameType usernameType = basicAuthenticationDetails.getUsernameType();
        // A missing type leaves the username exactly as configured; only typed values are resolved
        // through the test-data service.
        if (usernameType == null) {
            return;
        }
        basicAuthenticationDetails.setUsername(
                getProcessUsernameValue(username, usernameType, basicAuthenticationDetails, apiStepEntity));
    }

    /**
     * Resolves the raw username using the type's string form and the configured test-data
     * function. As a side effect, it copies that new service instance's encryption flag onto the
     * entity before returning the value.
     */
    public String getProcessUsernameValue(String username, APIStepUserNameType usernameType, APIStepBasicAuthenticationEntity basicAuthenticationDetails, APIStepEntity apiStepEntity){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(usernameType.toString(), username, basicAuthenticationDetails.getUsernameTestDataFunction());
        basicAuthenticationDetails.setIsUserNameEncrypted(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processPassword(APIStepBasicAuthenticationEntity basicAuthenticationDetails){
        String password = basicAuthenticationDetails.getPassword();
        APIStepPasswordType passwordType = basicAuthenticationDetails.getPasswordType();
        // Same rule as for the username: without a type, the stored password is kept unchanged.
        if (passwordType == null) {
            return;
        }
        basicAuthenticationDetails.setPassword(
                getProcessPasswordValue(password, passwordType, basicAuthenticationDetails, apiStepEntity));
    }

    /**
     * Mirrors getProcessUsernameValue, but uses the password's type and function and sets the
     * password encryption flag instead.
     */
    public String getProcessPasswordValue(String password, APIStepPasswordType passwordType, APIStepBasicAuthenticationEntity basicAuthenticationDetails, APIStepEntity apiStepEntity){
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(passwordType.toString(), password, basicAuthenticationDetails.getPasswordTestDataFunction());
        basicAuthenticationDetails.setIsPasswordEncrypted(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        // Reads the current entity values, which are the processed ones once
        // processAuthenticationDetails has replaced them.
        String username = apiStepEntity.getBasicAuthenticationDetails().getUsername();
        String password = apiStepEntity.getBasicAuthenticationDetails().getPassword();
        String basicAuthHeader = getBasicAuthenticationHeader(username, password);

        List<APIStepRequestHeader> headers = new ArrayList<>();
        //setting basic auth header in headers
        headers.add(new APIStepRequestHeader("Authorization", basicAuthHeader));
        return headers;
    }

    private String getBasicAuthenticationHeader(String username, String password) {
        // Example: username user and password pass give user:pass, which Base64-encodes to
        // dXNlcjpwYXNz, so the returned value is Basic dXNlcjpwYXNz.
        String valueToEncode = username + ":" + password;
        String encodedCredentials = APIStepHttpClientRequestService.getBase64EncodedValue(valueToEncode);
        return BASIC_AUTHORIZATION + " " + encodedCredentials;
    }
}
