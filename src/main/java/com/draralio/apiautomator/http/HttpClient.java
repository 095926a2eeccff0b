/*
 * Sends JSON-oriented GET, POST and PUT requests and url-encoded form posts through one
 * CloseableHttpClient built by DraralioHttpClientBuilder. get, post and put all go through
 * makeRequest. makeRequest builds the request, serializes any body and sets the Authorization and
 * JSON Content-Type headers, then hands off to executeRequest. executeRequest runs the request in
 * a fresh context, measures the elapsed time and wraps the result in an HttpResponse typed by the
 * caller's TypeReference. postForm builds its own form request and calls executeRequest directly.
 */
package com.draralio.apiautomator.http;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.draralio.apiautomator.http.builders.DraralioHttpClientBuilder;
import com.draralio.apiautomator.http.response.HttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.message.BasicClassicHttpRequest;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpClient implements AutoCloseable {
    private static final Logger log = LogManager.getLogger(HttpClient.class);

    /**
     * Created once in the constructor and shared by every request and subclass until close.
     */
    protected final CloseableHttpClient httpClient;
    protected static final String AUTHORIZATION = "Authorization";

    public HttpClient() {
        this.httpClient = DraralioHttpClientBuilder.createHttpClientBuilder().build();
    }

    /**
     * With FAIL_ON_EMPTY_BEANS off, an object with no serializable properties is written as {}
     * instead of causing an exception.
     */
    private final ObjectMapper objectMapper = new ObjectMapper().configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * The TypeReference is passed on to HttpResponse, which is built inside the response handler
     * together with the elapsed milliseconds.
     */
    private <T> HttpResponse<T> executeRequest(BasicClassicHttpRequest requestBase, TypeReference<T> typeReference) throws IOException {
        long startTime = System.currentTimeMillis();
        HttpClientContext localContext = HttpClientContext.create();

        return httpClient.execute(requestBase, localContext, response -> {
            long responseTime = System.currentTimeMillis() - startTime;
            log.debug("Http request responseTime = {}", responseTime);
            return new HttpResponse<>(response, localContext, responseTime, typeReference);
        });
    }

    /**
     * A String body is sent as-is so that JSON already serialized is not quoted again. Any other
     * object is serialized by Jackson; for example, a map of a to 1 becomes {"a":1}. Both forms
     * are encoded as UTF-8.
     */
    private StringEntity prepareBody(Object data) throws IOException {
        if (data instanceof String) return new StringEntity((String) data, StandardCharsets.UTF_8);
        String json = objectMapper.writeValueAsString(data);
        return new StringEntity(json, StandardCharsets.UTF_8);
    }

    private <T> HttpResponse<T> makeRequest(String url, String method,
                                            Object data,
                                            TypeReference<T> typeReference,
                                            String authHeader) throws IOException {
        log.info("Making a {} request to {}", method, url);

        BasicClassicHttpRequest request;
        // Only the three method names passed by get, post and put are handled, and any other name
        // throws IllegalArgumentException. GET never reads the body, which is why get passes null
        // data.
        switch (method) {
            case "GET":
                request = new HttpGet(url);
                break;
            case "POST":
                HttpPost postRequest = new HttpPost(url);
                postRequest.setEntity(prepareBody(data));
                request = postRequest;
                break;
            case "PUT":
                HttpPut putRequest = new HttpPut(url);
                putRequest.setEntity(prepareBody(data));
                request = putRequest;
                break;
            default:
                throw new IllegalArgumentException("Unsupported HTTP method: " + method);
        }

        // The caller's authorization value is set on every request of these three methods,
        // including GET.
        request.setHeader(AUTHORIZATION, authHeader);
        // The JSON content type is set on every request that goes through makeRequest, even a GET
        // without a body.
        request.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.toString());

        return executeRequest(request, typeReference);
    }

    public <T> HttpResponse<T> get(String url,
                                   TypeReference<T> typeReference,
                                   String authHeader) throws IOException {
        return makeRequest(url, "GET", null, typeReference, authHeader);
    }

    public <T> HttpResponse<T> post(String url, Object data,
                                    TypeReference<T> typeReference,
                                    String authHeader) throws IOException {
        return makeRequest(url, "POST", data, typeReference, authHeader);
    }

    public <T> HttpResponse<T> put(String url, Object data,
                                   TypeReference<T> typeReference,
                                   String authHeader) throws IOException {
        return makeRequest(url, "PUT", data, typeReference, authHeader);
    }

    public <T> HttpResponse<T> postForm(String url,
                                        Map<String, String> headers,
                                        Map<String, String> formData,
                                        TypeReference<T> typeReference) throws IOException {
        log.info("Making a POST FORM request to {}", url);
        HttpPost httpPost = new HttpPost(url);

        // The form content type is set before the caller's headers, so a caller header of the same
        // name replaces it.
        httpPost.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_FORM_URLENCODED.toString());

        if (headers != null) headers.forEach(httpPost::setHeader);

        List<BasicNameValuePair> params = new ArrayList<>();
        // Pairs follow the map's iteration order, and a null formData map sends an empty form
        // body.
        if (formData != null) formData.forEach((k, v) -> params.add(new BasicNameValuePair(k, v)));

        httpPost.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));

        return executeRequest(httpPost, typeReference);
    }

    @Override
    public void close() {
        try {
            httpClient.close();
        } catch (IOException e) {
            log.error("Error closing HttpClient", e);
        }
    }
}
