/*
 * Translates network, SSL and URI failures from an HTTP call into a DraralioAPIException with a
 * readable message, and logs the original first. Each instance is built for one request URL. That
 * URL is reused in the unknown-host and invalid-URL messages and is scanned for a runtime-variable
 * marker. handleException picks a handler by exception type and sends SSL types to
 * SSLExceptionHandler. Every path ends in a throw, so the method never returns normally.
 */
package com.draralio.apiautomator.exception;

import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.hc.client5.http.HttpHostConnectException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GlobalExceptionHandler {

    private static final Logger log = LogManager.getLogger(GlobalExceptionHandler.class);
    private final String URL;

    public GlobalExceptionHandler(String URL) {
        this.URL = URL;
    }

    /**
     * Order matters: SSLHandshakeException and SSLPeerUnverifiedException extend SSLException, so
     * they must be tested first or the broader branch would catch them.
     */
    public void handleException(Exception e) throws DraralioAPIException {
        if (e instanceof SSLHandshakeException)
            new SSLExceptionHandler().handleSSLHandshakeException(e);
        else if (e instanceof SSLPeerUnverifiedException)
            new SSLExceptionHandler().handlePeerUnverifiedException(e);
        else if (e instanceof SSLException)
            new SSLExceptionHandler().handleSSLException(e);
        else if (e instanceof UnknownHostException)
            handleUnknownHostException(e);
        else if (e instanceof SocketTimeoutException)
            handleSocketTimeoutException(e);
        else if (e instanceof HttpHostConnectException)
            handleConnectionTimeoutException(e);
        else if (e instanceof IllegalArgumentException)
            handleIllegalArgumentException(e);
        // Reached only when no branch matched, since every branch handler throws.
        handleGenericException(e);
    }

    private void handleSocketTimeoutException(Exception e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(ExceptionMessages.SOCKET_TIMEOUT_EXCEPTION);
    }

    private void handleConnectionTimeoutException(Exception e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.CONNECT_TIMEOUT_EXCEPTION,
                ((HttpHostConnectException) e).getHost().getHostName()));
    }

    private void handleUnknownHostException(Exception e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.UNKNOWN_HOST_EXCEPTION, URL));
    }

    /**
     * An IllegalArgumentException that wraps a URISyntaxException is treated as a bad URL; any
     * other goes to the generic message.
     */
    private void handleIllegalArgumentException(Exception e) throws DraralioAPIException {
        if (e.getCause() instanceof URISyntaxException)
            handleURISyntaxException(e);
        handleGenericException(e);
    }

    private void handleURISyntaxException(Exception e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        // Runs first so that an unresolved runtime variable gets its own message; when no variable
        // is found it returns, and the invalid-URL message is thrown.
        handleRuntimeVariableDataException(e);
        throw new DraralioAPIException(String.format(ExceptionMessages.INVALID_HOST_EXCEPTION, URL));
    }

    private void handleGenericException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.GENERIC_ERROR, e.getLocalizedMessage()));
    }

    private void handleRuntimeVariableDataException(Exception e) throws DraralioAPIException {
        int startIndex = this.URL.indexOf("$|");
        if (startIndex != -1 && this.URL.indexOf("|", startIndex + 2) != -1 && ((URISyntaxException) e.getCause()).getIndex() >= startIndex) {
            int endIndex = this.URL.indexOf("|", startIndex + 2);
            String runtimeVariableName = this.URL.substring(startIndex + 2, endIndex);
            throw new DraralioAPIException(String.format(ExceptionMessages.UNRESOLVED_RUNTIME_VARIABLE_EXCEPTION, runtimeVariableName));
        } else {
            log.debug("The runtime variable pattern wasn't found or the exception is thrown before the runtime variable.");
        }
    }

}
