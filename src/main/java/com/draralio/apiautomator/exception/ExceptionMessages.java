/*
 * Holds the message texts shown to users for connection, timeout, SSL and runtime-variable errors,
 * as format strings wherever a %s slot appears.
 */
package com.draralio.apiautomator.exception;

public class ExceptionMessages {

    public static final String SSL_CERTIFICATE_EXPIRED = "SSL Error: Certificate has expired";
    public static final String SSL_SELF_SIGNED_CERTS = "SSL Error: Self signed certificate in certificate chain";
    public static final String SSL_DH_KEY_SIZE_EXCEPTION = "SSL Error: Certificate is using DH key size less than 2048";
    /**
     * SSL_GENERIC_ERROR, SSL_WRONG_HOST and SSL_INVALID_ALGORITHM share one format, so the
     * formatted text alone cannot tell them apart.
     */
    public static final String SSL_GENERIC_ERROR = "SSL Error: %s";
    public static final String SSL_WRONG_HOST = "SSL Error: %s";
    public static final String SSL_INVALID_ALGORITHM = "SSL Error: %s";
    public static final String GENERIC_ERROR = "Error: %s";
    public static final String INVALID_HOST_EXCEPTION = "Error: Invalid input entered in URL: %s";
    public static final String UNKNOWN_HOST_EXCEPTION = "Error: Unable to resolve the hostname: %s. Please check the entered URL.";
    /**
     * Has no %s slot, so callers pass it as it stands without formatting.
     */
    public static final String SOCKET_TIMEOUT_EXCEPTION = "Error: Socket timed out. Server took too long to respond.";
    public static final String CONNECT_TIMEOUT_EXCEPTION = "Error: Connection timed out. Connect to host '%s' failed.";
    public static final String SET_REQUEST_TIMEOUT_EXCEPTION = "Request exceeded the set timeout duration.";
    /**
     * Embeds HTML tags and an anchor, and matches the runtime-variable text that
     * VariableNotFoundException builds.
     */
    public static final String UNRESOLVED_RUNTIME_VARIABLE_EXCEPTION = "No data available for runtime test data variable <b>%s</b>. " +
            "Refer previous Test Steps in this Test Case or Test Steps in other Test Cases to know the variable names saved by using store(grammar) action Test Steps. " +
            "Go to <a href=\"https://draralio.com/docs/test-data/types/runtime/\" target=\"_blank\"><b>https://draralio.com/docs/test-data/types/runtime/</b></a> to know more about runtime test data.";
}
