/*
 * Routes the basic authentication username and password through MockValueProcessor under the
 * BASIC_AUTH category, overriding the parent's two hooks. Each hook hands over the step entity it
 * receives as an argument, the raw value and its type enum, and returns the processed string
 * unchanged.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepBasicAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestBasicAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestBasicAuthenticator extends APIStepRequestBasicAuthenticator {

    /**
     * Only forwards its arguments to the parent constructor.
     */
    public MockAPIStepRequestBasicAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The processor sees the step entity passed to this call, so a caller supplying a different
     * entity than the one given to the constructor changes which step the value is resolved
     * against.
     */
    @Override
    public String getProcessUsernameValue(String username, APIStepUserNameType usernameType, APIStepBasicAuthenticationEntity basicAuthenticationDetails, APIStepEntity apiStepEntity) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, username, usernameType, APIMockDataVariableType.BASIC_AUTH);
    }

    /**
     * The password follows the same path as the username.
     */
    @Override
    public String getProcessPasswordValue(String password, APIStepPasswordType passwordType, APIStepBasicAuthenticationEntity basicAuthenticationDetails, APIStepEntity apiStepEntity) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, password, passwordType, APIMockDataVariableType.BASIC_AUTH);
    }
}
