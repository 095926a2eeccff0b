/*
 * Lists five SSL levels; the MySQL managers map each to URL parameters.
 */
package com.draralio.databaseengine.entity.types;

public enum MySQLSSLType {
    NONE,
    IF_AVAILABLE,
    REQUIRE,
    REQUIRE_AND_VERIFY_CA,
    REQUIRE_AND_VERIFY_IDENTITY;
}
