/*
 * Resolves each Hawk credential field stored on the step's Hawk authentication entity through
 * DynamicTestDataService and writes the result back into that same entity, together with a
 * per-field flag saying whether the service reported the value as encrypted.
 * processAuthenticationDetails runs seven private process methods in a fixed order. Each one skips
 * its field when the field's type is null and otherwise delegates to a public getProcess method
 * that does the resolution. getAuthenticationHeaders later builds a single Authorization header
 * from the step entity with HawkAuthTokenGenerator, so it signs whatever values the entity holds
 * at that moment: resolved ones only if processing ran first.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHawkAuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIStepHawkAppType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthIdType;
import com.draralio.apiautomator.entity.types.APIStepHawkAuthKeyType;
import com.draralio.apiautomator.entity.types.APIStepHawkDlgType;
import com.draralio.apiautomator.entity.types.APIStepHawkExtType;
import com.draralio.apiautomator.entity.types.APIStepHawkNonceType;
import com.draralio.apiautomator.entity.types.APIStepHawkUserType;
import com.draralio.apiautomator.providers.HawkAuthTokenGenerator;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

public class APIStepRequestHAWKAuthAuthenticator extends APIStepRequestAuthenticator {

    private static final String ENTITY_TYPE = "APIStepRequestHAWKAuthentication";

    public APIStepRequestHAWKAuthAuthenticator(APIStepEntity apiStepEntity,
                                               APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {

        // The entity is mutated in place, so the resolved values stay on apiStepEntity for later
        // header generation. Each step reads and writes only its own field and flag, and no step
        // uses another's result.
        APIStepHawkAuthenticationEntity hawkAuthenticationDetails = apiStepEntity.getHawkAuthenticationDetails();
        processAuthId(hawkAuthenticationDetails);
        processAuthKey(hawkAuthenticationDetails);
        processUser(hawkAuthenticationDetails);
        processExt(hawkAuthenticationDetails);
        processNonce(hawkAuthenticationDetails);
        processDlg(hawkAuthenticationDetails);
        processApp(hawkAuthenticationDetails);
    }

    private void processAuthId(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String authId = hawkAuthenticationDetails.getAuthId();
        APIStepHawkAuthIdType authIdType = hawkAuthenticationDetails.getAuthIdType();
        // A null type leaves the stored auth id unchanged and does not touch its encrypted flag.
        if (authIdType == null) return;
        hawkAuthenticationDetails.setAuthId(getProcessAuthId(hawkAuthenticationDetails, authId, authIdType));
    }

    /**
     * Passes the type's toString() as the processing mode, together with the raw value and the
     * field's own test-data function. As a side effect it sets the encrypted flag on the entity,
     * so calling it directly changes that flag even though the returned value is not stored.
     */
    public String getProcessAuthId(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String authId,
                                   APIStepHawkAuthIdType authIdType) {
        // Each call creates its own service and reads getIsDataEncrypted from that same instance
        // right after processing, so the flag comes from this value's processing.
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(authIdType.toString(), authId, hawkAuthenticationDetails.getAuthIdTestDataFunction());
        hawkAuthenticationDetails.setIsEncryptedAuthId(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processAuthKey(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String authKey = hawkAuthenticationDetails.getAuthKey();
        APIStepHawkAuthKeyType authKeyType = hawkAuthenticationDetails.getAuthKeyType();
        // Same null-type guard as the auth id: with no key type, the stored key is used as is.
        if (authKeyType == null) return;
        hawkAuthenticationDetails.setAuthKey(getProcessAuthKey(hawkAuthenticationDetails, authKey, authKeyType));
    }

    /**
     * Mirrors getProcessAuthId but uses the key's test-data function and updates only the key's
     * encrypted flag.
     */
    public String getProcessAuthKey(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String authKey,
                                    APIStepHawkAuthKeyType authKeyType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(authKeyType.toString(), authKey, hawkAuthenticationDetails.getAuthKeyTestDataFunction());
        hawkAuthenticationDetails.setIsEncryptedAuthKey(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processUser(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String user = hawkAuthenticationDetails.getUser();
        APIStepHawkUserType userType = hawkAuthenticationDetails.getUserType();
        // Without a user type, the user value and its encrypted flag keep whatever the entity
        // already held.
        if (userType == null) return;
        hawkAuthenticationDetails.setUser(getProcessUser(hawkAuthenticationDetails, user, userType));
    }

    public String getProcessUser(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String user,
                                 APIStepHawkUserType userType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(userType.toString(), user, hawkAuthenticationDetails.getUserTestDataFunction());
        // Records encryption for the user field alone; the flags of the other fields are set only
        // by their own getProcess methods.
        hawkAuthenticationDetails.setIsEncryptedUser(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processNonce(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String nonce = hawkAuthenticationDetails.getNonce();
        APIStepHawkNonceType nonceType = hawkAuthenticationDetails.getNonceType();
        // Nonce runs after ext in the processing order, but neither step depends on the other.
        if (nonceType == null) return;
        hawkAuthenticationDetails.setNonce(getProcessNonce(hawkAuthenticationDetails, nonce, nonceType));
    }

    /**
     * Resolves the nonce through the same service call. The returned string replaces the nonce
     * only when processNonce invokes this method.
     */
    public String getProcessNonce(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String nonce,
                                  APIStepHawkNonceType nonceType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(nonceType.toString(), nonce, hawkAuthenticationDetails.getNonceTestDataFunction());
        hawkAuthenticationDetails.setIsEncryptedNonce(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processExt(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String ext = hawkAuthenticationDetails.getExt();
        APIStepHawkExtType extType = hawkAuthenticationDetails.getExtType();
        // Without an ext type, the ext value is left exactly as stored, including null.
        if (extType == null) return;
        hawkAuthenticationDetails.setExt(getProcessExt(hawkAuthenticationDetails, ext, extType));
    }

    public String getProcessExt(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String ext,
                                APIStepHawkExtType extType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(extType.toString(), ext, hawkAuthenticationDetails.getExtTestDataFunction());
        // The ext flag is written even when the service reports false, overwriting any earlier
        // true.
        hawkAuthenticationDetails.setIsEncryptedExt(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processDlg(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String dlg = hawkAuthenticationDetails.getDlg();
        APIStepHawkDlgType dlgType = hawkAuthenticationDetails.getDlgType();
        // Without a dlg type, the dlg value and its encrypted flag are not touched.
        if (dlgType == null) return;
        hawkAuthenticationDetails.setDlg(getProcessDlg(hawkAuthenticationDetails, dlg, dlgType));
    }

    public String getProcessDlg(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String dlg,
                                APIStepHawkDlgType dlgType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(dlgType.toString(), dlg, hawkAuthenticationDetails.getDlgTestDataFunction());
        // Uses the dlg test-data function and sets only the dlg encrypted flag.
        hawkAuthenticationDetails.setIsEncryptedDlg(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processApp(APIStepHawkAuthenticationEntity hawkAuthenticationDetails) {
        String app = hawkAuthenticationDetails.getApp();
        APIStepHawkAppType appType = hawkAuthenticationDetails.getAppType();
        // App is the last field processed; without an app type it keeps its stored value.
        if (appType == null) return;
        hawkAuthenticationDetails.setApp(getProcessApp(hawkAuthenticationDetails, app, appType));
    }

    public String getProcessApp(APIStepHawkAuthenticationEntity hawkAuthenticationDetails, String app,
                                APIStepHawkAppType appType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue =
                testDataService.processValueBasedOnTestDataType(appType.toString(), app, hawkAuthenticationDetails.getAppTestDataFunction());
        // Sets only the app encrypted flag, after the processed value has been computed.
        hawkAuthenticationDetails.setIsEncryptedApp(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    /**
     * Returns a new list on each call, holding exactly one header. The generator receives the
     * whole step entity rather than the Hawk details used above.
     */
    @Override public List<APIStepRequestHeader> getAuthenticationHeaders() {

        List<APIStepRequestHeader> headers = new ArrayList<>();

        String
                authorizationHeader =
                new HawkAuthTokenGenerator().generateHawkAuthorizationHeader(apiStepEntity);

        // The generator's output is used verbatim as the header value; nothing is added or checked
        // here.
        headers.add(new APIStepRequestHeader("Authorization", authorizationHeader));
        return headers;
    }


}
