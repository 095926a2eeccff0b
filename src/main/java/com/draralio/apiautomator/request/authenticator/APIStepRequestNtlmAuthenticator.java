/*
 * Resolves the NTLM username, password, domain and workstation through DynamicTestDataService and
 * writes each result, plus an encrypted flag, back into the step's NTLM entity. It then exposes
 * those values as Apache HttpClient NTCredentials through a BasicCredentialsProvider. Each field
 * is skipped when its type is null. getCredentialsProvider reads the entity at call time, so it
 * sees resolved values only if processAuthenticationDetails ran first; otherwise it gets the raw
 * stored ones.
 */
package com.draralio.apiautomator.request.authenticator;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepNtlmAuthenticationEntity;
import com.draralio.apiautomator.entity.types.APIStepDomainType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.entity.types.APIStepWorkstationType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.auth.NTCredentials;
import org.apache.hc.client5.http.impl.auth.BasicCredentialsProvider;

public class APIStepRequestNtlmAuthenticator extends APIStepRequestAuthenticator{

    public APIStepRequestNtlmAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        // The NTLM entity is mutated in place, so getCredentialsProvider later reads the resolved
        // values from apiStepEntity.
        APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails = apiStepEntity.getNtlmAuthenticationDetails();
        // Processing order is username, password, domain, then workstation. Each step touches only
        // its own field and flag.
        this.processUsername(ntlmAuthenticationDetails);
        this.processPassword(ntlmAuthenticationDetails);
        this.processDomain(ntlmAuthenticationDetails);
        this.processWorkstation(ntlmAuthenticationDetails);
    }

    private void processUsername(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails){
        String username = ntlmAuthenticationDetails.getUsername();
        APIStepUserNameType usernameType = ntlmAuthenticationDetails.getUsernameType();
        // A null username type keeps the stored username and leaves its encrypted flag unchanged.
        if (usernameType == null) return;
        ntlmAuthenticationDetails.setUsername(getProcessUsername(ntlmAuthenticationDetails,username, usernameType));
    }


    /**
     * Passes the type's toString() as the processing mode, the raw value, and the username's
     * test-data function to a new service instance. It sets the username encrypted flag as a side
     * effect but does not store the returned value.
     */
    public String getProcessUsername(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String username,
                                  APIStepUserNameType usernameType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(usernameType.toString(), username,
                ntlmAuthenticationDetails.getUsernameTestDataFunction());
        ntlmAuthenticationDetails.setIsEncryptedUserName(testDataService.getIsDataEncrypted());
        return processedValue;
    }


    private void processPassword(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails){
        String password = ntlmAuthenticationDetails.getPassword();
        APIStepPasswordType passwordType = ntlmAuthenticationDetails.getPasswordType();
        // Without a password type, the stored password is used unchanged in the credentials.
        if (passwordType == null) return;
        ntlmAuthenticationDetails.setPassword(getProcessPassword(ntlmAuthenticationDetails,password,passwordType));
    }

    /**
     * Same resolution as the username, but with the password's test-data function and the password
     * encrypted flag.
     */
    public String getProcessPassword(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails,String password,
                                  APIStepPasswordType passwordType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue = testDataService.processValueBasedOnTestDataType(passwordType.toString(), password,
                ntlmAuthenticationDetails.getPasswordTestDataFunction());
        ntlmAuthenticationDetails.setIsEncryptedPassword(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processWorkstation(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails){
        String workstation = ntlmAuthenticationDetails.getWorkstation();
        APIStepWorkstationType workstationType = ntlmAuthenticationDetails.getWorkstationType();
        // Without a workstation type, the stored workstation is kept and is what the credentials
        // report.
        if (workstationType == null) return;
        ntlmAuthenticationDetails.setWorkstation(getProcessWorkstation(ntlmAuthenticationDetails,workstation, workstationType));
    }

    public String getProcessWorkstation(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails,
                                        String workStation, APIStepWorkstationType workstationType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue = testDataService.processValueBasedOnTestDataType(workstationType.toString(), workStation,
                ntlmAuthenticationDetails.getWorkstationTestDataFunction());
        // Reads the flag from the same service instance that produced the workstation value.
        ntlmAuthenticationDetails.setIsEncryptedWorkstation(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    private void processDomain(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails){
        String domain = ntlmAuthenticationDetails.getDomain();
        APIStepDomainType domainType = ntlmAuthenticationDetails.getDomainType();
        // Without a domain type, the stored domain is passed to NTCredentials as is.
        if (domainType == null) return;
        ntlmAuthenticationDetails.setDomain(getProcessDomain(ntlmAuthenticationDetails,domain, domainType));
    }

    /**
     * Resolves the domain with its own test-data function and records only the domain encrypted
     * flag.
     */
    public String getProcessDomain(APIStepNtlmAuthenticationEntity ntlmAuthenticationDetails, String domain,
                                        APIStepDomainType domainType) {
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);

        String
                processedValue = testDataService.processValueBasedOnTestDataType(domainType.toString(), domain,
                ntlmAuthenticationDetails.getDomainTestDataFunction());
        ntlmAuthenticationDetails.setIsEncryptedDomain(testDataService.getIsDataEncrypted());
        return processedValue;
    }

    @Override
    public CredentialsProvider getCredentialsProvider() {
        // Reads the NTLM entity again, so the credentials reflect any processing done before this
        // call.
        APIStepNtlmAuthenticationEntity ntlmAuthenticationEntity = apiStepEntity.getNtlmAuthenticationDetails();
        // A new provider is built on each call and holds this single credentials entry.
        BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        // The credentials are registered under the scope returned by getAuthScope.
        credentialsProvider.setCredentials(
                this.getAuthScope(),
                new NTCredentials(ntlmAuthenticationEntity.getUsername(),
                        ntlmAuthenticationEntity.getPassword().toCharArray(),
                        ntlmAuthenticationEntity.getWorkstation(), ntlmAuthenticationEntity.getDomain()) {
                    // the client library now takes the local host name instead of the given workstation
                    @Override
                    public String getWorkstation() {
                        // Reads the entity on every call instead of a captured copy, so later
                        // changes to the entity's workstation show through.
                        return ntlmAuthenticationEntity.getWorkstation();
                    }
                });
        return credentialsProvider;
    }
}
