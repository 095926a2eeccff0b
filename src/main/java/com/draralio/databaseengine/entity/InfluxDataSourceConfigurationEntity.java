/*
 * Influx connection settings added to the inherited base fields.
 */
package com.draralio.databaseengine.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * The generated toString lists only these fields, since callSuper is not set.
 */
@Getter
@Setter
@ToString
public class InfluxDataSourceConfigurationEntity extends DataSourceConfigurationEntity {

  private String hostName;

  private String userName;

  private String databaseName;

  private String orgName;

  private Long port;

  private String password;

}
