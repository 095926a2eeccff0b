/*
 * Static helpers that copy parts of an APIStepHttpRequest onto an Apache HttpClient 5 classic
 * request and its client context: URL with query string, headers, authenticator headers and
 * credentials, body, cookies, and Basic authentication taken from URL user info. Each include
 * method reads one part, does nothing when it is null, and otherwise adds it to the target. Header
 * methods append rather than replace, so the order callers run them in decides header order.
 */
package com.draralio.apiautomator.service;

import com.draralio.apiautomator.request.APIStepHttpRequest;
import com.draralio.apiautomator.request.body.APIStepRequestBody;
import com.draralio.apiautomator.request.header.APIStepRequestHeader;
import com.draralio.apiautomator.request.parameter.APIStepRequestParameter;
import com.draralio.apiautomator.request.settings.APIStepAdvancedSettings;
import com.draralio.apiautomator.utils.URLEncoderUtils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.hc.client5.http.auth.CredentialsProvider;
import org.apache.hc.client5.http.cookie.BasicCookieStore;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.http.message.BasicHeader;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.hc.core5.net.URIAuthority;
import org.apache.hc.core5.net.URIBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class APIStepHttpClientRequestService {
    private static final Logger log = LogManager.getLogger(APIStepHttpClientRequestService.class);

    /**
     * Merges the step's query parameters with the authenticator's query parameter, then builds the
     * URL through URLEncoderUtils in encoded or raw form depending on the advanced settings.
     */
    public static String getURLWithQueryParams(APIStepHttpRequest apiStepHttpRequest) {
        log.debug("Creating URL with query parameters");
        List<APIStepRequestParameter> queryParameters = apiStepHttpRequest.getQueryParameters();
        if (queryParameters == null) {
            queryParameters = new ArrayList<>();
        }
        // When the request already has a parameter list, the authentication parameter is appended
        // into that same list, so it stays on the request afterwards.
        includeAuthenticationParameters(apiStepHttpRequest, queryParameters);
        // The pattern applied next also drops every non-ASCII character, since Java's \p{Print}
        // covers only ASCII 0x20 to 0x7E unless UNICODE_CHARACTER_CLASS is set; for example "café"
        // becomes "caf".
        String url = apiStepHttpRequest.getUrl().getUrl();
        // remove non-printable characters like \n from the URL
        url = url.replaceAll("\\P{Print}", "");
        APIStepAdvancedSettings advancedSettings = apiStepHttpRequest.getAdvancedSettings();
        // The encoded form passes name/value pairs for the utility to escape; the raw form passes
        // an already joined string.
        if (isUrlEncodingEnabled(advancedSettings)) {
            log.debug("Returning encoded URL");
            return URLEncoderUtils.getEncodedUrl(url, getQueryParameters(queryParameters));
        } else {
            log.debug("Returning non encoded URL");
            return URLEncoderUtils.getNonEncodedUrl(url, getQueryParametersString(queryParameters));
        }
    }

    private static void includeAuthenticationParameters(APIStepHttpRequest apiStepHttpRequest, List<APIStepRequestParameter> queryParameters) {
        APIStepRequestParameter parameter = apiStepHttpRequest.getAuthenticator().getAuthenticationQueryParameter();
        // the authenticator may supply no query parameter
        if (parameter != null) {
            queryParameters.add(parameter);
        }
    }

    public static void includeHeaders(BasicClassicHttpRequest httpRequest, List<APIStepRequestHeader> headers) {
        if (headers == null) {
            return;
        }
        // addHeader appends, so a repeated header name is sent once per entry rather than
        // replaced.
        headers.forEach(header ->
                httpRequest.addHeader(new BasicHeader(header.getHeaderName(), header.getHeaderValue()))
        );
    }

    public static void includeAuthorizationHeader(APIStepHttpRequest apiStepHttpRequest, BasicClassicHttpRequest httpRequest) {
        List<APIStepRequestHeader> authHeaders = apiStepHttpRequest.getAuthenticator().getAuthenticationHeaders();
        if (CollectionUtils.isEmpty(authHeaders)) {
            return;
        }
        for (APIStepRequestHeader authHeader : authHeaders) {
            httpRequest.addHeader(new BasicHeader(authHeader.getHeaderName(), authHeader.getHeaderValue()));
        }
    }

    public static void includeCredentialsProvider(APIStepHttpRequest apiStepHttpRequest, HttpClientContext localContext) {
        CredentialsProvider credentialsProvider = apiStepHttpRequest.getAuthenticator().getCredentialsProvider();
        if (credentialsProvider == null)
            return;
        // Only set when present, so a provider already on the context is left in place when the
        // authenticator has none.
        localContext.setCredentialsProvider(credentialsProvider);
    }

    public static void includeRequestBody(APIStepHttpRequest apiStepHttpRequest, BasicClassicHttpRequest httpRequest) {
        APIStepRequestBody requestBody = apiStepHttpRequest.getRequestBody();
        if (requestBody == null)
            return;
        httpRequest.setEntity(requestBody.getBodyEntity());
    }

    public static String getBase64EncodedValue(String valueToEncode) {
        // getBytes() uses the platform default charset, so non-ASCII input may encode differently
        // across machines.
        return Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }

    private static boolean isUrlEncodingEnabled(APIStepAdvancedSettings advancedSettings) {
        // A null settings object or a null flag both mean no encoding.
        return (advancedSettings != null) && (advancedSettings.getEncodeUrls() != null) && advancedSettings.getEncodeUrls();
    }

    private static List<NameValuePair> getQueryParameters(List<APIStepRequestParameter> queryParameters) {
        List<NameValuePair> queryParamPairs = new ArrayList<>();
        for (APIStepRequestParameter queryParameter : queryParameters) {
            String parameterName = queryParameter.getParameterName();
            String parameterValue = queryParameter.getParameterValue();
            queryParamPairs.add(new BasicNameValuePair(parameterName, parameterValue));
        }
        return queryParamPairs;
    }

    /**
     * Joins parameters as name=value separated by &, with no escaping; an empty value gives the
     * bare name, e.g. [a=1, b=""] becomes "a=1&b", and an empty list gives "". Values must be
     * non-null, since isEmpty is called on them.
     */
    private static String getQueryParametersString(List<APIStepRequestParameter> queryParameters) {
        StringBuilder queryParamStringBuilder = new StringBuilder();
        int size = queryParameters.size();
        for (int i = 0; i < size; i++) {
            APIStepRequestParameter queryParameter = queryParameters.get(i);
            String parameterName = queryParameter.getParameterName();
            String parameterValue = queryParameter.getParameterValue();
            queryParamStringBuilder.append(parameterName);

            if (!parameterValue.isEmpty()) {
                queryParamStringBuilder.append("=").append(parameterValue);
            }

            if (i < size - 1) {
                queryParamStringBuilder.append("&");
            }
        }
        return queryParamStringBuilder.toString();
    }

    public static void handleUserInfoInURL(BasicClassicHttpRequest httpRequest) throws IOException {
        URIAuthority authority = httpRequest.getAuthority();
        // Only acts when the URL carries user info such as user:pw@host; that text is
        // Base64-encoded unchanged as the Basic credential.
        if (authority != null && authority.getUserInfo() != null) {
            log.info("setting userinfo as basic authentication header");
            String userInfo = authority.getUserInfo();
            httpRequest.addHeader("Authorization", "Basic " + getBase64EncodedValue(userInfo));
            log.info("removing userinfo from authority");
            try {
                // Rebuilding without user info keeps the credentials out of the request target;
                // setUri resets the request's scheme, authority and path from the new URI.
                URI uri = httpRequest.getUri();
                // rebuild the URI without the user info
                URI newUri = new URIBuilder(uri).setUserInfo(null).build();
                httpRequest.setUri(newUri);
            } catch (URISyntaxException e) {
                log.error(e.getLocalizedMessage(), e);
                // The Authorization header added above stays on the request even when this
                // exception is thrown.
                throw new IOException("Invalid URI");
            }
        }
    }

    public static void includeCookies(APIStepHttpRequest httpRequest, HttpClientContext context) {
        BasicCookieStore cookieStore = httpRequest.getCookieStore();
        // Without a store the context keeps whatever cookie store it already had.
        if (cookieStore != null) {
            context.setCookieStore(cookieStore);
        }
    }
}
