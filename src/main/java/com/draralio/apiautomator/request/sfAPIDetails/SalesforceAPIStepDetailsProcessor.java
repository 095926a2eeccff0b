/*
 * Resolves the connection name and record ID held in a Salesforce step-details entity into
 * concrete values, and writes each result back into that same entity. processStepDetails handles
 * the connection name first and the record ID second. Each process method skips its field when the
 * matching type is null, delegates to its getProcessed method, and throws a RuntimeException when
 * that returns null. The getProcessed methods are the hooks subclasses override, so the null check
 * and write-back logic stay shared.
 */
package com.draralio.apiautomator.request.sfAPIDetails;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.salesforce.SalesforceAPIStepDetailsEntity;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPITestDataType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import lombok.Data;

@Data
public class SalesforceAPIStepDetailsProcessor {
  private APIStepEntity apiStepEntity;
  /**
   * Passed to each DynamicTestDataService created here; the no-argument constructor leaves it and
   * the step entity null.
   */
  private APIStepExecutionSettings executionSettings;

  public SalesforceAPIStepDetailsProcessor(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    this.apiStepEntity = apiStepEntity;
    this.executionSettings = executionSettings;
  }

  public void processConnectionName(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails) {
    String connectionName = salesforceAPIStepDetails.getConnectionName();
    SalesforceAPITestDataType connectionType = salesforceAPIStepDetails.getConnectionType();
    // A null type leaves the stored name untouched, with no lookup and no error.
    if (connectionType == null) return;
    String processedConnectionName = getProcessedConnectionName(salesforceAPIStepDetails, connectionName, connectionType);
    if (processedConnectionName == null) {
      String connectionErrorMessage = String.format("The provided 'Salesforce Connection: %s' is invalid. Please check and try again..", connectionName);
      throw new RuntimeException(connectionErrorMessage);
    }
    // The name is replaced, and its type switched to RAW, only after a non-null result; the record
    // ID path never changes its type.
    salesforceAPIStepDetails.setConnectionName(processedConnectionName);
    salesforceAPIStepDetails.setConnectionType(SalesforceAPITestDataType.RAW);
  }

  /**
   * Creates a fresh DynamicTestDataService per call and passes it the type's string form, the
   * stored name and the entity's connection-name test-data function.
   */
  public String getProcessedConnectionName(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails, String connectionName, SalesforceAPITestDataType connectionType) {
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    return testDataService.processValueBasedOnTestDataType(connectionType.toString(), connectionName, salesforceAPIStepDetails.getConnectionNameTestDataFunction());
  }

  public void processRecordId(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails) {
    String recordId = salesforceAPIStepDetails.getRecordId();
    SalesforceAPITestDataType recordIdType = salesforceAPIStepDetails.getRecordIdType();
    if (recordIdType == null) return;
    // Unlike the SOQL subclass, a null record ID with a non-null type is still handed to the
    // resolver.
    String processedRecordId = getProcessedRecordId(salesforceAPIStepDetails, recordId, recordIdType);
    if (processedRecordId == null) {
      String recordIdErrorMessage = String.format("The provided parameter 'record ID: %s' is invalid. Please check and try again.", recordId);
      throw new RuntimeException(recordIdErrorMessage);
    }
    salesforceAPIStepDetails.setRecordId(processedRecordId);
  }

  public String getProcessedRecordId(SalesforceAPIStepDetailsEntity salesforceAPIStepDetails, String recordId, SalesforceAPITestDataType recordIdType) {
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    return testDataService.processValueBasedOnTestDataType(recordIdType.toString(), recordId, salesforceAPIStepDetails.getRecordIdTestDataFunction());
  }

  public void processStepDetails(SalesforceAPIStepDetailsEntity stepDetails) {
    this.processConnectionName(stepDetails);
    this.processRecordId(stepDetails);
  }

  public SalesforceAPIStepDetailsProcessor() {
  }
}
