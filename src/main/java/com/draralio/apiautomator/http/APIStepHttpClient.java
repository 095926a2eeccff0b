/*
 * Sends HTTP requests of every standard method to one URL that is fixed when the object is built,
 * using a single Apache HttpClient 5 client made from the given advanced settings. Each verb
 * method builds a fresh request for that URL and passes it to execute. execute adds headers,
 * authorization, body, URL user info, credentials and cookies through
 * APIStepHttpClientRequestService, runs the request in a new context and wraps the timed response
 * in an APIStepHttpResponse. When digest authentication is configured and the server answers 401,
 * the request is sent a second time with an Authorization header computed from the server's
 * challenge. close releases the shared client.
 */
package com.draralio.apiautomator.http;

import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.entity.types.APIStepAuthenticationType;
import com.draralio.apiautomator.http.builders.APIStepHttpClientBuilder;
import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.authenticator.APIStepRequestDigestAuthAuthenticator;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.response.APIStepHttpResponse;
import com.draralio.apiautomator.service.APIStepHttpClientRequestService;

import java.io.IOException;

import org.apache.hc.client5.http.classic.methods.HttpDelete;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpHead;
import org.apache.hc.client5.http.classic.methods.HttpOptions;
import org.apache.hc.client5.http.classic.methods.HttpPatch;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.classic.methods.HttpTrace;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepHttpClient implements AutoCloseable {

    private static final Logger log = LogManager.getLogger(APIStepHttpClient.class);

    /**
     * Built once in the constructor and shared by every call until close.
     */
    protected CloseableHttpClient httpClient;
    /**
     * Every verb method targets this same URL; only the request object is new per call.
     */
    private final String requestUrl;

    public APIStepHttpClient(String requestUrl, APIStepAdvancedSettings httpClientAdvancedSettings) {
        this.requestUrl = requestUrl;
        httpClient = new APIStepHttpClientBuilder(requestUrl, httpClientAdvancedSettings).build();
    }

    public APIStepHttpResponse<String> get(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Making a GET request to " + requestUrl);
        HttpGet httpGet = new HttpGet(requestUrl);
        return execute(httpRequest, httpGet);
    }

    public APIStepHttpResponse<String> post(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending POST request to " + requestUrl);
        return execute(httpRequest, new HttpPost(requestUrl));
    }

    public APIStepHttpResponse<String> put(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending PUT request to " + requestUrl);
        return execute(httpRequest, new HttpPut(requestUrl));
    }

    public APIStepHttpResponse<String> patch(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending PATCH request to " + requestUrl);
        return execute(httpRequest, new HttpPatch(requestUrl));
    }

    public APIStepHttpResponse<String> delete(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending DELETE request to " + requestUrl);
        return execute(httpRequest, new HttpDelete(requestUrl));
    }

    public APIStepHttpResponse<String> head(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending HEAD request to " + requestUrl);
        return execute(httpRequest, new HttpHead(requestUrl));
    }

    public APIStepHttpResponse<String> options(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending OPTIONS request to " + requestUrl);
        return execute(httpRequest, new HttpOptions(requestUrl));
    }

    public APIStepHttpResponse<String> trace(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending TRACE request to " + requestUrl);
        return execute(httpRequest, new HttpTrace(requestUrl));
    }

    public APIStepHttpResponse<String> connect(APIStepHttpRequest httpRequest) throws IOException {
        log.info("Sending CONNECT request to " + requestUrl);
        // There is no CONNECT request class imported here, so a generic request is built from the
        // method name.
        BasicClassicHttpRequest httpConnect = new BasicClassicHttpRequest("CONNECT", requestUrl);
        return execute(httpRequest, httpConnect);
    }


    /**
     * Runs the decorating steps in a fixed order on the request, then executes it. Headers,
     * authorization and body are placed on the request itself, while credentials and cookies go
     * into the per-call context created below.
     */
    private APIStepHttpResponse<String> execute(APIStepHttpRequest httpRequest, BasicClassicHttpRequest requestBase) throws IOException {
        log.debug("Including request headers");
        APIStepHttpClientRequestService.includeHeaders(requestBase, httpRequest.getHeaders());
        log.debug("Including request authorization headers");
        APIStepHttpClientRequestService.includeAuthorizationHeader(httpRequest, requestBase);
        log.debug("Including request body");
        APIStepHttpClientRequestService.includeRequestBody(httpRequest, requestBase);
        log.debug("Handling user Info in URL");
        APIStepHttpClientRequestService.handleUserInfoInURL(requestBase);
        // A new context per call keeps each call's credentials and cookies separate, and it is
        // reused by the digest retry so both attempts share the same state.
        HttpClientContext localContext = HttpClientContext.create();
        log.debug("Including credentials providers");
        APIStepHttpClientRequestService.includeCredentialsProvider(httpRequest, localContext);
        log.debug("Including cookies");
        APIStepHttpClientRequestService.includeCookies(httpRequest, localContext);
        // The timer starts just before sending, so responseTime covers the time until the handler
        // runs; for example, a start at 1000 ms and a handler at 1250 ms gives 250.
        long startTime = System.currentTimeMillis();
        // The response-handler form of execute hands the response to the lambda, so the
        // APIStepHttpResponse is built inside it rather than after the call returns.
        return httpClient.execute(requestBase, localContext, response -> {
            long responseTime = System.currentTimeMillis() - startTime;
            log.debug("HTTP request responseTime = " + responseTime);
            // httpRequest.getAuthenticator() is dereferenced here, so it must not be null. Any
            // other authenticator type or status code is returned unchanged.
            if (httpRequest.getAuthenticator().getAuthenticatorType() == APIStepAuthenticationType.DIGEST_AUTH && response.getCode() == HttpStatus.SC_UNAUTHORIZED) {
                // The retry passes the original startTime, so the reported time spans both round
                // trips.
                return executeDigestAuthWithResponseHeaders(httpRequest, requestBase, localContext, response, startTime);
            } else {
                return new APIStepHttpResponse<>(response, localContext, responseTime, new TypeReference<>() {
                });
            }
        });
    }

    /**
     * Builds an Authorization header from the first WWW-Authenticate challenge in the 401 response
     * and resends the same request object with the same context.
     */
    private APIStepHttpResponse<String> executeDigestAuthWithResponseHeaders(APIStepHttpRequest httpRequest, BasicClassicHttpRequest requestBase, HttpClientContext localContext, ClassicHttpResponse responseInitial, long startTime) throws IOException {
        log.info("Sending Digest authentication request again after initial 401");
        // The cast relies on the caller having checked that the authenticator type is DIGEST_AUTH.
        APIStepRequestDigestAuthAuthenticator digestAuthAuthenticator = (APIStepRequestDigestAuthAuthenticator) httpRequest.getAuthenticator();
        Header authHeader = responseInitial.getFirstHeader(HttpHeaders.WWW_AUTHENTICATE);
        // Without a challenge there is nothing to compute a digest from, so a RuntimeException is
        // thrown out through the outer handler.
        if (authHeader == null) {
            throw new RuntimeException(HttpHeaders.WWW_AUTHENTICATE + " header not found");
        }
        String authenticateHeader = responseInitial.getFirstHeader(HttpHeaders.WWW_AUTHENTICATE).getValue();
        // The digest is computed from the challenge value together with this request's method and
        // request URI.
        authenticateHeader = digestAuthAuthenticator.getDigestAuthHeader(authenticateHeader, requestBase.getMethod(), requestBase.getRequestUri());
        Header newAuthenticateHeader = new BasicHeader(HttpHeaders.AUTHORIZATION, authenticateHeader);
        // addHeader appends rather than replaces, so any headers already on the request remain.
        requestBase.addHeader(newAuthenticateHeader);
        return httpClient.execute(requestBase, localContext, response -> {
            long responseTime = System.currentTimeMillis() - startTime;
            log.debug("HTTP Digest request responseTime = " + responseTime);
            return new APIStepHttpResponse<>(response, localContext, responseTime, new TypeReference<>() {
            });
        });
    }

    /**
     * Close failures are logged and swallowed, so leaving a try-with-resources block never throws
     * from here.
     */
    @Override
    public void close() {
        try {
            httpClient.close();
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        }
    }
}
