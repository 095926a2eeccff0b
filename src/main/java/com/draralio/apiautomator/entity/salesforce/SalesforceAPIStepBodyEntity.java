/*
 * Salesforce API step body entry that reuses the data-details fields unchanged, adding none.
 */
package com.draralio.apiautomator.entity.salesforce;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class SalesforceAPIStepBodyEntity extends SalesforceAPIStepDataDetailsEntity {

}
