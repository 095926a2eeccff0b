/*
 * Lists two Oracle proxy kinds: USERNAME and DISTINGUISHED_USER.
 */
package com.draralio.databaseengine.entity.types;

public enum OracleProxyType {
    USERNAME,
    DISTINGUISHED_USER;
}
