/*
 * Chooses which configured client certificate applies to a request URL and builds the TLS socket
 * factory that presents it. Matching parses the URL's host and port (443 when absent), keeps
 * certificates whose port and host fit, and prefers an exact host over a wildcard, then a specific
 * port over the any-port value. The socket factory's SSL context gets trust material (trust-all
 * when verification is off, else the certificate's CA if given) and key material from a PFX store
 * or from a PEM certificate plus PKCS#8 key. Security and I/O failures while building surface as a
 * RuntimeException.
 */
package com.draralio.apiautomator.http.builders;

import com.draralio.apiautomator.request.settings.ClientCertificateFormat;
import com.draralio.apiautomator.request.settings.ClientCertificateSettings;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Comparator;
import java.util.List;

import lombok.extern.log4j.Log4j2;
import org.apache.hc.client5.http.ssl.NoopHostnameVerifier;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactoryBuilder;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.ssl.SSLContextBuilder;

@Log4j2
public class ClientCertificateSslSocketFactoryBuilder {
  /**
   * Used for URLs without a port and certificates without a port alike; the URL scheme is not
   * checked, so an http URL with no port is also matched as 443.
   */
  private static final int DEFAULT_HTTPS_PORT = 443;
  /**
   * A certificate port of 0 matches every request port.
   */
  private static final int ANY_PORT = 0;
  private static final String CLIENT_CERT_ALIAS = "client-cert";
  private static final String CA_CERT_ALIAS = "ca-cert";
  /**
   * Tried in this order when decoding a PEM private key.
   */
  private static final String[] PRIVATE_KEY_ALGORITHMS = {"RSA", "EC"};

  /**
   * Returns null for an empty list, an empty or unparsable URL, a URL without a host, or when
   * nothing matches.
   */
  public ClientCertificateSettings findMatchingClientCertificate(
      String requestUrl, List<ClientCertificateSettings> certificates) {
    if (ListUtils.isEmpty(certificates) || StringUtils.isEmpty(requestUrl)) {
      return null;
    }
    URI uri;
    try {
      uri = new URI(requestUrl);
    } catch (URISyntaxException e) {
      log.warn("Unable to parse request URL for client certificate matching: {}", requestUrl);
      return null;
    }

    String host = uri.getHost();
    if (host == null) {
      return null;
    }
    int port = uri.getPort() == -1 ? DEFAULT_HTTPS_PORT : uri.getPort();

    // Exact hosts win over wildcard hosts, specific ports over any port
    return certificates.stream()
        .filter(certificate -> matchesPort(certificate, port))
        .filter(certificate -> matchesHost(certificate, host))
        .min(Comparator.comparing((ClientCertificateSettings certificate) -> isWildcardHost(certificate.getHost()))
            .thenComparing(certificate -> isAnyPort(certificate.getPort())))
        .orElse(null);
  }

  private boolean matchesPort(ClientCertificateSettings certificate, int port) {
    Integer certificatePort = certificate.getPort() == null ? DEFAULT_HTTPS_PORT : certificate.getPort();
    return isAnyPort(certificatePort) || certificatePort == port;
  }

  private boolean isAnyPort(Integer port) {
    return port != null && port == ANY_PORT;
  }

  /**
   * A certificate with an empty host never matches.
   */
  private boolean matchesHost(ClientCertificateSettings certificate, String host) {
    String certificateHost = certificate.getHost();
    if (StringUtils.isEmpty(certificateHost)) {
      return false;
    }
    if (isWildcardHost(certificateHost)) {
      return matchesWildcardHost(certificateHost, host);
    }
    return certificateHost.equalsIgnoreCase(host);
  }

  /**
   * The wildcard covers exactly one label, compared case-insensitively. For *.svc.test, a.svc.test
   * gives label a and matches; b.a.svc.test gives b.a and fails; svc.test itself lacks the
   * .svc.test suffix and fails.
   */
  private boolean matchesWildcardHost(String certificateHost, String host) {
    String suffix = certificateHost.substring(1);
    if (!host.toLowerCase().endsWith(suffix.toLowerCase())) {
      return false;
    }
    String label = host.substring(0, host.length() - suffix.length());
    return !label.isEmpty() && !label.contains(".");
  }

  private boolean isWildcardHost(String host) {
    return host != null && host.startsWith("*.");
  }

  /**
   * clientCertificate may be null, giving a context with no key material; tlsVersions and ciphers
   * may be null as well.
   */
  public SSLConnectionSocketFactory buildSocketFactory(
      ClientCertificateSettings clientCertificate, boolean sslVerificationDisabled, String[] tlsVersions, String[] ciphers) {
    try {
      var sslContextBuilder = SSLContextBuilder.create();
      includeTrustMaterial(sslContextBuilder, clientCertificate, sslVerificationDisabled);
      if (clientCertificate != null) {
        var keyPassword = clientCertificatePassword(clientCertificate);
        sslContextBuilder.loadKeyMaterial(buildKeyStore(clientCertificate, keyPassword), keyPassword);
      }
      var factoryBuilder =
          SSLConnectionSocketFactoryBuilder.create().setSslContext(sslContextBuilder.build())
              .setTlsVersions(tlsVersions).setCiphers(ciphers);
      // Disabled verification also skips the host name check, on top of trusting every server
      // chain.
      if (sslVerificationDisabled) {
        factoryBuilder.setHostnameVerifier(NoopHostnameVerifier.INSTANCE);
      }
      return factoryBuilder.build();
    } catch (GeneralSecurityException | IOException e) {
      throw new RuntimeException("Failed to configure TLS for the request", e);
    }
  }

  /**
   * The SSL context uses only loaded trust material. A CA given here becomes the sole trusted
   * root; when none is loaded, the JVM's default trust applies.
   */
  private void includeTrustMaterial(
      SSLContextBuilder sslContextBuilder,
      ClientCertificateSettings clientCertificate,
      boolean sslVerificationDisabled)
      throws GeneralSecurityException, IOException {

    if (sslVerificationDisabled) {
      sslContextBuilder.loadTrustMaterial(TrustAllStrategy.INSTANCE);
    } else if (clientCertificate != null && clientCertificate.getCaCertificateContent() != null) {
      sslContextBuilder.loadTrustMaterial(buildTrustStore(clientCertificate), null);
    }
  }

  private KeyStore buildTrustStore(ClientCertificateSettings clientCertificate)
      throws GeneralSecurityException, IOException {
    var certificateFactory = CertificateFactory.getInstance("X.509");
    var caCertificate =
        certificateFactory.generateCertificate(
            new ByteArrayInputStream(clientCertificate.getCaCertificateContent()));
    var trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with null initialises an empty store, which KeyStore requires before any entry can
    // be set.
    trustStore.load(null, null);
    trustStore.setCertificateEntry(CA_CERT_ALIAS, caCertificate);
    return trustStore;
  }

  /**
   * The same password opens a PFX store and protects the key entry built from PEM; a null
   * passphrase becomes an empty one.
   */
  private char[] clientCertificatePassword(ClientCertificateSettings clientCertificate) {
    String passphrase = clientCertificate.getPassphrase();
    return passphrase == null ? new char[0] : passphrase.toCharArray();
  }

  private KeyStore buildKeyStore(
      ClientCertificateSettings clientCertificate, char[] keyPassword)
      throws GeneralSecurityException, IOException {
    // Any format other than PFX, null included, takes the PEM path.
    if (clientCertificate.getFormat() == ClientCertificateFormat.PFX) {
      var keyStore = KeyStore.getInstance("PKCS12");
      keyStore.load(new ByteArrayInputStream(clientCertificate.getCertificateContent()), keyPassword);
      return keyStore;
    }
    return buildKeyStoreFromPem(clientCertificate, keyPassword);
  }

  /**
   * Only one certificate is read from the content, so the key entry's chain holds just that
   * certificate. The private key bytes must be raw PKCS#8 as PKCS8EncodedKeySpec takes them.
   */
  private KeyStore buildKeyStoreFromPem(
      ClientCertificateSettings clientCertificate, char[] keyPassword)
      throws GeneralSecurityException, IOException {
    var certificateFactory = CertificateFactory.getInstance("X.509");
    var certificate =
        certificateFactory.generateCertificate(
            new ByteArrayInputStream(clientCertificate.getCertificateContent()));
    var privateKey = buildPrivateKey(clientCertificate.getPrivateKeyContent());
    var keyStore = KeyStore.getInstance("PKCS12");
    keyStore.load(null, null);
    keyStore.setKeyEntry(CLIENT_CERT_ALIAS, privateKey, keyPassword, new Certificate[] {certificate});
    return keyStore;
  }

  /**
   * Each algorithm that rejects the spec falls through to the next; after RSA and EC both fail,
   * the error reports the algorithm as unsupported.
   */
  private PrivateKey buildPrivateKey(byte[] pkcs8Bytes) throws GeneralSecurityException {
    var keySpec = new PKCS8EncodedKeySpec(pkcs8Bytes);
    for (var algorithm : PRIVATE_KEY_ALGORITHMS) {
      try {
        var keyFactory = KeyFactory.getInstance(algorithm);
        return keyFactory.generatePrivate(keySpec);
      } catch (InvalidKeySpecException e) {
        // Try the next supported PKCS#8 key algorithm.
      }
    }
    throw new InvalidKeySpecException("Unsupported client certificate private key algorithm");
  }
}
