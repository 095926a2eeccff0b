/*
 * Carries an incoming Oracle data source configuration request. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString over all fields, and @NoArgsConstructor lets the object
 * be built empty and then filled field by field.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.OracleConnectionType;
import com.draralio.databaseengine.entity.types.OracleProxyType;

import java.util.List;

import javax.annotation.Nullable;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.web.multipart.MultipartFile;

@NoArgsConstructor
@Data
public class OracleDataSourceConfigurationRequestEntity {

    /**
     * A boxed Long that stays null until it is set.
     */
    private Long id;
    private Long databaseConnectionId;
    private DatabaseConnectionRequestEntity databaseConnection;
    private OracleConnectionType connectionType;
    private OracleProxyType proxyType;
    private String networkAlias;
    private String sid;
    private String serviceName;
    private Boolean isDBProxy;
    private String hostName;
    private Long port;
    private String proxyClient;
    private String userName;
    private Long sshForwardingPort;
    private String cloudWalletConfFile;
    private String sshKeyFile;
    private String ldapURL;
    private String password;
    private String proxyPassword;
    private List<DatabaseAdditionalParametersRequestEntity> additionalParameters;
    /**
     * Package-private and marked nullable, so the uploaded file content may be absent. It sits
     * beside the cloudWalletConfFile name string and, like every field, takes part in the
     * generated equals, hashCode and toString.
     */
    @Nullable
    MultipartFile cloudWalletConfFileContent;
    @Nullable
    MultipartFile sshKeyFileContent;
    private String sshHostName;
    private String sshUserName;
    private String sshPassword;
    private String customJDBCString;

}
