/*
 * Parameter-result subtype of the step-data result DTO; its Lombok equality ignores inherited
 * fields.
 */
package com.draralio.apiautomator.dto.salesforce;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SalesforceAPIParameterResultsDTO extends SalesforceAPIStepDataResultsDTO {
}
