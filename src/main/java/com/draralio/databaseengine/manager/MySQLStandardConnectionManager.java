/*
 * Tests a direct JDBC connection to MySQL. preConnectionActions() loads the driver and builds
 * connectionString from the host, the port and the SSL query parameters. connect() then opens the
 * connection, passing the user, the password and any additional parameters as driver properties,
 * and disconnect() closes it. The order matters: connect() uses the URL that the pre-connection
 * step finishes, and testConnection() runs the steps in that order.
 */
package com.draralio.databaseengine.manager;

import com.draralio.databaseengine.entity.DatabaseAdditionalParametersEntity;
import com.draralio.databaseengine.entity.MySQLDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;
import com.draralio.databaseengine.entity.types.MySQLSSLType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MySQLStandardConnectionManager extends DatabaseConnectionManager {

    private static final Logger log = LogManager.getLogger(MySQLStandardConnectionManager.class);
    private Connection conn;

    public MySQLStandardConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) {
        this.databaseConnection = testConnectionRequestEntity.getDatabaseConnection();
        this.connectionString = this.connectionString + "jdbc:mysql://";
        this.testConnectionRequestEntity = testConnectionRequestEntity;
        this.conn = null;
    }

    @Override
    public void preConnectionActions() throws Exception {
        MySQLDataSourceConfigurationEntity dataSourceConfiguration = databaseConnection.getMySQLDataSourceConfiguration();
        // Loading the driver class registers it with DriverManager before connect() asks for a
        // connection.
        Class.forName("com.mysql.cj.jdbc.Driver");

        String hostName = dataSourceConfiguration.getHostName();
        // Port must be set; a null port throws here and stops the test before any connect attempt.
        String port = dataSourceConfiguration.getPort().toString();

        this.connectionString+=hostName+":"+port;

        handleSSLConfigurations(dataSourceConfiguration);
    }

    private void handleSSLConfigurations(MySQLDataSourceConfigurationEntity dataSourceConfiguration) throws Exception {
        MySQLSSLType sslType = dataSourceConfiguration.getSslType();

        String sslParams = "";
        // With no SSL type the URL gets no query string at all, so the driver's own SSL defaults
        // apply.
        if (sslType != null) {
            switch (sslType) {
                case NONE:
                    break;

                case IF_AVAILABLE:
                    sslParams+="useSSL=true";
                    break;

                case REQUIRE:
                    sslParams+="useSSL=true&requireSSL=true";
                    break;

                case REQUIRE_AND_VERIFY_CA:
                case REQUIRE_AND_VERIFY_IDENTITY:

                    String s3SSLCAPath = dataSourceConfiguration.getSslCAFileS3URL();
                    String s3SSLCertPath = dataSourceConfiguration.getSslCertFileS3URL();
                    String s3SSLKeyPath = dataSourceConfiguration.getSslKeyFileS3URL();
                    // Both verify modes share these parameters and differ only in sslMode; the CA,
                    // certificate and key values are the stored file URLs, inserted as they are.
                    sslParams+="useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode="+
                            (sslType == MySQLSSLType.REQUIRE_AND_VERIFY_CA ? "VERIFY_CA" : "VERIFY_IDENTITY")+
                            "&trustCertificate="+s3SSLCAPath+"&clientCertificate="+s3SSLCertPath+"&clientKey="+s3SSLKeyPath;
                    break;

                default:
                    throw new Exception("Invalid SSL Type");
            }
            this.connectionString+="?"+sslParams ;
        }
    }

    @Override
    public void connect() throws Exception {
        MySQLDataSourceConfigurationEntity dataSourceConfiguration = databaseConnection.getMySQLDataSourceConfiguration();
        try {
            // Credentials travel as driver properties rather than in the URL.
            Properties prop = handleAllProperties(dataSourceConfiguration);
            this.conn = DriverManager.getConnection(connectionString, prop);
        } catch (Exception e) {
            log.error("Error while connecting....");
            // Rewraps with only the message, so the original exception type and cause are not
            // carried over.
            throw new Exception(e.getMessage());
        }
    }

    private Properties handleAllProperties(MySQLDataSourceConfigurationEntity dataSourceConfiguration) {
        Properties prop = new Properties();
        String userName = dataSourceConfiguration.getUserName();
        String password = dataSourceConfiguration.getPassword();
        // Properties is a Hashtable, so a null user name or password makes put() throw
        // NullPointerException.
        prop.put("user", userName);
        prop.put("password", password);
        handleAdditionalParameters(dataSourceConfiguration, prop);
        return prop;
    }

    private void handleAdditionalParameters(MySQLDataSourceConfigurationEntity dataSourceConfiguration,
                                            Properties properties) {
        List<DatabaseAdditionalParametersEntity> additionalParameters = dataSourceConfiguration.getAdditionalParameters();
        if (additionalParameters != null && !additionalParameters.isEmpty()) {
            // Each key/value is added after user and password, so a parameter named user or
            // password overrides them; with a repeated key, the last value wins.
            for (DatabaseAdditionalParametersEntity param : additionalParameters) {
                properties.put(param.getParameterKey(), param.getParameterValue());
            }
        }
    }

    @Override
    public void disconnect() throws Exception {
        // conn stays null when connect() failed before a connection was made, so only an opened
        // connection is closed.
        if (conn != null)
            this.conn.close();
    }

}
