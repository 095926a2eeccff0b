/*
 * Five test data sources; unlike the key kinds, it has no RANDOM, PHONE_NUMBER or MAIL_BOX.
 */
package com.draralio.apiautomator.entity.types.salesforce;

public enum SalesforceAPITestDataType {
    RAW,
    PARAMETER,
    RUNTIME_VARIABLE,
    ENVIRONMENT_VARIABLE,
    DATA_GENERATOR
}
