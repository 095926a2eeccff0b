/*
 * Carries a MySQL data source configuration as submitted in a request, including optional uploaded
 * file parts; Lombok's @Data generates accessors, equals, hashCode and toString over every field.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.MySQLConnectionType;
import com.draralio.databaseengine.entity.types.MySQLSSLType;

import java.util.List;

import javax.annotation.Nullable;

import lombok.Data;

import org.springframework.web.multipart.MultipartFile;

@Data
public class MySQLDataSourceConfigurationRequestEntity {
	/**
	 * A request can set both the linked connection's id and a nested connection object, and
	 * nothing in this class requires either one or keeps the two consistent.
	 */
	private Long id;
	private Long databaseConnectionId;
	private DatabaseConnectionRequestEntity databaseConnection;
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
	private String  password;
	private String sshPassword;
	@Nullable
	private List<DatabaseAdditionalParametersRequestEntity> additionalParameters;
	@Nullable
	MultipartFile sshKeyFileContent;
	@Nullable
	MultipartFile sslKeyFileContent;
	@Nullable
	MultipartFile sslCertFileContent;
	@Nullable
	MultipartFile sslCAFileContent;

}
