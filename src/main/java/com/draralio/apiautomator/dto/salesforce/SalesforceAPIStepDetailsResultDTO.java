/*
 * Lombok data holder for one API step's Salesforce details: object, connection and record ID, each
 * typed by a test-data kind.
 */
package com.draralio.apiautomator.dto.salesforce;

import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPITestDataType;
import lombok.Data;

@Data
public class SalesforceAPIStepDetailsResultDTO {
    private Long id;
    private Long apiStepId;
    private String salesforceObject;
    private Long salesforceObjectId;
    private String connectionName;
    /**
     * Test-data kind for the connection, paired with the connection function and variable IDs
     * below.
     */
    private SalesforceAPITestDataType connectionType;
    private Long connectionFunctionId;
    private Long connectionVariableId;
    private String recordId;
    /**
     * Test-data kind for the record ID, paired with its function and variable IDs below.
     */
    private SalesforceAPITestDataType recordIdType;
    private Long recordIdFunctionId;
    private Long recordIdVariableId;
}
