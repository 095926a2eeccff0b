/*
 * Lombok data holder for an Influx data source: host, port, database, organization, user and
 * password, plus its connection id and connection.
 */
package com.draralio.databaseengine.entity;

import lombok.Data;

@Data
public class InfluxDataSourceConfigurationRequestEntity {
	private Long id;
	private Long databaseConnectionId;
	private DatabaseConnectionRequestEntity databaseConnection;
	private String hostName;
	private String userName;
	private String databaseName;
	private String orgName;
	private Long port;
	private String password;
}
