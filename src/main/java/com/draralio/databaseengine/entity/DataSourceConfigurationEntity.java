/*
 * Base data source configuration, pointing to its database connection by id and object.
 */
package com.draralio.databaseengine.entity;

import lombok.Data;

@Data
public class DataSourceConfigurationEntity {

  private Long id;

  private Long databaseConnectionId;

  private DatabaseConnectionEntity databaseConnection;

}
