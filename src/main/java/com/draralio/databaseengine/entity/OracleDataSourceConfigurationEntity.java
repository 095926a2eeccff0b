/*
 * Holds the Oracle-specific settings of a data source on top of the fields it inherits from
 * DataSourceConfigurationEntity: connection and proxy types, host, port, SID, service name,
 * network alias, custom JDBC string, SSH tunnel settings, cloud wallet and key file references,
 * and credentials. Lombok generates a getter for every field and a public no-argument constructor.
 * Each field is then filled through its hand-written setter, so any field left unset stays null.
 * toString reads the fields back through the generated getters.
 */
package com.draralio.databaseengine.entity;

import com.draralio.databaseengine.entity.types.OracleConnectionType;
import com.draralio.databaseengine.entity.types.OracleProxyType;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public class OracleDataSourceConfigurationEntity extends DataSourceConfigurationEntity{

    private OracleConnectionType connectionType;
    private OracleProxyType proxyType;
    private String networkAlias;
    private String sid;
    private String serviceName;
    /**
     * A boxed Boolean, so null is distinct from false. For a wrapper Boolean, Lombok names the
     * getter getIsDBProxy, which is the name toString calls.
     */
    private Boolean isDBProxy;
    private String hostName;
    /**
     * A boxed Long, so an unset port reads as null rather than 0, and code that unboxes it must
     * check for null first.
     */
    private Long port;
    private String proxyClient;
    private String customJDBCString;
    private String userName;
    private Long sshForwardingPort;
    private String cloudWalletConfFile;
    private String sshKeyFile;
    private String ldapURL;
   /**
    * Has no access modifier, so unlike the other fields it can also be reached directly from
    * classes in the same package. Lombok still generates a public getter for it.
    */
   List<DatabaseAdditionalParametersEntity> additionalParameters;
    private String sshHostName;
   private String sshUserName;

   private String password;
    private String proxyPassword;
    private String sshPassword;
    private String cloudWalletS3URL;
    private String sshKeyFileS3URL;

    /**
     * Like every setter in this class, it assigns the argument directly with no validation, so
     * passing null clears the field.
     */
    public void setConnectionType(OracleConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public void setProxyType(OracleProxyType proxyType) {
        this.proxyType = proxyType;
    }

    public void setNetworkAlias(String networkAlias) {
        this.networkAlias = networkAlias;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setIsDBProxy(Boolean isDBProxy) {
        this.isDBProxy = isDBProxy;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPort(Long port) {
        this.port = port;
    }

    public void setProxyClient(String proxyClient) {
        this.proxyClient = proxyClient;
    }

    public void setCustomJDBCString(String customJDBCString) {
        this.customJDBCString = customJDBCString;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSshForwardingPort(Long sshForwardingPort) {
        this.sshForwardingPort = sshForwardingPort;
    }

    public void setCloudWalletConfFile(String cloudWalletConfFile) {
        this.cloudWalletConfFile = cloudWalletConfFile;
    }

    public void setSshKeyFile(String sshKeyFile) {
        this.sshKeyFile = sshKeyFile;
    }

    public void setLdapURL(String ldapURL) {
        this.ldapURL = ldapURL;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through
     * getAdditionalParameters.
     */
    public void setAdditionalParameters(List<DatabaseAdditionalParametersEntity> additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setSshHostName(String sshHostName) {
        this.sshHostName = sshHostName;
    }

    public void setSshUserName(String sshUserName) {
        this.sshUserName = sshUserName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public void setSshPassword(String sshPassword) {
        this.sshPassword = sshPassword;
    }

    public void setCloudWalletS3URL(String cloudWalletS3URL) {
        this.cloudWalletS3URL = cloudWalletS3URL;
    }

    public void setSshKeyFileS3URL(String sshKeyFileS3URL) {
        this.sshKeyFileS3URL = sshKeyFileS3URL;
    }

    /**
     * Prints only the fields declared here, in declaration order, each read through its getter.
     * Inherited fields are left out because super.toString() is not called. A null field prints as
     * null.
     */
    @Override
    public String toString() {
        return "OracleDataSourceConfigurationEntity(connectionType=" + this.getConnectionType() + ", proxyType=" + this.getProxyType() + ", networkAlias=" + this.getNetworkAlias() + ", sid=" + this.getSid() + ", serviceName=" + this.getServiceName() + ", isDBProxy=" + this.getIsDBProxy() + ", hostName=" + this.getHostName() + ", port=" + this.getPort() + ", proxyClient=" + this.getProxyClient() + ", customJDBCString=" + this.getCustomJDBCString() + ", userName=" + this.getUserName() + ", sshForwardingPort=" + this.getSshForwardingPort() + ", cloudWalletConfFile=" + this.getCloudWalletConfFile() + ", sshKeyFile=" + this.getSshKeyFile() + ", ldapURL=" + this.getLdapURL() + ", additionalParameters=" + this.getAdditionalParameters() + ", sshHostName=" + this.getSshHostName() + ", sshUserName=" + this.getSshUserName() + ", password=" + this.getPassword() + ", proxyPassword=" + this.getProxyPassword() + ", sshPassword=" + this.getSshPassword() + ", cloudWalletS3URL=" + this.getCloudWalletS3URL() + ", sshKeyFileS3URL=" + this.getSshKeyFileS3URL() + ")";
    }
}
