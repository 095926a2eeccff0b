/*
 * Carries API step parameters using only the fields inherited from the data-details entity; it
 * adds none of its own.
 */
package com.draralio.apiautomator.entity.salesforce;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SalesforceAPIStepParametersEntity extends SalesforceAPIStepDataDetailsEntity {

}
