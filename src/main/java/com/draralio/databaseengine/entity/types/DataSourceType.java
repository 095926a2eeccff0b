/*
 * Lists the three data source kinds: MYSQL, ORACLE and INFLUX.
 */
package com.draralio.databaseengine.entity.types;

public enum DataSourceType {
    MYSQL,
    ORACLE,
    INFLUX;
}
