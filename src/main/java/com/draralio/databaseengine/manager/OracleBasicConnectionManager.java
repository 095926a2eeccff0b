/*
 * Builds an Oracle thin-driver JDBC URL from host, port and either a service name or a SID, then
 * opens a connection with user, password, a connect timeout and any extra driver properties. The
 * URL is kept in the inherited connectionString, so preConnectionActions must run before connect.
 * The opened connection stays in conn until disconnect closes it.
 */
package com.draralio.databaseengine.manager;

import com.draralio.databaseengine.entity.DatabaseAdditionalParametersEntity;
import com.draralio.databaseengine.entity.OracleDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleBasicConnectionManager extends DatabaseConnectionManager {
  private static final Logger log = LogManager.getLogger(OracleBasicConnectionManager.class);
  private Connection conn;

  public OracleBasicConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) {
    this.databaseConnection = testConnectionRequestEntity.getDatabaseConnection();
    // This appends rather than assigns, so the prefix follows whatever the inherited field already
    // holds.
    this.connectionString += "jdbc:oracle:thin:@//";
    conn = null;
  }

  @Override
  public void preConnectionActions() throws Exception {
    OracleDataSourceConfigurationEntity dataSourceConfiguration = this.databaseConnection
      .getOracleDataSourceConfiguration();

    Class.forName("oracle.jdbc.driver.OracleDriver");

    String hostName = dataSourceConfiguration.getHostName();
    // A missing port falls back to 1521. For example, host dbhost, no port and service ORCL end
    // the URL in @//dbhost:1521/ORCL.
    String port = dataSourceConfiguration.getPort() != null ? dataSourceConfiguration.getPort().toString() : "1521";
    String serviceName = dataSourceConfiguration.getServiceName();
    String separator = "/";

    // With no service name the SID is used, so the same host with SID ORCL gives
    // @dbhost:1521:ORCL.
    if (serviceName == null) {
      serviceName = dataSourceConfiguration.getSid();
      // a SID takes the host:port:SID form, without the "//" of a service name
      connectionString = connectionString.replace("@//", "@");
      separator = ":";
    }

    connectionString = connectionString + hostName + ":" + port + separator + serviceName;
  }

  @Override
  public void connect() throws Exception {
    try {
      OracleDataSourceConfigurationEntity dataSourceConfiguration = this.databaseConnection
        .getOracleDataSourceConfiguration();

      String userName = dataSourceConfiguration.getUserName();
      String password = dataSourceConfiguration.getPassword();

      Properties props = new Properties();
      props.setProperty("user", userName);
      props.setProperty("password", password);
      props.setProperty("oracle.net.CONNECT_TIMEOUT", "30000");

      // Extras are added after user, password and timeout, so an extra with one of those keys
      // replaces that value. A null key or value makes Properties throw NullPointerException.
      handleAdditionalParameters(dataSourceConfiguration, props);
      conn = DriverManager.getConnection(this.connectionString, props);

    } catch (Exception e) {
      log.error("Error while connecting...." + e);
      throw new Exception(e.getMessage());
    }
  }

  private void handleAdditionalParameters(OracleDataSourceConfigurationEntity dataSourceConfiguration, Properties properties) {
    List<DatabaseAdditionalParametersEntity> parametersList = dataSourceConfiguration.getAdditionalParameters();

    if (parametersList == null || parametersList.isEmpty()) {
      return;
    }

    for (DatabaseAdditionalParametersEntity param : parametersList) {
      properties.put(param.getParameterKey(), param.getParameterValue());
    }
  }

  @Override
  public void disconnect() throws Exception {
    // conn stays null when connect never ran or failed, and in that case closing is skipped.
    if (conn != null) {
      conn.close();
    }
  }
}
