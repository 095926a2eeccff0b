/*
 * Overrides the five AWS signature value hooks of the parent authenticator (access key, secret
 * key, region, service name and session token) so each value is resolved by MockValueProcessor
 * instead of the inherited logic. Every override passes the inherited apiStepEntity field, the raw
 * value, that value's own type enum and the AWS_SIGNATURE category, and returns the processor's
 * result unchanged. The constructor only forwards its arguments, payload included, to the parent,
 * so any state the hooks rely on lives there.
 */
package com.draralio.apiautomator.request.authenticator.mockAuthenticator;

import com.draralio.apiautomator.entity.APIStepAwsSignatureAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.APIStepAwsAccessKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsRegionType;
import com.draralio.apiautomator.entity.types.APIStepAwsSecretKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsServiceNameType;
import com.draralio.apiautomator.entity.types.APIStepAwsSessionTokenType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.authenticator.APIStepRequestAWSSignatureAuthenticator;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockAPIStepRequestAWSSignatureAuthenticator extends APIStepRequestAWSSignatureAuthenticator {

    /**
     * The payload goes straight to the parent constructor; this class declares no fields of its
     * own.
     */
    public MockAPIStepRequestAWSSignatureAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings, String payload) {
        super(apiStepEntity, executionSettings, payload);
    }

    /**
     * Unlike the other four hooks, this one takes the raw value before the detail entity, so keep
     * the argument order in mind when editing its signature.
     */
    @Override
    public String getProcessAccessKey(String accessKey, APIStepAwsAccessKeyType accessKeyType, APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, accessKey, accessKeyType, APIMockDataVariableType.AWS_SIGNATURE);
    }

    /**
     * The secret key is resolved with its own type enum under the same AWS_SIGNATURE category.
     */
    @Override
    public String getProcessSecretKey(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String secretKey, APIStepAwsSecretKeyType secretKeyType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, secretKey, secretKeyType, APIMockDataVariableType.AWS_SIGNATURE);
    }

    /**
     * The region follows the same path, keyed by its region type.
     */
    @Override
    public String getProcessRegion(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String region, APIStepAwsRegionType regionType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, region, regionType, APIMockDataVariableType.AWS_SIGNATURE);
    }

    /**
     * The service name is resolved the same way, with its service name type.
     */
    @Override
    public String getProcessServiceName(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String serviceName, APIStepAwsServiceNameType serviceNameType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, serviceName, serviceNameType, APIMockDataVariableType.AWS_SIGNATURE);
    }

    /**
     * The session token uses the same category, so all five AWS values share one mock data group.
     */
    @Override
    public String getProcessSessionToken(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String sessionToken, APIStepAwsSessionTokenType sessionTokenType) {
        return MockValueProcessor.getProcessedValue(apiStepEntity, sessionToken, sessionTokenType, APIMockDataVariableType.AWS_SIGNATURE);
    }

}
