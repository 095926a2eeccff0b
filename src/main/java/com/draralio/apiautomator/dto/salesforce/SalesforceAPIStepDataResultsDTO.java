/*
 * Lombok data holder for one Salesforce API step data row: a named, typed parameter value with the
 * ids of a function, phone number, mailbox and object field, plus a disabled flag.
 */
package com.draralio.apiautomator.dto.salesforce;

import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataKeyType;
import com.draralio.apiautomator.entity.types.salesforce.SalesforceAPIDataType;
import lombok.Data;

@Data
public class SalesforceAPIStepDataResultsDTO {
    private Long id;
    private Long apiStepId;
    private SalesforceAPIDataType dataType;
    private String parameterName;
    private String parameterValue;
    private SalesforceAPIDataKeyType parameterType;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private Boolean isDisabled;
    private Long salesforceObjectFieldId;
}
