/*
 * Lists seven Oracle connection modes, from BASIC through CUSTOM_JDBC.
 */
package com.draralio.databaseengine.entity.types;

public enum OracleConnectionType {

    BASIC,
    CLOUD_WALLET,
    LOCAL_BEQUEATH,
    LDAP,
    SSH,
    TNS,
    CUSTOM_JDBC;

}
