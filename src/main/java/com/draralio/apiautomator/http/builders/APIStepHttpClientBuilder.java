/*
 * Builds the Apache HttpClient 5 classic client used to send one API step's request, shaped by the
 * request URL and the step's advanced settings. With no settings it returns the library's default
 * client. Otherwise a pooling connection manager is assembled first: connection timeouts, an
 * optional request timeout, and a TLS socket factory holding protocols, ciphers and the client
 * certificate matched to the URL. Then a request config is derived from the field defaults. The
 * client adds NTLM to the standard auth schemes, an optional redirect interceptor, a tunnel proxy
 * and mock-server headers, plus system proxy and property switches read from
 * DraralioHttpClientBuilder.
 */
package com.draralio.apiautomator.http.builders;

import com.draralio.apiautomator.http.defaults.HttpClientDefaults;
import com.draralio.apiautomator.http.interceptors.CustomRedirectExecInterceptor;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.net.ProxySelector;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.extern.log4j.Log4j2;
import org.apache.hc.client5.http.auth.AuthSchemeFactory;
import org.apache.hc.client5.http.auth.StandardAuthScheme;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.config.TlsConfig;
import org.apache.hc.client5.http.impl.ChainElement;
import org.apache.hc.client5.http.impl.auth.BasicSchemeFactory;
import org.apache.hc.client5.http.impl.auth.BearerSchemeFactory;
import org.apache.hc.client5.http.impl.auth.DigestSchemeFactory;
import org.apache.hc.client5.http.impl.auth.NTLMSchemeFactory;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.impl.routing.SystemDefaultRoutePlanner;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.config.RegistryBuilder;
import org.apache.hc.core5.pool.PoolReusePolicy;
import org.apache.hc.core5.util.TimeValue;
import org.apache.hc.core5.util.Timeout;

@Log4j2
public class APIStepHttpClientBuilder {
  private final String requestUrl;
  /**
   * May be null; build() then skips every custom setting, so the private helpers below that read
   * it are only reached after that check.
   */
  private final APIStepAdvancedSettings advancedSettings;
  /**
   * One instance per builder, used first to pick the client certificate for requestUrl and then to
   * build the socket factory from it.
   */
  private final ClientCertificateSslSocketFactoryBuilder clientCertificateSslSocketFactoryBuilder =
      new ClientCertificateSslSocketFactoryBuilder();

  /**
   * Base config that buildDefaultRequestConfig copies. The redirects-enabled flag and the
   * max-redirect count set here are always overwritten from the settings there. The strict cookie
   * spec, disabled expect-continue and the auth preference order (bearer, digest, basic, NTLM)
   * carry through unchanged.
   */
  private final RequestConfig defaultRequestConfig =
      RequestConfig.custom()
          .setCookieSpec("strict")
          .setExpectContinueEnabled(false)
          // Redirects are switched on per request from the advanced settings
          .setRedirectsEnabled(false)
          .setMaxRedirects(10)
          // NTLM (for the NTLM authenticator's credentials) is not among the client's default schemes
          .setTargetPreferredAuthSchemes(List.of(StandardAuthScheme.BEARER, StandardAuthScheme.DIGEST,
              StandardAuthScheme.BASIC, StandardAuthScheme.NTLM))
          .build();

  /**
   * Connect and socket timeouts of 120 s, a check of pooled connections idle for 120 s before
   * reuse, and a one-hour lifetime. Replaced as a whole when a positive request timeout is set.
   */
  private final ConnectionConfig defaultConnectionConfig =
      ConnectionConfig.custom()
          .setConnectTimeout(Timeout.ofSeconds(120))
          .setSocketTimeout(Timeout.ofSeconds(120))
          .setValidateAfterInactivity(TimeValue.ofSeconds(120))
          .setTimeToLive(TimeValue.ofHours(1))
          .build();


  public APIStepHttpClientBuilder(String requestUrl, APIStepAdvancedSettings advancedSettings) {
    this.requestUrl = requestUrl;
    this.advancedSettings = advancedSettings;
  }

  /**
   * With null settings the URL is ignored too: no client certificate, TLS choices or system proxy
   * flags are applied.
   */
  public CloseableHttpClient build() {
    if (advancedSettings == null) {
      return HttpClients.createDefault();
    }
    return buildCustomHttpClient();
  }

  /**
   * The four registered auth factories match the four names in the preferred-scheme list of the
   * request config, so each preferred scheme has an implementation.
   */
  private CloseableHttpClient buildCustomHttpClient() {
    var connManager = buildConnectionManager();
    var requestConfig = buildDefaultRequestConfig();
    var builder =
        HttpClients.custom()
            .setConnectionManager(connManager)
            .setDefaultRequestConfig(requestConfig)
            .setDefaultAuthSchemeRegistry(RegistryBuilder.<AuthSchemeFactory>create()
                .register(StandardAuthScheme.BASIC, BasicSchemeFactory.INSTANCE)
                .register(StandardAuthScheme.DIGEST, DigestSchemeFactory.INSTANCE)
                .register(StandardAuthScheme.BEARER, BearerSchemeFactory.INSTANCE)
                .register(StandardAuthScheme.NTLM, NTLMSchemeFactory.INSTANCE).build())
            .setUserAgent("Draralio-API-Testing");

    // Swaps the library's standard redirect element of the exec chain, found by its name, for the
    // custom interceptor. This happens under the same flag that enables redirects in the request
    // config.
    if (isFollowRedirectEnabled()) {
      var redirectExecInterceptor = buildCustomRedirectExecInterceptor();
      builder.replaceExecInterceptor(ChainElement.REDIRECT.name(), redirectExecInterceptor);
    }

    // Enabled by a non-empty tunnel name, while the proxy itself is built only from the tunnel
    // hostname and port.
    if(isConnectTunnelEnabled()) {
      var hostname = advancedSettings.getConnectTunnelHostname();
      var port = advancedSettings.getConnectTunnelPort();
      builder.setProxy(new HttpHost(hostname, port));
    }

    if (isMockServerHeadersPresent()) {
      // Runs ahead of the other request interceptors and reads the header map on every request
      // rather than once at build time; addHeader appends, so a header already present ends up
      // with two values.
      builder.addRequestInterceptorFirst((request, entity, context) -> {
        for (Map.Entry<String, String> header : advancedSettings.getMockServerHeaders().entrySet()) {
          request.addHeader(header.getKey(), header.getValue());
        }
      });
    }
    // When a route planner is set, the client routes with it instead of the proxy given to
    // setProxy.
    if (DraralioHttpClientBuilder.isUseSystemProxyEnabled()) {
      var routePlanner = new SystemDefaultRoutePlanner(ProxySelector.getDefault());
      builder.setRoutePlanner(routePlanner);
    }
    if (DraralioHttpClientBuilder.isUseSystemPropertyEnabled()) {
      builder.useSystemProperties();
    }
    return builder.build();
  }

  /**
   * includeRequestTimeoutConfig must stay after includeDefaultConnectionConfig, because its
   * connection config replaces the default one when a request timeout is set.
   */
  private PoolingHttpClientConnectionManager buildConnectionManager() {
    var connBuilder = PoolingHttpClientConnectionManagerBuilder.create();
    includeDefaultConnectionConfig(connBuilder);
    includeSSLSettings(connBuilder);
    includeTLSConfig(connBuilder);
    includeRequestTimeoutConfig(connBuilder);
    return connBuilder
        .setConnPoolPolicy(PoolReusePolicy.FIFO)
        .build();
  }

  private void includeDefaultConnectionConfig(PoolingHttpClientConnectionManagerBuilder connBuilder) {
    connBuilder.setDefaultConnectionConfig(defaultConnectionConfig);
  }

  private void includeSSLSettings(PoolingHttpClientConnectionManagerBuilder connBuilder) {
    var clientCertificate =
        clientCertificateSslSocketFactoryBuilder.findMatchingClientCertificate(
            requestUrl, advancedSettings.getClientCertificates());
    // The socket factory applies the protocols and ciphers: the TlsConfig's are not used by classic connections
    connBuilder.setSSLSocketFactory(
        clientCertificateSslSocketFactoryBuilder.buildSocketFactory(
            clientCertificate, isSSLVerificationDisabled(), getSupportedProtocols(), getSupportedCipherSuites()));
  }

  /**
   * Adds a 30 s TLS handshake timeout and repeats the same protocol and cipher arrays given to the
   * socket factory.
   */
  private void includeTLSConfig(PoolingHttpClientConnectionManagerBuilder connBuilder) {
    var tlsConfig =
        TlsConfig.custom()
            .setHandshakeTimeout(Timeout.ofSeconds(30))
            .setSupportedProtocols(getSupportedProtocols())
            .setSupportedCipherSuites(getSupportedCipherSuites())
            .build();
    connBuilder.setDefaultTlsConfig(tlsConfig);
  }

  /**
   * The timeout is in seconds and changes only the socket timeout; e.g. 15 gives a 15 s socket
   * timeout with the other values as in the default. Null, zero or negative keeps the 120 s
   * default.
   */
  private void includeRequestTimeoutConfig(PoolingHttpClientConnectionManagerBuilder connBuilder) {
    var requestTimeout = advancedSettings.getRequestTimeout();
    if(requestTimeout != null && requestTimeout > 0){
      var requestTimeoutConnectionConfig =  ConnectionConfig.custom()
              .setConnectTimeout(Timeout.ofSeconds(120))
              .setSocketTimeout(Timeout.ofSeconds(requestTimeout))
              .setValidateAfterInactivity(TimeValue.ofSeconds(120))
              .setTimeToLive(TimeValue.ofHours(1))
              .build();
      connBuilder.setDefaultConnectionConfig(requestTimeoutConnectionConfig);
    }
  }

  /**
   * Verification stays on when the setting is null; only an explicit false disables it.
   */
  private boolean isSSLVerificationDisabled() {
    return advancedSettings.getEnableSslVerification() != null
        && !advancedSettings.getEnableSslVerification();
  }

  /**
   * Removes each disabled name, matched exactly, from the default protocol list. E.g. defaults
   * {TLSv1.2, TLSv1.3} with TLSv1.2 disabled give {TLSv1.3}; disabling every default yields an
   * empty array.
   */
  private String[] getSupportedProtocols() {
    var disabledProtocols = advancedSettings.getProtocolsDisableDuringHandshake();
    if (ListUtils.isEmpty(disabledProtocols)) {
      return HttpClientDefaults.DEFAULT_SUPPORTED_TLS_PROTOCOLS;
    }
    return Arrays.stream(HttpClientDefaults.DEFAULT_SUPPORTED_TLS_PROTOCOLS)
        .filter(
            protocol -> !disabledProtocols.contains(protocol))
        .toArray(String[]::new);
  }

  /**
   * Null leaves the cipher choice to the socket factory's defaults rather than restricting it.
   */
  private String[] getSupportedCipherSuites() {
    var ciphers = advancedSettings.getCipherSuiteSelection();
    if (ListUtils.isNotEmpty(ciphers)) {
      return ciphers.toArray(new String[0]);
    }
    return null;
  }

  /**
   * Works on a copy, so the shared defaultRequestConfig field is left as it was.
   */
  private RequestConfig buildDefaultRequestConfig() {
    var requestConfigBuilder = RequestConfig.copy(defaultRequestConfig);
    includeFollowRedirectSettings(requestConfigBuilder);
    includeMaxRedirectSettings(requestConfigBuilder);
    return requestConfigBuilder.build();
  }

  private void includeFollowRedirectSettings(RequestConfig.Builder requestConfigBuilder) {
    requestConfigBuilder.setRedirectsEnabled(isFollowRedirectEnabled());
  }

  /**
   * Null counts as false; the same result drives both the request config flag and whether the
   * redirect interceptor is installed.
   */
  private boolean isFollowRedirectEnabled(){
    return advancedSettings.getFollowRedirect() != null && advancedSettings.getFollowRedirect();
  }

  private boolean isConnectTunnelEnabled(){
    return StringUtils.isNotEmpty(advancedSettings.getConnectTunnelName());
  }

  /**
   * Also guards against null settings itself, though the call in buildCustomHttpClient happens
   * after build() has checked them.
   */
  private boolean isMockServerHeadersPresent() {
    return advancedSettings != null && advancedSettings.getMockServerHeaders() != null && !advancedSettings.getMockServerHeaders().isEmpty();
  }

  private void includeMaxRedirectSettings(RequestConfig.Builder requestConfigBuilder) {
    requestConfigBuilder.setMaxRedirects(getMaxRedirects());
  }

  /**
   * Null falls back to 10; any other value, zero or negative included, is passed through
   * unchanged.
   */
  private int getMaxRedirects() {
    return advancedSettings.getMaxRedirections() == null ? 10 : advancedSettings.getMaxRedirections();
  }

  /**
   * Each of the three flags reads as false when its setting is null.
   */
  private CustomRedirectExecInterceptor buildCustomRedirectExecInterceptor() {
    var followOriginalHttpMethod = isFollowOriginalHttpMethodOnRedirectEnabled();
    var removeRefererOnRedirect = isRemoveRefererOnRedirect();
    var followAuthorizationHeader = isFollowAuthorizationHeader();
    return new CustomRedirectExecInterceptor(followOriginalHttpMethod, removeRefererOnRedirect, followAuthorizationHeader);
  }

  private boolean isFollowOriginalHttpMethodOnRedirectEnabled() {
    return advancedSettings.getFollowOriginalHttpMethodOnRedirect() != null
        && advancedSettings.getFollowOriginalHttpMethodOnRedirect();
  }

  private boolean isRemoveRefererOnRedirect() {
    return advancedSettings.getRemoveReferrerOnRedirect() != null
        && advancedSettings.getRemoveReferrerOnRedirect();
  }

  private boolean isFollowAuthorizationHeader() {
    return advancedSettings.getFollowAuthorizationHeader() != null
        && advancedSettings.getFollowAuthorizationHeader();
  }
}
