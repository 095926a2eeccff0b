package com.draralio.databaseengine.manager;

import com.draralio.StandIn;
import com.draralio.databaseengine.dto.ConnectionErrorMessageDTO;
import com.draralio.databaseengine.entity.DatabaseAdditionalParametersEntity;
import com.draralio.databaseengine.entity.DatabaseConnectionEntity;
import com.draralio.databaseengine.entity.InfluxDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.MySQLDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.OracleDataSourceConfigurationEntity;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;
import com.draralio.databaseengine.entity.types.DataSourceType;
import com.draralio.databaseengine.entity.types.MySQLConnectionType;
import com.draralio.databaseengine.entity.types.MySQLSSLType;
import com.draralio.databaseengine.entity.types.OracleConnectionType;
import com.draralio.databaseengine.service.DatabaseStepExecutionService;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Stream;

import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.StaticDecisionForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MariaDB on 127.0.0.1:3306 with user draralio / draralio-test comes from .ci/run. */
@SpringJUnitConfig(DatabaseStepExecutionService.class)
class DatabaseConnectionTest {

    @Autowired
    DatabaseStepExecutionService service;

    @TempDir
    Path dir;

    @Test
    void mysqlStandard() throws Exception {
        MySQLDataSourceConfigurationEntity config = mysql(MySQLConnectionType.STANDARD, "draralio-test");
        config.setAdditionalParameters(List.of(parameter("dbname", "draralio_test"), parameter("sessionVariables", "sql_mode='ANSI'")));
        assertResult("SUCCESS", "Database Connection Successful", config);

        assertResult("FAILED", "Access denied for user 'draralio'", mysql(MySQLConnectionType.STANDARD, "wrong"));
        config.setAdditionalParameters(List.of(parameter("dbname", "no_such_db")));
        assertResult("FAILED", "to database 'no_such_db'", config);
        config.setAdditionalParameters(null);
        config.setSslType(MySQLSSLType.REQUIRE);
        assertResult("FAILED", "SSL Connection required, but not provided by server", config);
        assertSslTypes(config, MySQLStandardConnectionManager::new);
    }

    @Test
    void mysqlThroughSshTunnel() throws Exception {
        KeyPair clientKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        List<String> forwards = new CopyOnWriteArrayList<>();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        sshd.setKeyPairProvider(hostKey);
        // like OpenSSH >= 8.8: no SHA-1 ssh-rsa signatures
        sshd.setSignatureFactories(List.<NamedFactory<Signature>>of(BuiltinSignatures.rsaSHA512, BuiltinSignatures.rsaSHA256));
        sshd.setPublickeyAuthenticator((user, key, s) -> "tunnel".equals(user) && KeyUtils.compareKeys(key, clientKey.getPublic()));
        sshd.setPasswordAuthenticator((user, password, s) -> "tunnel".equals(user) && "tunnel-pw".equals(password));
        sshd.setForwardingFilter(new StaticDecisionForwardingFilter(true) {
            @Override
            protected boolean checkAcceptance(String request, Session session, SshdSocketAddress target) {
                forwards.add(request + " " + target);
                return true;
            }
        });
        sshd.start();
        try {
            byte[] pem = ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(clientKey.getPrivate().getEncoded())
                    + "\n-----END PRIVATE KEY-----\n").getBytes();
            MySQLDataSourceConfigurationEntity config = mysql(MySQLConnectionType.STANDARD_SSH, "draralio-test");
            config.setSshHostName("127.0.0.1");
            config.setSshPort((long) sshd.getPort());
            config.setSshUserName("tunnel");

            // key uploaded with the request
            TestConnectionRequestEntity request = request(DataSourceType.MYSQL, config);
            service.preprocessTestConnectionEntity(request, new MockMultipartFile("sshKeyFile", pem), null, null, null, null, null);
            assertEquals("SUCCESS", service.testConnection(request).getStatus());
            assertTrue(forwards.get(0).endsWith("127.0.0.1:3306"), forwards.toString());

            // key file given by URL; its temporary copy is deleted
            Path keyFile = Files.write(dir.resolve("tunnel_key"), pem);
            config.setSshKeyFile("tunnel_key" + System.nanoTime());
            config.setSshKeyFileS3URL(keyFile.toUri().toString());
            assertResult("SUCCESS", "Database Connection Successful", config);
            try (Stream<Path> temp = Files.list(Path.of(System.getProperty("java.io.tmpdir")))) {
                assertTrue(temp.noneMatch(file -> file.getFileName().toString().startsWith(config.getSshKeyFile())));
            }

            // password
            config.setSshKeyFile(null);
            config.setSshPassword("tunnel-pw");
            assertResult("SUCCESS", "Database Connection Successful", config);
            assertEquals(3, forwards.size(), forwards.toString());
            assertSslTypes(config, MySQLStandardSSHConnectionManager::new);
            config.setSshPassword("wrong");
            assertResult("FAILED", "Auth fail", config);
        } finally {
            sshd.stop(true);
        }
    }

    @Test
    void oracleBasicAndCustomJdbc() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        OracleDataSourceConfigurationEntity config = new OracleDataSourceConfigurationEntity();
        config.setConnectionType(OracleConnectionType.BASIC);
        config.setHostName("127.0.0.1");
        config.setPort((long) closedPort);
        config.setServiceName("ORCLPDB1");
        config.setUserName("scott");
        config.setPassword("tiger");
        assertEquals("jdbc:oracle:thin:@//127.0.0.1:" + closedPort + "/ORCLPDB1", urlBuiltBy(new OracleBasicConnectionManager(request(DataSourceType.ORACLE, config))));
        ConnectionErrorMessageDTO result = service.testConnection(request(DataSourceType.ORACLE, config));
        assertEquals("FAILED", result.getStatus());
        assertTrue(result.getMessage().contains("ORA-12541: Cannot connect. No listener at host 127.0.0.1 port " + closedPort), result.getMessage());

        config.setServiceName(null);
        config.setSid("ORCL");
        config.setPort(null);
        assertEquals("jdbc:oracle:thin:@127.0.0.1:1521:ORCL", urlBuiltBy(new OracleBasicConnectionManager(request(DataSourceType.ORACLE, config))));

        config.setConnectionType(OracleConnectionType.CUSTOM_JDBC);
        config.setCustomJDBCString("jdbc:oracle:thin:scott/tiger@//127.0.0.1:" + closedPort + "/ORCLPDB1");
        assertEquals(config.getCustomJDBCString(), urlBuiltBy(new OracleCustomJDBCConnectionManager(request(DataSourceType.ORACLE, config))));
        result = service.testConnection(request(DataSourceType.ORACLE, config));
        assertEquals("FAILED", result.getStatus());
        assertTrue(result.getMessage().contains("ORA-12541: Cannot connect. No listener at host 127.0.0.1 port " + closedPort), result.getMessage());
    }

    @Test
    void influx() throws Exception {
        try (StandIn stub = new StandIn("influxdb_stub.py", "admin", "admin-pw", "metrics", "draralio")) {
            InfluxDataSourceConfigurationEntity config = new InfluxDataSourceConfigurationEntity();
            config.setHostName("127.0.0.1");
            config.setPort((long) stub.port);
            config.setUserName("admin");
            config.setPassword("admin-pw");
            config.setOrgName("draralio");
            config.setDatabaseName("metrics");
            assertResult("SUCCESS", "Database Connection Successful", config);
            config.setDatabaseName("nosuch");
            assertResult("FAILED", "could not find bucket \"nosuch\"", config);
            config.setDatabaseName("metrics");
            config.setOrgName("nosuch");
            assertResult("FAILED", "organization name \"nosuch\" not found", config);
            config.setOrgName("draralio");
            config.setPassword("wrong");
            assertResult("FAILED", "unauthorized access", config);
        }
    }

    private void assertResult(String status, String messagePart, Object config) {
        DataSourceType type = config instanceof MySQLDataSourceConfigurationEntity ? DataSourceType.MYSQL : DataSourceType.INFLUX;
        ConnectionErrorMessageDTO result = service.testConnection(request(type, config));
        assertEquals(status, result.getStatus(), result.getMessage());
        assertTrue(result.getMessage().contains(messagePart), result.getMessage());
    }

    /** IF_AVAILABLE falls back to plain on this server without SSL; VERIFY_IDENTITY reaches the driver as such. */
    private void assertSslTypes(MySQLDataSourceConfigurationEntity config, Function<TestConnectionRequestEntity, DatabaseConnectionManager> manager) throws Exception {
        config.setSslType(MySQLSSLType.IF_AVAILABLE);
        assertResult("SUCCESS", "Database Connection Successful", config);
        config.setSslType(MySQLSSLType.REQUIRE_AND_VERIFY_IDENTITY);
        assertTrue(urlBuiltBy(manager.apply(request(DataSourceType.MYSQL, config))).contains("&sslMode=VERIFY_IDENTITY&"));
    }

    private static String urlBuiltBy(DatabaseConnectionManager manager) throws Exception {
        manager.preConnectionActions();
        return manager.connectionString;
    }

    private static TestConnectionRequestEntity request(DataSourceType type, Object config) {
        DatabaseConnectionEntity connection = new DatabaseConnectionEntity();
        connection.setDatasourceType(type);
        if (config instanceof MySQLDataSourceConfigurationEntity mysql) connection.setMySQLDataSourceConfiguration(mysql);
        if (config instanceof OracleDataSourceConfigurationEntity oracle) connection.setOracleDataSourceConfiguration(oracle);
        if (config instanceof InfluxDataSourceConfigurationEntity influx) connection.setInfluxDataSourceConfiguration(influx);
        TestConnectionRequestEntity request = new TestConnectionRequestEntity();
        request.setDatabaseConnection(connection);
        return request;
    }

    private static MySQLDataSourceConfigurationEntity mysql(MySQLConnectionType type, String password) {
        MySQLDataSourceConfigurationEntity config = new MySQLDataSourceConfigurationEntity();
        config.setConnectionType(type);
        config.setSslType(MySQLSSLType.NONE);
        config.setHostName("127.0.0.1");
        config.setPort(3306L);
        config.setUserName("draralio");
        config.setPassword(password);
        return config;
    }

    private static DatabaseAdditionalParametersEntity parameter(String key, String value) {
        DatabaseAdditionalParametersEntity parameter = new DatabaseAdditionalParametersEntity();
        parameter.setParameterKey(key);
        parameter.setParameterValue(value);
        return parameter;
    }
}
