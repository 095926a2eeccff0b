/*
 * Holds MySQL-specific connection settings on top of the shared data source configuration, with
 * Lombok generating getters, setters and a string form for each declared field.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.MySQLConnectionType;
import com.draralio.databaseengine.entity.types.MySQLSSLType;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok's default toString leaves out fields inherited from DataSourceConfigurationEntity, since
 * callSuper is not set here.
 */
@Getter
@Setter
@ToString
public class MySQLDataSourceConfigurationEntity extends DataSourceConfigurationEntity {
  private MySQLConnectionType connectionType;
  private MySQLSSLType sslType;
  private String sslKeyFile;
  private String sslCertFile;
  private String sslCAFile;
  private Boolean useCompression;
  private Boolean useANSI;
  private Long timeout;
  private String mySQLMode;
  private String hostName;
  private Long port;
  private String sshHostName;
  private String userName;
  private String sshUserName;
  private Long sshPort;
  private String sshKeyFile;
  private String ldapURL;
  /**
   * Although this field lacks the private modifier, the class-level annotations still give it a
   * getter and a setter.
   */
  List<DatabaseAdditionalParametersEntity> additionalParameters;
  private String password;
  private String sshPassword;
  private String sslKeyFileS3URL;
  private String sslCertFileS3URL;
  private String sslCAFileS3URL;
  private String sshKeyFileS3URL;

}
