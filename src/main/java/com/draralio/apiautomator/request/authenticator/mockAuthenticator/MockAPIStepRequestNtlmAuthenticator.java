/*
 * Overrides the parent's four NTLM authentication hooks (username, password, workstation and
 * domain) so each value is resolved through MockValueProcessor under the NTLM_AUTH category. Every
 * hook passes the inherited apiStepEntity field, the raw value and its type enum, and returns the
 * result unchanged.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepNtlmAuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepDomainType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.entity.types.APIStepWorkstationType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestNtlmAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestNtlmAuthenticator extends APIStepRequestNtlmAuthenticator {


    /**
     * Only forwards its arguments to the parent constructor.
     */
    public MockAPIStepRequestNtlmAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The username is resolved with the shared user name type, grouped under NTLM_AUTH.
     */
    @Override
    public String getProcessUsername(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String username, APIStepUserNameType usernameType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, username, usernameType, APIMockDataVariableType.NTLM_AUTH);
    }

    /**
     * The password uses the shared password type under the same category.
     */
    @Override
    public String getProcessPassword(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String password, APIStepPasswordType passwordType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, password, passwordType, APIMockDataVariableType.NTLM_AUTH);
    }

    /**
     * The workstation value is passed with its workstation type.
     */
    @Override
    public String getProcessWorkstation(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String workStation, APIStepWorkstationType workstationType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, workStation, workstationType, APIMockDataVariableType.NTLM_AUTH);
    }

    /**
     * The domain takes the same path and completes the four NTLM values.
     */
    @Override
    public String getProcessDomain(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String domain, APIStepDomainType domainType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, domain, domainType, APIMockDataVariableType.NTLM_AUTH);
    }


}
