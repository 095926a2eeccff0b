package com.draralio.databaseengine.manager;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.draralio.databaseengine.entity.DatabaseAdditionalParametersEntity;
import com.draralio.databaseengine.entity.MySQLDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;
import com.draralio.databaseengine.entity.types.MySQLSSLType;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.multipart.MultipartFile;

public class MySQLStandardSSHConnectionManager extends DatabaseConnectionManager {

    private static final Logger log = LogManager.getLogger(MySQLStandardSSHConnectionManager.class);
    private Connection conn;

    public MySQLStandardSSHConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) {
        this.databaseConnection = testConnectionRequestEntity.getDatabaseConnection();
        this.testConnectionRequestEntity = testConnectionRequestEntity;
        this.connectionString = this.connectionString + "jdbc:mysql://";
        this.conn = null;
    }

    @Override
    public void preConnectionActions() throws Exception {
        MySQLDataSourceConfigurationEntity dataSourceConfiguration = databaseConnection.getMySQLDataSourceConfiguration();
        Class.forName("com.mysql.cj.jdbc.Driver");

        String hostName = dataSourceConfiguration.getHostName();
        String port = dataSourceConfiguration.getPort().toString();

        // This host:port text is what connect() later searches for and replaces with the tunnel
        // endpoint, so both places must format it the same way.
        this.connectionString+=hostName+":"+port;

        handleSSLConfigurations(dataSourceConfiguration);
    }

    private void handleSSLConfigurations(MySQLDataSourceConfigurationEntity dataSourceConfiguration) throws Exception {
        MySQLSSLType sslType = dataSourceConfiguration.getSslType();

        String sslParams = "";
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
                    // Both verify modes share these parameters and differ only in sslMode; the
                    // file values are the stored URLs, inserted as they are.
                    sslParams+="useSSL=true&requireSSL=true&verifyServerCertificate=true&sslMode="+
                            (sslType == MySQLSSLType.REQUIRE_AND_VERIFY_CA ? "VERIFY_CA" : "VERIFY_IDENTITY")+
                            "&trustCertificate="+s3SSLCAPath+"&clientCertificate="+s3SSLCertPath+"&clientKey="+s3SSLKeyPath;
                    break;

                default:
                    throw new Exception("Invalid SSL Type");
            }
            this.connectionString+="?"+sslParams;
        }
    }

    @Override
    public void connect() throws Exception {
        MySQLDataSourceConfigurationEntity dataSourceConfiguration = databaseConnection.getMySQLDataSourceConfiguration();
        Session session=null;
        try {
            String sshUserName = dataSourceConfiguration.getSshUserName();
            String sshHostName = dataSourceConfiguration.getSshHostName();
            String sshPassword = dataSourceConfiguration.getSshPassword();

            JSch jsch = new JSch();
            String key;
            // Key precedence: a stored key file, downloaded from its URL, wins. Otherwise an
            // uploaded key is used only when no SSH password is set. Otherwise no identity is
            // added and only the password, if any, is used.
            if (dataSourceConfiguration.getSshKeyFile() != null) {
                File localFile = getLocalFile(dataSourceConfiguration.getSshKeyFileS3URL(),
                        dataSourceConfiguration.getSshKeyFile());
                key = new String(Files.readAllBytes(localFile.toPath()), Charset.defaultCharset());
                // The temporary copy is deleted as soon as its contents have been read into
                // memory.
                Files.delete(localFile.toPath());
                // No public key and no passphrase are supplied; the string "name" serves only as
                // the identity's label.
                jsch.addIdentity("name", key.getBytes(), null, null);

            } else if (sshPassword == null && this.testConnectionRequestEntity.getSshKeyFileContent() != null) {
                key = handleRequestSSHKey();
                jsch.addIdentity("name", key.getBytes(), null, null);
            }

            // getSshPort() must be non-null, since intValue() unboxes it.
            session=jsch.getSession(sshUserName, sshHostName, dataSourceConfiguration.getSshPort().intValue());

            // A password is set only when there is no stored key file; with both an uploaded key
            // and a password, the password is used and the uploaded key is ignored.
            if(dataSourceConfiguration.getSshKeyFile() == null && sshPassword != null)
                session.setPassword(sshPassword);

            Properties config = new Properties();
            config.put("StrictHostKeyChecking", "no");
            // Host keys are not checked against known hosts, and ssh-rsa is appended to JSch's
            // accepted public-key algorithms so that keys of that type are still accepted.
            config.put("PubkeyAcceptedAlgorithms", JSch.getConfig("PubkeyAcceptedAlgorithms") + ",ssh-rsa");
            session.setConfig(config);

            // Public-key authentication is tried before password authentication.
            session.setConfig("PreferredAuthentications", "publickey,password");
            session.connect();
            // Local port 0 lets the system pick a free port, and the return value is the port
            // actually bound.
            int forwardedPort = session.setPortForwardingL(0, dataSourceConfiguration.getHostName(), dataSourceConfiguration.getPort().intValue());
            connectionString = connectionString.replace(dataSourceConfiguration.getHostName() + ":" + dataSourceConfiguration.getPort(), "127.0.0.1:" + forwardedPort);

            Properties prop = handleAllProperties(dataSourceConfiguration);
            this.conn = DriverManager.getConnection(connectionString, prop);

        } catch (Exception e) {
            log.error("Error while connecting....");
            throw new Exception(e.getMessage());
        } finally{
            if(session!=null) {
                session.disconnect();
            }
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

    private void handleAdditionalParameters(MySQLDataSourceConfigurationEntity dataSourceConfiguration, Properties properties) {
        List<DatabaseAdditionalParametersEntity> additionalParameters = dataSourceConfiguration.getAdditionalParameters();
        if (additionalParameters != null && !additionalParameters.isEmpty()) {
            for (DatabaseAdditionalParametersEntity param : additionalParameters) {
                // Added after user and password, so a parameter with either key overrides them;
                // with a repeated key, the last value wins.
                properties.put(param.getParameterKey(), param.getParameterValue());
            }
        }
    }

    private File getLocalFile(String s3Path, String fileName) throws Exception {
        // createTempFile needs a prefix of at least three characters, so a shorter key file name
        // throws IllegalArgumentException; the null suffix gives the default .tmp extension.
        File file = File.createTempFile(fileName,null);
        // Downloads the stored URL's contents into the temp file, overwriting whatever it held.
        FileUtils.copyURLToFile(new URL(s3Path), file);
        return file;
    }

    private String handleRequestSSHKey() throws Exception {
        MultipartFile multipartFile = this.testConnectionRequestEntity.getSshKeyFileContent();
        // Decoded with the platform default charset; connect() re-encodes the key with the same
        // charset through getBytes().
        return new String(multipartFile.getBytes(), Charset.defaultCharset());
    }

    @Override
    public void disconnect() throws Exception {
        // conn stays null if connect() failed before the JDBC connection opened; the SSH session
        // is already closed by then.
        if (conn != null)
            this.conn.close();
    }

}
