/*
 * Carries one connection-test request: the connection settings plus optional uploaded files.
 * Lombok's @Data generates the accessors, and the SSH manager reads sshKeyFileContent when no
 * password is set.
 */
package com.draralio.databaseengine.entity;

import javax.annotation.Nullable;

import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

@Data
public class TestConnectionRequestEntity {

    private DatabaseConnectionEntity databaseConnection;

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

    @Nullable
    MultipartFile oracleSSHKeyFileContent;

}
