/*
 * Holds a named database connection, its data source type and Oracle, MySQL and Influx
 * configurations; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.DataSourceType;
import lombok.Data;

@Data
public class DatabaseConnectionEntity {
  private Long id;

  private String name;

  private DataSourceType datasourceType;

  private OracleDataSourceConfigurationEntity oracleDataSourceConfiguration;

  private MySQLDataSourceConfigurationEntity mySQLDataSourceConfiguration;

  private InfluxDataSourceConfigurationEntity influxDataSourceConfiguration;
}
