/*
 * Variant of the Salesforce step-details processor whose record ID step accepts a missing record
 * ID. Connection-name handling and both getProcessed resolvers are inherited unchanged, and
 * processStepDetails keeps the same order: connection name, then record ID.
 */
package com.draralio.apiautomator.request.sfAPIDetails;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPITestDataType;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import lombok.Data;

@Data
public class SalesforceSOQLStepDetailsProcessor extends SalesforceAPIStepDetailsProcessor {
    public SalesforceSOQLStepDetailsProcessor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
        super(apiStepEntity, executionSettings);
    }

    @Override
    public void processRecordId(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails) {
        String recordId = salesforceAPIStepDetails.getRecordId();
        SalesforceAPITestDataType recordIdType = salesforceAPIStepDetails.getRecordIdType();
        if (recordIdType == null) return;
        // A null record ID stays null, with no resolver call and no exception. For example, a set
        // type with a null ID changes nothing, but a set type with ID "x" that resolves to null
        // still throws.
        if (recordId != null) {
            String processedRecordId = getProcessedRecordId(salesforceAPIStepDetails, recordId, recordIdType);
            if (processedRecordId == null) {
                String recordIdErrorMessage = String.format("The provided parameter 'record ID: %s' is invalid. Please check and try again.", recordId);
                throw new RuntimeException(recordIdErrorMessage);
            }
            salesforceAPIStepDetails.setRecordId(processedRecordId);
        }
    }

    @Override
    public void processStepDetails(SalesforceAPIStepDetailsEntity stepDetails) {
        this.processConnectionName(stepDetails);
        this.processRecordId(stepDetails);
    }
}
