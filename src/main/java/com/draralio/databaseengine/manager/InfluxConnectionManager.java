/*
 * Tests an InfluxDB connection by building a client from the Influx settings, pinging the server
 * and running a small Flux query against the configured bucket. All the work happens in connect().
 * The parent's testConnection() then calls disconnect() in a finally block, and disconnect()
 * closes the client if one was created.
 */
package com.draralio.databaseengine.manager;

import com.influxdb.client.InfluxDBClient;
import com.influxdb.client.InfluxDBClientFactory;
import com.influxdb.client.InfluxDBClientOptions;
import com.influxdb.client.QueryApi;
import com.draralio.databaseengine.entity.TestConnectionRequestEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InfluxConnectionManager extends DatabaseConnectionManager {

    private static final Logger log = LogManager.getLogger(InfluxConnectionManager.class);
    private InfluxDBClient influxDBClient;


    public InfluxConnectionManager(TestConnectionRequestEntity testConnectionRequestEntity) {
        this.databaseConnection = testConnectionRequestEntity.getDatabaseConnection();
        // connectionString stays empty here; connect() replaces it with the full URL.
        this.connectionString = this.connectionString + "";
        this.influxDBClient = null;
    }

    @Override
    public void connect() throws Exception {
        String hostName = databaseConnection.getInfluxDataSourceConfiguration().getHostName();
        Long port = databaseConnection.getInfluxDataSourceConfiguration().getPort();
        connectionString = "http://"+ hostName + ":" + port.toString();

        String userName = databaseConnection.getInfluxDataSourceConfiguration().getUserName();
        String password = databaseConnection.getInfluxDataSourceConfiguration().getPassword();
        String bucketName = databaseConnection.getInfluxDataSourceConfiguration().getDatabaseName();
        String orgName = databaseConnection.getInfluxDataSourceConfiguration().getOrgName();
        try {
            InfluxDBClientOptions influxDBClientOptions = InfluxDBClientOptions.builder().url(connectionString)
                    .authenticate(userName, password.toCharArray())
                    .org(orgName)
                    .bucket(bucketName)
                    .build();

            this.influxDBClient = InfluxDBClientFactory.create(influxDBClientOptions);
            // ping() reports reachability; on false the client is closed and the thrown exception
            // is rewrapped by the catch below.
            Boolean isConnected = influxDBClient.ping();

            if (!isConnected) {
                influxDBClient.close();
                throw new Exception("Unable to connect to influx Database");
            } else {
                // The tiny time range keeps the probe cheap while still touching the bucket; any
                // error from query() reaches the catch below.
                String flux = "from(bucket:\"" + bucketName + "\") |> range(start:0,stop: 2)";
                QueryApi queryApi = influxDBClient.getQueryApi();
                queryApi.query(flux);
            }

        } catch (Exception e) {
            log.error("Influx DB Connection error: " + e.getMessage());
            // Only the message is kept; the original exception type and stack trace are not
            // carried over.
            throw new Exception(e.getMessage());
        }
    }

    @Override
    public void disconnect() throws Exception {
        if (influxDBClient != null)
            this.influxDBClient.close();
    }

}
