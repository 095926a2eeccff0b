/*
 * Overrides eight digest authentication hooks of the parent: username, password, realm, nonce,
 * quality of protection, nonce count, client nonce and opaque. Each value is resolved through
 * MockValueProcessor under the DIGEST_AUTH category. Every hook reads the inherited apiStepEntity
 * field rather than an argument, and passes it with the raw value and that value's own type enum.
 * Results are returned unchanged.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepDigestAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepDigestClientNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceCountType;
import com.draralio.apiautomator.entity.types.APIStepDigestNonceType;
import com.draralio.apiautomator.entity.types.APIStepDigestOpaqueType;
import com.draralio.apiautomator.entity.types.APIStepDigestQualityOfProtectionType;
import com.draralio.apiautomator.entity.types.APIStepDigestRealmType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestDigestAuthAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestDigestAuthAuthenticator extends APIStepRequestDigestAuthAuthenticator {


    /**
     * Forwards to the parent constructor; this class keeps no state of its own.
     */
    public MockAPIStepRequestDigestAuthAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * The username is resolved with its user name type; this is the same type enum the NTLM
     * variant uses.
     */
    @Override
    public String getProcessUsername(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String username, APIStepUserNameType usernameType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, username, usernameType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The password uses the shared password type and the DIGEST_AUTH category.
     */
    @Override
    public String getProcessPassword(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String password, APIStepPasswordType passwordType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, password, passwordType, APIMockDataVariableType.DIGEST_AUTH);
    }


    /**
     * The realm is resolved with its realm type under the same category.
     */
    @Override
    public String getProcessRealm(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String realm, APIStepDigestRealmType realmType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, realm, realmType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The server nonce goes through the processor with the digest nonce type.
     */
    @Override
    public String getProcessNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String nonce, APIStepDigestNonceType nonceType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, nonce, nonceType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The quality of protection value is passed with its own type enum, like every other hook
     * here.
     */
    @Override
    public String getProcessQualityOfProtection(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String qualityOfProtection, APIStepDigestQualityOfProtectionType qualityOfProtectionType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, qualityOfProtection, qualityOfProtectionType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The nonce count is handled as a string, so any numeric form comes from the processor's
     * result.
     */
    @Override
    public String getProcessNonceCount(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String nonceCount, APIStepDigestNonceCountType nonceCountType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, nonceCount, nonceCountType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The client nonce has its own type enum, separate from the server nonce one.
     */
    @Override
    public String getProcessClientNonce(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String clientNonce, APIStepDigestClientNonceType clientNonceType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, clientNonce, clientNonceType, APIMockDataVariableType.DIGEST_AUTH);
    }

    /**
     * The opaque value follows the same path as the other seven digest values.
     */
    @Override
    public String getProcessOpaque(APIStepDigestAuthenticationEntity digestAuthenticationDetails, String opaque, APIStepDigestOpaqueType opaqueType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, opaque, opaqueType, APIMockDataVariableType.DIGEST_AUTH);
    }

}
