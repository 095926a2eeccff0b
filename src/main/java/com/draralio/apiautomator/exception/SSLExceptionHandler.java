/*
 * Turns SSL failures into DraralioAPIException messages. It walks the cause chain to a fixed depth
 * and matches cause types or exact message texts against known certificate, key-size and algorithm
 * problems. Each public entry point tries its specific checks first and falls back to a generic
 * SSL message. Every method ends in a throw, so none returns normally. Each handler logs the
 * matched throwable before throwing.
 */
package com.draralio.apiautomator.exception;

import java.security.InvalidAlgorithmParameterException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateExpiredException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SSLExceptionHandler {

    private static final Logger log = LogManager.getLogger(SSLExceptionHandler.class);
    /**
     * Compared with equals, so any change in the wording of the underlying message drops the case
     * into the generic SSL message.
     */
    private static final String SELF_SIGNED_CERT_ERROR_PATTERN = "unable to find valid certification path to requested target";
    private static final String DH_SERVER_KEY_ERROR_PATTERN = "DH ServerKeyExchange does not comply to algorithm constraints";

    /**
     * Looks two causes deep, at the cause of the cause; if either level is null, the generic
     * message for the outer exception is used.
     */
    public void handleSSLHandshakeException(Exception e) throws DraralioAPIException {
        Throwable ex = e.getCause();
        if (ex != null) {
            Throwable exc = ex.getCause();
            if (exc != null)
                handleSunValidatorExceptions(exc);
        }
        handleGenericSSLException(e);
    }

    private void handleSunValidatorExceptions(Throwable e) throws DraralioAPIException {
        // For a CertPathValidatorException, its own cause is what gets checked for expiry; the
        // exception itself is checked when it has no cause.
        if (e instanceof CertPathValidatorException)
            handleCertPathValidatorException(e.getCause() != null ? e.getCause() : e);
        else if (SELF_SIGNED_CERT_ERROR_PATTERN.equals(e.getMessage()))
            handleSelfSignedCertificateException(e);
        else if (DH_SERVER_KEY_ERROR_PATTERN.equals(e.getMessage()))
            handleDHKeySizeConstraintException(e);
        // Reached only when no case matched; the generic message then reports this inner
        // throwable's text, not the text of the outer handshake exception.
        handleGenericSSLException(e);
    }

    private void handleCertPathValidatorException(Throwable e) throws DraralioAPIException {
        if (e instanceof CertificateExpiredException)
            handleCertificateExpiredException(e);
        handleGenericSSLException(e);
    }

    private void handleCertificateExpiredException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        // The two-argument form passes the underlying message alongside the fixed text.
        throw new DraralioAPIException(ExceptionMessages.SSL_CERTIFICATE_EXPIRED, e.getLocalizedMessage());
    }

    private void handleSelfSignedCertificateException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(ExceptionMessages.SSL_SELF_SIGNED_CERTS, e.getLocalizedMessage());
    }

    private void handleDHKeySizeConstraintException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(ExceptionMessages.SSL_DH_KEY_SIZE_EXCEPTION, e.getLocalizedMessage());
    }

    /**
     * When the cause is a RuntimeException, checks one level further down for a wrapped
     * InvalidAlgorithmParameterException.
     */
    public void handleSSLException(Exception e) throws DraralioAPIException {
        Throwable ex = e.getCause();
        if (ex instanceof RuntimeException)
            handleSSLRuntimeExceptions(ex);
        handleGenericSSLException(e);
    }

    private void handleSSLRuntimeExceptions(Throwable e) throws DraralioAPIException {
        Throwable ex = e.getCause();
        if (ex instanceof InvalidAlgorithmParameterException)
            handleInvalidAlgorithmException(ex);
        handleGenericSSLException(e);
    }

    private void handleInvalidAlgorithmException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.SSL_INVALID_ALGORITHM, e.getLocalizedMessage()));
    }

    public void handlePeerUnverifiedException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.SSL_WRONG_HOST, e.getLocalizedMessage()));
    }

    private void handleGenericSSLException(Throwable e) throws DraralioAPIException {
        log.error(e.getLocalizedMessage(), e);
        throw new DraralioAPIException(String.format(ExceptionMessages.SSL_GENERIC_ERROR, e.getLocalizedMessage()));
    }

}
