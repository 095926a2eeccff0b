/*
 * Resolves the AWS Signature credentials of an API step and turns them into request headers. The
 * base constructor runs processAuthenticationDetails, which rewrites the access key, secret key,
 * region, service name and session token in place on the step's details entity. Each value goes
 * through its own DynamicTestDataService, and the entity records whether each resolved value was
 * encrypted. getAuthenticationHeaders later passes the same step entity and the optional payload
 * to AwsAuthTokenGenerator and copies the returned map into header objects.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepAwsSignatureAuthenticationEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.types.APIStepAwsAccessKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsRegionType;
import com.draralio.apiautomator.entity.types.APIStepAwsSecretKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsServiceNameType;
import com.draralio.apiautomator.entity.types.APIStepAwsSessionTokenType;
import com.draralio.apiautomator.providers.AwsAuthTokenGenerator;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APIStepRequestAWSSignatureAuthenticator extends APIStepRequestAuthenticator {
    private static final String ENTITY_TYPE = "APIStepRequestAWSSignatureAuthentication";

    /**
     * Passed unchanged to the header generator. It is null when the two-argument constructor is
     * used.
     */
    private final String payload;

    public APIStepRequestAWSSignatureAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        // super() already runs processAuthenticationDetails here, before payload is assigned, so
        // that processing must not read payload.
        super(apiStepEntity, executionSettings);
        this.payload = null;
    }

    public APIStepRequestAWSSignatureAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings, String payload) {
        super(apiStepEntity, executionSettings);
        this.payload = payload;

    }

    @Override
    protected void processAuthenticationDetails() {
        // The details entity must be non-null, because each step below dereferences it.
        var awsSignatureAuthenticationDetails = apiStepEntity.getAwsSignatureAuthenticationDetails();

        // The steps are independent. Each reads and writes only its own field and encryption flag,
        // so their order does not change the result.
        processAccessKey(awsSignatureAuthenticationDetails);
        processSecretKey(awsSignatureAuthenticationDetails);
        processRegion(awsSignatureAuthenticationDetails);
        processServiceName(awsSignatureAuthenticationDetails);
        processSessionToken(awsSignatureAuthenticationDetails);
    }

    private void processAccessKey(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        String accessKey = awsSignatureAuthenticationDetails.getAccessKey();
        APIStepAwsAccessKeyType accessKeyType = awsSignatureAuthenticationDetails.getAccessKeyType();
        // A null type leaves the access key exactly as stored and does not touch its encryption
        // flag.
        if(accessKeyType == null) {
            return;
        }
        awsSignatureAuthenticationDetails.setAccessKey(getProcessAccessKey(accessKey, accessKeyType, awsSignatureAuthenticationDetails));
    }

    /**
     * accessKeyType must be non-null, because toString is called on it; the private caller checks
     * this. The type's string form selects how the service resolves the raw value, and the
     * entity's test data function is passed along with it.
     */
    public String getProcessAccessKey(String accessKey, APIStepAwsAccessKeyType accessKeyType, APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        // A new service for each field ties the encryption flag read below to this value alone,
        // not to a value processed earlier.
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(accessKeyType.toString(), accessKey, awsSignatureAuthenticationDetails.getAccessKeyTestDataFunction());
        // The flag is read after processValueBasedOnTestDataType, the call whose outcome it
        // reports.
        awsSignatureAuthenticationDetails.setIsEncryptedAccessKey(testDataService.getIsDataEncrypted());
        return processedValue;
    }


    private void processSecretKey(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        String secretKey = awsSignatureAuthenticationDetails.getSecretKey();
        APIStepAwsSecretKeyType secretKeyType = awsSignatureAuthenticationDetails.getSecretKeyType();
        // Same rule as the access key: with no type there is no processing, and the flag is left
        // untouched.
        if(secretKeyType == null) {
            return;
        }
        awsSignatureAuthenticationDetails.setSecretKey(getProcessSecretKey(awsSignatureAuthenticationDetails, secretKey, secretKeyType));
    }

    /**
     * Same contract as getProcessAccessKey, applied to the secret key. The type must be non-null,
     * the entity's flag is set as a side effect, and the resolved value is returned for the caller
     * to store.
     */
    public String getProcessSecretKey(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String secretKey, APIStepAwsSecretKeyType secretKeyType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(secretKeyType.toString(), secretKey, awsSignatureAuthenticationDetails.getSecretKeyTestDataFunction());
        awsSignatureAuthenticationDetails.setIsEncryptedSecretKey(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processRegion(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        String region = awsSignatureAuthenticationDetails.getRegion();
        APIStepAwsRegionType regionType = awsSignatureAuthenticationDetails.getRegionType();
        // The region is left unprocessed unless a region type is set.
        if(regionType == null) {
            return;
        }
        awsSignatureAuthenticationDetails.setRegion(getProcessRegion(awsSignatureAuthenticationDetails, region, regionType));
    }

    public String getProcessRegion(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String region, APIStepAwsRegionType regionType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(regionType.toString(), region, awsSignatureAuthenticationDetails.getRegionTestDataFunction());
        awsSignatureAuthenticationDetails.setIsEncryptedRegion(testDataService.getIsDataEncrypted());
        return processedValue;
    }


    private void processServiceName(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        String serviceName = awsSignatureAuthenticationDetails.getServiceName();
        APIStepAwsServiceNameType serviceNameType = awsSignatureAuthenticationDetails.getServiceNameType();
        // The service name is left unprocessed unless a type is set.
        if(serviceNameType == null) {
            return;
        }
        awsSignatureAuthenticationDetails.setServiceName(getProcessServiceName(awsSignatureAuthenticationDetails, serviceName, serviceNameType));
    }

    public String getProcessServiceName(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String serviceName, APIStepAwsServiceNameType serviceNameType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(serviceNameType.toString(), serviceName, awsSignatureAuthenticationDetails.getServiceNameTestDataFunction());
        awsSignatureAuthenticationDetails.setIsEncryptedServiceName(testDataService.getIsDataEncrypted());
        return processedValue;
    }


    private void processSessionToken(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails) {
        String sessionToken = awsSignatureAuthenticationDetails.getSessionToken();
        APIStepAwsSessionTokenType sessionTokenType = awsSignatureAuthenticationDetails.getSessionTokenType();
        // The session token is left unprocessed unless a type is set, so a step without one keeps
        // its stored value, which may be null.
        if(sessionTokenType == null) {
            return;
        }
        awsSignatureAuthenticationDetails.setSessionToken(getProcessSessionToken(awsSignatureAuthenticationDetails, sessionToken, sessionTokenType));
    }

    /**
     * Same contract as the other getProcess methods, applied to the session token.
     */
    public String getProcessSessionToken(APIStepAwsSignatureAuthenticationEntity awsSignatureAuthenticationDetails, String sessionToken, APIStepAwsSessionTokenType sessionTokenType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(sessionTokenType.toString(), sessionToken, awsSignatureAuthenticationDetails.getSessionTokenTestDataFunction());
        awsSignatureAuthenticationDetails.setIsEncryptedSessionToken(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        List<APIStepRequestHeader> headers = new ArrayList<>();

        // The generator receives the whole step entity. By this point its AWS details already hold
        // the values resolved during construction.
        Map<String, String> headersMap = new AwsAuthTokenGenerator().generateAwsHeaders(apiStepEntity, payload);
        // One header is added per map entry, in the map's iteration order. An empty map yields an
        // empty list, not null.
        for (Map.Entry<String, String> entry : headersMap.entrySet()) {
            headers.add(new APIStepRequestHeader(entry.getKey(), entry.getValue()));
        }
        return headers;
    }

}
