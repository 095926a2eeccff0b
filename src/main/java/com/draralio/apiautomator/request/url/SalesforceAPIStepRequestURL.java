/*
 * Builds a Salesforce REST URL from the step's connection, object name, request type and record
 * ID, instead of resolving test data in the stored URL. The URL is built while the base
 * constructor runs, through the getProcessUrl override, which first creates the
 * SalesforceAPIStepDetailsService that supplies those values. SF_API steps with an object name get
 * an sobjects URL, every other case gets the query URL, and a missing connection yields a null
 * URL.
 */
package com.draralio.apiautomator.request.url;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceConnectionEntity;
import com.draralio.apiautomator.entity.types.APIStepRequestType;
import com.draralio.apiautomator.entity.types.APIStepType;
import com.draralio.apiautomator.service.SalesforceAPIStepDetailsService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class SalesforceAPIStepRequestURL extends APIStepRequestURL {

    /**
     * Formatted with %s, so it appears as "57.0" in the path.
     */
    private static final double API_VERSION = 57.0;
    private static final String BASE_URL_TEMPLATE = "/services/data/v%s/sobjects/%s/";
    private static final String SOQL_BASE_URL_TEMPLATE = "/services/data/v%s/query/";

    /**
     * Assigned during the super constructor call; because it has no initializer, this class's own
     * field initialisation does not reset it afterwards.
     */
    private SalesforceAPIStepDetailsService stepDetailsService;

    public SalesforceAPIStepRequestURL(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    public String getProcessUrl(APIStepEntity apiStepEntity) {
        this.stepDetailsService = new SalesforceAPIStepDetailsService(apiStepEntity, this.getExecutionSettings());
        return this.buildSalesforceURL();
    }

    private String buildSalesforceURL() {
        APIStepRequestType requestType = this.getApiStepEntity().getRequestType();
        String salesforceObject = stepDetailsService.getSalesforceObjectName();
        SalesforceConnectionEntity connection = stepDetailsService.getSalesforceConnection();
        if (connection == null) return null;
        boolean isSFAPI = this.getApiStepEntity().getStepType().equals(APIStepType.SF_API);
        return (salesforceObject != null && isSFAPI)
                ? handleSFAPIStepEntityRequest(connection, salesforceObject, requestType)
                : constructSOQLQuery(connection);
    }

    private String constructSOQLQuery(SalesforceConnectionEntity connection) {
        // Example: an auth endpoint E gives E/services/data/v57.0/query/.
        return String.format(connection.getAuthEndpoint() + SOQL_BASE_URL_TEMPLATE, API_VERSION);
    }

    private String handleSFAPIStepEntityRequest(SalesforceConnectionEntity connection, String salesforceObject, APIStepRequestType requestType) {
        // Example: endpoint E and object Account give E/services/data/v57.0/sobjects/Account/; any
        // request type other than the four below throws UnsupportedOperationException.
        String baseURL = String.format(connection.getAuthEndpoint() + BASE_URL_TEMPLATE, API_VERSION, salesforceObject);
        switch (requestType) {
            case GET:
                return buildGetURL(baseURL);
            case POST:
                return buildPostURL(baseURL);
            case DELETE:
                return buildDeleteURL(baseURL);
            case PATCH:
                return buildPatchURL(baseURL);
            default:
                throw new UnsupportedOperationException("Unsupported Request Type: " + requestType);
        }
    }

    private String buildGetURL(String baseURL) {
        String recordId = stepDetailsService.getRecordId();
        return appendRecordId(baseURL, recordId);
    }

    /**
     * The POST URL never carries a record ID.
     */
    private String buildPostURL(String baseURL) {
        return baseURL;
    }

    private String buildDeleteURL(String baseURL) {
        String recordId = stepDetailsService.getRecordId();
        return appendRecordId(baseURL, recordId);
    }

    private String buildPatchURL(String baseURL) {
        String recordId = stepDetailsService.getRecordId();
        return appendRecordId(baseURL, recordId);
    }

    private String appendRecordId(String baseURL, String recordId) {
        // A null record ID leaves the base URL with its trailing slash, e.g.
        // E/services/data/v57.0/sobjects/Account/.
        return baseURL + (recordId != null ? recordId : "");
    }

}
