/*
 * Supplies a Salesforce session ID as a Bearer Authorization header for an API step. The
 * constructor builds one SalesforceAPIStepDetailsService from the step and settings. Each header
 * request uses it to look up the connection, obtains the session ID through a new
 * SalesforceAuthenticationService and wraps it as the header value.
 */
package com.draralio.apiautomator.request.authenticator;

import com.sforce.soap.partner.fault.ApiFault;
import com.sforce.ws.ConnectionException;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceConnectionEntity;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.service.SalesforceAPIStepDetailsService;
import com.draralio.apiautomator.service.SalesforceAuthenticationService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

public class APIStepRequestSalesforceAuthenticator extends APIStepRequestAuthenticator {
    private static final String BEARER = "Bearer";
    private static final String AUTHORIZATION = "Authorization";
    /**
     * Created once in the constructor and reused for every header request.
     */
    private final SalesforceAPIStepDetailsService stepDetailsService;

    public APIStepRequestSalesforceAuthenticator(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
        stepDetailsService = new SalesforceAPIStepDetailsService(apiStepEntity, executionSettings);
    }

    @Override
    protected void processAuthenticationDetails() {
        // Adds no Salesforce-specific processing; the base class behaviour runs unchanged.
        super.processAuthenticationDetails();
    }

    @Override
    public List<APIStepRequestHeader> getAuthenticationHeaders() {
        // The returned list is mutable and stays empty when the session ID is null. An empty
        // string is not filtered out and gives the value Bearer followed by a space.
        List<APIStepRequestHeader> headers = new ArrayList<>();
        String accessToken = getSalesforceAccessToken();
        if (accessToken != null) {
            String headerValue = BEARER + ' ' + accessToken;
            headers.add(new APIStepRequestHeader(AUTHORIZATION, headerValue));
        }
        return headers;
    }

    private String getSalesforceAccessToken() {
        // Each call fetches the connection and creates a new authentication service; nothing is
        // cached here. A ConnectionException becomes an unchecked RuntimeException that keeps the
        // original as its cause.
        try {
            SalesforceConnectionEntity connectionEntity = stepDetailsService.getSalesforceConnection();
            SalesforceAuthenticationService salesforceAuthenticationService = new SalesforceAuthenticationService(connectionEntity);
            return salesforceAuthenticationService.getSessionID();

        } catch (ConnectionException e) {
            // Salesforce's own message (e.g. INVALID_LOGIN) is carried by the fault, not by getMessage()
            throw new RuntimeException("Failed to retrieve Salesforce access token: "
                    + (e instanceof ApiFault fault ? fault.getExceptionMessage() : e.getMessage()), e);
        }
    }
}
