/*
 * Mock-mode processor that resolves both Salesforce step fields through MockValueProcessor. It
 * passes the step entity along with an APIMockDataVariableType tag that tells the two fields
 * apart. Because it overrides both getProcessed hooks and also replaces processStepDetails, the
 * inherited null-type skip, null-result exception and RAW type switch do not apply here.
 */
package com.draralio.apiautomator.request.sfAPIDetails.mockSfApiDetails;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.types.APIMockDataVariableType;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPITestDataType;
import com.draralio.apiautomator.handlers.mockDataHandlers.MockValueProcessor;
import com.draralio.apiautomator.request.sfAPIDetails.SalesforceAPIStepDetailsProcessor;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

public class MockSalesforceAPIStepDetailsProcessor extends SalesforceAPIStepDetailsProcessor {
    public MockSalesforceAPIStepDetailsProcessor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    public String getProcessedConnectionName(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails, String connectionName, SalesforceAPITestDataType connectionType) {
        // getApiStepEntity is the Lombok getter generated on the base class; MockValueProcessor
        // receives the step entity, not the details entity.
        return MockValueProcessor.getProcessedValue(getApiStepEntity(), connectionName, connectionType, APIMockDataVariableType.SALESFORCE_CONNECTION_NAME);
    }

    @Override
    public String getProcessedRecordId(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails, String recordId, SalesforceAPITestDataType recordIdType) {
        return MockValueProcessor.getProcessedValue(getApiStepEntity(), recordId, recordIdType, APIMockDataVariableType.SALESFORCE_RECORD_ID);
    }

    @Override
    public void processStepDetails(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails) {
        // Both fields are always looked up and written back, even when their type is null, and any
        // returned value, null included, overwrites what was stored.
        String mockConnectionName = this.getProcessedConnectionName(salesforceAPIStepDetails, salesforceAPIStepDetails.getConnectionName(), salesforceAPIStepDetails.getConnectionType());
        salesforceAPIStepDetails.setConnectionName(mockConnectionName);
        String mockRecordId = this.getProcessedRecordId(salesforceAPIStepDetails, salesforceAPIStepDetails.getRecordId(), salesforceAPIStepDetails.getRecordIdType());
        salesforceAPIStepDetails.setRecordId(mockRecordId);
    }
}
