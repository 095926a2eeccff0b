package com.draralio.apiautomator.request.body;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepBodyEntity;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataKeyType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.extern.log4j.Log4j2;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.StringEntity;

/**
 * Handles the construction and processing of request bodies specifically for
 * Salesforce API calls
 */

@Log4j2
public class SalesforceAPIRequestBody extends APIStepRequestBody {
    /**
     * Null until processBodyEntity runs; the build methods use it, so they must only be reached
     * through that method.
     */
    private DynamicTestDataService testDataService;

    public SalesforceAPIRequestBody(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    /**
     * Processes the body entity by initializing the test data service and building
     * the Salesforce request body.
     *
     * @return {@link HttpEntity} The constructed HTTP entity.
     */

    @Override
    public HttpEntity processBodyEntity() {
        // A new service is made on every call and must be set before the build, because
        // processSalesforceDataEntity uses it.
        this.testDataService = new DynamicTestDataService(executionSettings);
        return buildSalesforceRequestBody();
    }

    /**
     * Constructs the Salesforce request body by processing and filtering the
     * Salesforce API step body data.
     *
     * @return {@link StringEntity} The constructed JSON request body.
     */

    private StringEntity buildSalesforceRequestBody() {
        List<SalesforceAPIStepBodyEntity> requestBodyData = apiStepEntity.getSalesforceAPIStepBodyDetails();

        // A missing or empty list yields null rather than an empty JSON body. If every row is
        // disabled, the result is "{}" instead.
        if (ListUtils.isEmpty(requestBodyData)) {
            log.info("No Salesforce request body data available.");
            return null;
        }

        // Filter out disabled entities to avoid processing them.
        requestBodyData.removeIf(data -> Boolean.TRUE.equals(data.getIsDisabled()));

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode jsonBody = objectMapper.createObjectNode();

        // Iterate and process each SalesforceAPIStepBodyEntity to extract and process
        // data.
        for (SalesforceAPIStepBodyEntity dataEntity : requestBodyData) {
            // Rows with an empty parameter name are skipped and never processed.
            if (StringUtils.isNotEmpty(dataEntity.getParameterName())) {
                processSalesforceDataEntity(dataEntity);
                addParameterToJSON(jsonBody, dataEntity);
            }
        }

        // Build and return the final JSON request body as a StringEntity.
        return createStringEntity(jsonBody);
    }

    /**
     * Processes the parameter value of a SalesforceAPIStepBodyEntity according to
     * its data type.
     * 
     * @param dataEntity The SalesforceAPIStepBodyEntity to be processed.
     */

    private void processSalesforceDataEntity(SalesforceAPIStepBodyEntity dataEntity) {
        String rawValue = dataEntity.getParameterValue();
        SalesforceAPIDataKeyType dataType = dataEntity.getParameterType();

        // With no type, the stored value is sent unchanged.
        if (dataType == null) {
            log.warn("Data type not specified for Salesforce entity '{}'. Processing as raw value.",
                    dataEntity.getParameterName());
            return;
        }

        String processedValue = testDataService.processValueBasedOnTestDataType(dataType.toString(), rawValue,
                dataEntity.getTestDataFunction());
        // Written back onto the entity so addParameterToJSON reads the processed value; the two
        // calls must stay in this order.
        dataEntity.setParameterValue(processedValue);
    }

    /**
     * Adds a parameter to the JSON object, combining values with
     * the same key using a semicolon separator.
     *
     * @param jsonBody   The JSON object node being built.
     * @param dataEntity The SalesforceAPIStepBodyEntity containing parameter data.
     */

    private void addParameterToJSON(ObjectNode jsonBody, SalesforceAPIStepBodyEntity dataEntity) {
        String paramName = dataEntity.getParameterName();
        String paramValue = dataEntity.getParameterValue();

        // Repeated names are joined in row order: "a" then "b" under "x" gives "x":"a;b". A later
        // null value is appended as the text "null".
        if (jsonBody.has(paramName)) {
            String existingValue = jsonBody.get(paramName).asText();
            jsonBody.put(paramName, existingValue + ";" + paramValue);
        } else {
            jsonBody.put(paramName, paramValue);
        }
    }

    /**
     * Creates a StringEntity from the JSON object node.
     *
     * @param jsonBody The JSON object node representing the request body.
     * @return {@link StringEntity} The constructed string entity.
     */

    private StringEntity createStringEntity(ObjectNode jsonBody) {
        String jsonContent = jsonBody.toString();
        // Sent as application/json with a UTF-8 charset.
        return new StringEntity(jsonContent, ContentType.create("application/json", StandardCharsets.UTF_8));
    }
}
