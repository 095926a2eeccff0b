/*
 * Tests a database connection described by a request. It picks a connection manager from the data
 * source type and, for MySQL and Oracle, also from the configured connection type. It then runs
 * that manager's test and reports SUCCESS or FAILED with a message. Any Exception raised while
 * choosing or testing becomes a FAILED result instead of propagating. A separate method attaches
 * uploaded key, certificate and wallet files to the request.
 */
package com.draralio.databaseengine.service;

import com.draralio.databaseengine.dto.ConnectionErrorMessageDTO;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;
import com.draralio.databaseengine.entity.types.DataSourceType;
import com.draralio.databaseengine.entity.types.MySQLConnectionType;
import com.draralio.databaseengine.entity.types.OracleConnectionType;
import com.draralio.databaseengine.manager.DatabaseConnectionManager;
import com.draralio.databaseengine.manager.InfluxConnectionManager;
import com.draralio.databaseengine.manager.MySQLStandardConnectionManager;
import com.draralio.databaseengine.manager.MySQLStandardSSHConnectionManager;
import com.draralio.databaseengine.manager.OracleBasicConnectionManager;
import com.draralio.databaseengine.manager.OracleCustomJDBCConnectionManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DatabaseStepExecutionService {
  private static final Logger log = LogManager.getLogger(DatabaseStepExecutionService.class);

  /**
   * This method never passes an Exception to the caller. A failure's message, which may be null,
   * becomes the DTO message.
   */
  public ConnectionErrorMessageDTO testConnection(TestConnectionRequestEntity testConnectionRequestEntity) {
    ConnectionErrorMessageDTO connectionErrorMessageDTO = new ConnectionErrorMessageDTO();

    try {
      DatabaseConnectionManager databaseConnectionManager = getDatabaseConnectionManager(testConnectionRequestEntity);
      // Reaching the next line means testConnection returned without throwing, and that alone
      // marks success.
      databaseConnectionManager.testConnection();
      connectionErrorMessageDTO.setMessage("Database Connection Successful");
      connectionErrorMessageDTO.setStatus("SUCCESS");
    } catch (Exception e) {
      connectionErrorMessageDTO.setMessage(e.getMessage());
      connectionErrorMessageDTO.setStatus("FAILED");
    }

    return connectionErrorMessageDTO;
  }

  private DatabaseConnectionManager getDatabaseConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) throws Exception {
    // The type comes from the request's database connection. A request without one fails here with
    // NullPointerException, which testConnection still catches.
    DataSourceType type = testConnectionRequestEntity.getDatabaseConnection().getDatasourceType();

    // A null type makes the switch throw NullPointerException, which testConnection reports as
    // FAILED, just like the unsupported case.
    switch (type) {
      case MYSQL:
        return getMySQLConnectionManager(testConnectionRequestEntity);
      case ORACLE:
        return getOracleConnectionManager(testConnectionRequestEntity);
      case INFLUX:
        return new InfluxConnectionManager(testConnectionRequestEntity);
      default:
        throw new Exception("Unsupported Data Source Type");
    }
  }

  private DatabaseConnectionManager getMySQLConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) throws Exception {
    MySQLConnectionType mySQLConnectionType = testConnectionRequestEntity.getDatabaseConnection()
        .getMySQLDataSourceConfiguration().getConnectionType();

    // Types other than STANDARD and STANDARD_SSH throw with a not-supported message. A null type
    // throws NullPointerException instead, before the debug log is written.
    switch (mySQLConnectionType) {
      case STANDARD:
        return new MySQLStandardConnectionManager(testConnectionRequestEntity);
      case STANDARD_SSH:
        return new MySQLStandardSSHConnectionManager(testConnectionRequestEntity);
      default:
        log.debug("MySQL Connection Type Not supported");
        throw new Exception("MySQL Connection Type not supported");
    }
  }

  private DatabaseConnectionManager getOracleConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) throws Exception {
    OracleConnectionType oracleConnectionType = testConnectionRequestEntity.getDatabaseConnection()
        .getOracleDataSourceConfiguration().getConnectionType();

    // Only BASIC and CUSTOM_JDBC map to managers. The manager is only constructed here; its URL is
    // completed in preConnectionActions, not in the constructor.
    switch (oracleConnectionType) {
      case BASIC:
        return new OracleBasicConnectionManager(testConnectionRequestEntity);
      case CUSTOM_JDBC:
        return new OracleCustomJDBCConnectionManager(testConnectionRequestEntity);
      default:
        log.debug("Oracle Connection Type Not Supported");
        throw new Exception("Oracle Connection Type not supported");
    }
  }

  /**
   * Copies each uploaded file onto the request only when it was sent. A null upload leaves
   * whatever the entity already holds for that file. The MultipartFile objects are handed over as
   * they are and are not read in this method.
   */
  public void preprocessTestConnectionEntity(TestConnectionRequestEntity testConnectionRequestEntity, MultipartFile sshKeyFile,
                                             MultipartFile sslKeyFile, MultipartFile sslCAFile, MultipartFile sslCertFile, MultipartFile cloudWalletConfFile,
                                             MultipartFile oracleSSHKeyFile) {
    if (sshKeyFile != null) {
      testConnectionRequestEntity.setSshKeyFileContent(sshKeyFile);
    }

    if (sslKeyFile != null) {
      testConnectionRequestEntity.setSslKeyFileContent(sslKeyFile);
    }

    if (sslCertFile != null) {
      testConnectionRequestEntity.setSslCertFileContent(sslCertFile);
    }

    if (sslCAFile != null) {
      testConnectionRequestEntity.setSslCAFileContent(sslCAFile);
    }

    if (cloudWalletConfFile != null) {
      testConnectionRequestEntity.setCloudWalletConfFileContent(cloudWalletConfFile);
    }

    if (oracleSSHKeyFile != null) {
      testConnectionRequestEntity.setOracleSSHKeyFileContent(oracleSSHKeyFile);
    }
  }
}
