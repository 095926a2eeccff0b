/*
 * Configures a plain HttpClientBuilder from three JVM system properties, each read with
 * Boolean.getBoolean, so a flag is on only when its property equals "true", ignoring case. The
 * system proxy flag installs a route planner on the default ProxySelector, the system properties
 * flag makes the builder honour standard JVM settings, and the delegate flag swaps in a connection
 * manager that trusts any server certificate. The first two flags are also read by
 * APIStepHttpClientBuilder.
 */
package com.draralio.apiautomator.http.builders;

import java.net.ProxySelector;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import lombok.extern.log4j.Log4j2;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.client5.http.ssl.DefaultClientTlsStrategy;
import org.apache.hc.client5.http.ssl.TrustAllStrategy;
import org.apache.hc.core5.ssl.SSLContextBuilder;

@Log4j2
public class DraralioHttpClientBuilder {
  public static HttpClientBuilder createHttpClientBuilder() {
    var builder = HttpClientBuilder.create();
    if (isUseSystemProxyEnabled()) {
      var routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
      builder.setRoutePlanner(routePlanner);
    }
    if (isUseSystemPropertyEnabled()) {
      builder.useSystemProperties();
    }
    // If the trust-all manager fails to build, null is passed here and the builder falls back to
    // creating its own default connection manager.
    if (isDelegateSSLValidationEnabled()) {
      builder.setConnectionManager(buildTrustAllConnectionManager());
    }
    return builder;
  }

  public static boolean isUseSystemProxyEnabled() {
    return Boolean.getBoolean("TS_USE_SYSTEM_PROXY");
  }

  public static boolean isUseSystemPropertyEnabled() {
    return Boolean.getBoolean("TS_USE_SYSTEM_PROPERTIES");
  }

  public static boolean isDelegateSSLValidationEnabled() {
    return Boolean.getBoolean("TS_DELEGATE_SSL_VALIDATION");
  }

  /**
   * Any failure is logged at debug level only and yields null.
   */
  private static PoolingHttpClientConnectionManager buildTrustAllConnectionManager() {
    try {
      return PoolingHttpClientConnectionManagerBuilder.create()
          .setTlsSocketStrategy(buildTrustAllTLSStrategy())
          .build();
    } catch (Exception e) {
      log.debug("Failed to create http connection manager {}", e.getMessage(), e);
    }
    return null;
  }

  /**
   * TrustAllStrategy accepts every server certificate chain; host name checking is left to the
   * strategy's defaults.
   */
  private static DefaultClientTlsStrategy buildTrustAllTLSStrategy()
      throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
    return new DefaultClientTlsStrategy(
        SSLContextBuilder.create()
            .loadTrustMaterial(TrustAllStrategy.INSTANCE).build());
  }
}
