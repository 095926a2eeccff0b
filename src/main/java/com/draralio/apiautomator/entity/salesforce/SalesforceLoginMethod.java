/*
 * Lists the two login methods a Salesforce connection can use.
 */
package com.draralio.apiautomator.entity.salesforce;

public enum SalesforceLoginMethod {
  USERNAME_PASSWORD, OAUTH;
}
