/*
 * Overrides the parent's seven Hawk authentication hooks: auth id, auth key, user, nonce, ext, dlg
 * and app. Each value is resolved by MockValueProcessor under the HAWK_AUTH category instead of
 * the inherited logic. Every hook passes the inherited apiStepEntity field, the raw value and that
 * value's own type enum, and returns the processor's result unchanged.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHawkAuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepHawkAppType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthIdType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthKeyType;
import com.draralio.apiautomator.entity.types.APIStepHawkDlgType;
import com.draralio.apiautomator.entity.types.APIStepHawkExtType;
import com.draralio.apiautomator.entity.types.APIStepHawkNonceType;
import com.draralio.apiautomator.entity.types.APIStepHawkUserType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestHAWKAuthAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestHAWKAuthAuthenticator extends APIStepRequestHAWKAuthAuthenticator{

    /**
     * Forwards both arguments to the parent constructor without adding state.
     */
    public MockAPIStepRequestHAWKAuthAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The auth id is resolved with its auth id type under HAWK_AUTH.
     */
    @Override
    public String getProcessAuthId(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String authId, APIStepHawkAuthIdType authIdType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, authId, authIdType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The auth key is resolved the same way, with its auth key type.
     */
    @Override
    public String getProcessAuthKey(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String authKey, APIStepHawkAuthKeyType authKeyType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, authKey, authKeyType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The user value is passed with the Hawk-specific user type, not the shared user name type.
     */
    @Override
    public String getProcessUser(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String user, APIStepHawkUserType userType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, user, userType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The Hawk nonce uses its own type enum, distinct from the digest one.
     */
    @Override
    public String getProcessNonce(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String nonce, APIStepHawkNonceType nonceType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, nonce, nonceType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The ext value follows the same processor path.
     */
    @Override
    public String getProcessExt(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String ext, APIStepHawkExtType extType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, ext, extType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The dlg value is resolved with its dlg type under the same category.
     */
    @Override
    public String getProcessDlg(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String dlg, APIStepHawkDlgType dlgType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, dlg, dlgType, APIMockDataVariableType.HAWK_AUTH);
    }

    /**
     * The app value completes the seven Hawk values, all grouped under HAWK_AUTH.
     */
    @Override
    public String getProcessApp(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String app, APIStepHawkAppType appType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, app, appType, APIMockDataVariableType.HAWK_AUTH);
    }

}
