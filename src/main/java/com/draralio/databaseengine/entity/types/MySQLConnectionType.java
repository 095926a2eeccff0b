/*
 * Lists five MySQL connection modes, from STANDARD to STANDARD_SSH.
 */
package com.draralio.databaseengine.entity.types;

public enum MySQLConnectionType {
    STANDARD,
    LDAP,
    KERBEROS,
    LOCAL_SOCKET,
    STANDARD_SSH

}
