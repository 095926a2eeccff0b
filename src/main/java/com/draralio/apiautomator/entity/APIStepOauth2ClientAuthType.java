/*
 * Two ways to send OAuth2 client authentication: as header or body.
 */
package com.draralio.apiautomator.entity;

public enum APIStepOauth2ClientAuthType {
    SEND_AS_HEADER, SEND_AS_BODY
}
