/*
 * Follows HTTP redirects itself inside the client's exec chain. execute loops: it sends the
 * current request down the chain and asks the default strategy whether the answer is a redirect.
 * If it is, execute builds the next request with buildRedirect and its route with routeTo, then
 * repeats. Each follow-up takes the first request's headers before the Authorization and Referer
 * rules apply. The loop ends on a non-redirect response, or throws once the count reaches the
 * configured maximum.
 */
package com.draralio.apiautomator.http.interceptors;

import java.io.IOException;
import java.net.URI;

import org.apache.hc.client5.http.HttpRoute;
import org.apache.hc.client5.http.RedirectException;
import org.apache.hc.client5.http.classic.ExecChain;
import org.apache.hc.client5.http.classic.ExecChainHandler;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.DefaultRedirectStrategy;
import org.apache.hc.client5.http.impl.DefaultSchemePortResolver;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.client5.http.protocol.RedirectStrategy;
import org.apache.hc.client5.http.utils.URIUtils;
import org.apache.hc.core5.http.ClassicHttpRequest;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpException;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.Method;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The redirect step of the API step client's chain: follows redirects up to the request config's max redirects,
 * with the original method or not (301/302/303 turn into GET otherwise), dropping the Referer header or not and
 * keeping the Authorization header or not.
 */
public class CustomRedirectExecInterceptor implements ExecChainHandler {
  private static final Logger log = LogManager.getLogger(CustomRedirectExecInterceptor.class);

  /**
   * When true, a 301, 302 or 303 keeps the previous method and body instead of becoming GET.
   */
  private final boolean followOriginalHttpMethod;
  private final boolean removeRefererOnRedirect;
  private final boolean followAuthorizationHeader;
  /**
   * Used only to detect redirects and resolve Location; the follow-up request is built here.
   */
  private final RedirectStrategy redirectStrategy = DefaultRedirectStrategy.INSTANCE;

  public CustomRedirectExecInterceptor(boolean followOriginalHttpMethod, boolean removeRefererOnRedirect,
                                       boolean followAuthorizationHeader) {
    this.followOriginalHttpMethod = followOriginalHttpMethod;
    this.removeRefererOnRedirect = removeRefererOnRedirect;
    this.followAuthorizationHeader = followAuthorizationHeader;
  }

  @Override
  public ClassicHttpResponse execute(ClassicHttpRequest request, ExecChain.Scope scope, ExecChain chain)
      throws IOException, HttpException {
    HttpClientContext context = scope.clientContext;
    // Read once, so the same config governs every hop of this call.
    RequestConfig config = context.getRequestConfigOrDefault();
    int maxRedirects = config.getMaxRedirects();
    ClassicHttpRequest currentRequest = request;
    ExecChain.Scope currentScope = scope;
    // redirectCount is the number of redirects already followed; with maxRedirects 3, three are
    // followed and a fourth redirect response throws.
    for (int redirectCount = 0; ; redirectCount++) {
      ClassicHttpResponse response = chain.proceed(currentRequest, currentScope);
      // With redirects disabled, or on a non-redirect response, the response goes back to the
      // caller still open.
      if (!config.isRedirectsEnabled() || !redirectStrategy.isRedirected(currentRequest, response, context)) {
        return response;
      }
      if (redirectCount >= maxRedirects) {
        // Closed before throwing, because the caller never receives this response.
        response.close();
        throw new RedirectException("Maximum redirects (" + maxRedirects + ") exceeded");
      }
      // Resolves a relative Location against the current request.
      URI location = redirectStrategy.getLocationURI(currentRequest, response, context);
      // Headers come from the first scope's original request on every hop, not from the previous
      // redirect.
      ClassicHttpRequest redirect = buildRedirect(currentRequest, scope.originalRequest, response.getCode(), location);
      // Drains and closes the redirect response before the next hop goes out on the same exec
      // runtime.
      EntityUtils.consume(response.getEntity());
      response.close();
      log.debug("Redirecting {} to {}", redirect.getMethod(), location);
      // The new scope carries the redirect as its request and a route that may point at another
      // host; exchangeId, runtime and context are shared.
      currentScope = new ExecChain.Scope(scope.exchangeId, routeTo(location, scope.route), redirect,
          scope.execRuntime, context);
      currentRequest = redirect;
    }
  }

  private ClassicHttpRequest buildRedirect(ClassicHttpRequest previous, ClassicHttpRequest original, int status, URI location) {
    // Example: a POST answered with 302 becomes a body-less GET when followOriginalHttpMethod is
    // false; a 307 or 308 keeps POST, and a GET or HEAD never changes.
    boolean changeToGet = !followOriginalHttpMethod
        && (status == HttpStatus.SC_MOVED_PERMANENTLY || status == HttpStatus.SC_MOVED_TEMPORARILY || status == HttpStatus.SC_SEE_OTHER)
        && !Method.GET.isSame(previous.getMethod()) && !Method.HEAD.isSame(previous.getMethod());
    // Otherwise the previous request is copied with its method and entity, and only the URI is
    // changed.
    ClassicHttpRequest redirect = changeToGet
        ? ClassicRequestBuilder.get(location).build()
        : ClassicRequestBuilder.copy(previous).setUri(location).build();
    // Replaces all headers with the original request's set, which drops any header the copy
    // carried.
    redirect.setHeaders(original.getHeaders());
    if (changeToGet) {
      // A GET has no body, so the original Content-Type no longer applies.
      redirect.removeHeaders(HttpHeaders.CONTENT_TYPE);
    }
    if (!followAuthorizationHeader) {
      redirect.removeHeaders(HttpHeaders.AUTHORIZATION);
    }
    // Any Referer taken from the original is cleared first, so at most one Referer remains, and it
    // points to the previous URI.
    redirect.removeHeaders("Referer");
    if (!removeRefererOnRedirect) {
      try {
        redirect.setHeader("Referer", previous.getUri().toString());
      } catch (Exception e) {
        log.debug("No referrer for the redirect: {}", e.getMessage());
      }
    }
    return redirect;
  }

  private HttpRoute routeTo(URI location, HttpRoute previousRoute) {
    // Takes the target host from the Location; a missing port is filled in from the scheme, e.g.
    // 443 for https, so it can compare equal to the route's host.
    HttpHost target = URIUtils.extractHost(location);
    if (target.getPort() < 0) {
      target = new HttpHost(target.getSchemeName(), target.getHostName(), DefaultSchemePortResolver.INSTANCE.resolve(target));
    }
    // The same scheme, host and port keeps the existing route as it is.
    if (target.equals(previousRoute.getTargetHost())) {
      return previousRoute;
    }
    // A new host keeps the earlier proxy, if there is one, and is marked secure only for https.
    boolean secure = "https".equalsIgnoreCase(target.getSchemeName());
    HttpHost proxy = previousRoute.getProxyHost();
    return proxy == null ? new HttpRoute(target, null, secure) : new HttpRoute(target, null, proxy, secure);
  }
}
