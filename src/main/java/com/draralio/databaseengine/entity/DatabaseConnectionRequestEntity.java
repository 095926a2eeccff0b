/*
 * Request form of a database connection, using request-side configuration types and adding
 * uploaded key, certificate, CA and wallet files; Lombok @Data generates accessors for every
 * field, the package-private file fields included.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.DataSourceType;

import javax.annotation.Nullable;

import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

@Data
public class DatabaseConnectionRequestEntity {

    private Long id;

    private String name;

    private DataSourceType datasourceType;

    private OracleDataSourceConfigurationRequestEntity oracleDataSourceConfiguration;

    private MySQLDataSourceConfigurationRequestEntity mySQLDataSourceConfiguration;

    private InfluxDataSourceConfigurationRequestEntity influxDataSourceConfiguration;

    /**
     * Each uploaded file is marked nullable, so a request may leave it out.
     */
    @Nullable
    MultipartFile sshKeyFileContent;

    @Nullable
    MultipartFile sslKeyFileContent;

    @Nullable
    MultipartFile sslCertFileContent;

    @Nullable
    MultipartFile sslCAFileContent;

    @Nullable
    MultipartFile cloudWalletConfFileContent;

}
