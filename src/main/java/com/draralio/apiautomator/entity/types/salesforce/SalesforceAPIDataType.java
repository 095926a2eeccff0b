/*
 * Three data categories, which keep body, parameter and step data apart.
 */
package com.draralio.apiautomator.entity.types.salesforce;

public enum SalesforceAPIDataType {
    SF_API_BODY,
    SF_API_PARAMETER,
    SF_API_STEP_DATA
}
