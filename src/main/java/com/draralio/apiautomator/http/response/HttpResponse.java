/*
 * Reads a finished Apache client response into a fixed snapshot: status, body text and byte size,
 * headers, Set-Cookie values, the context's cookies, the caller's timing and an optional typed
 * body. The constructor reads the entity once, and every other field is derived from that buffered
 * copy. Typed parsing is lenient and never throws.
 */
package com.draralio.apiautomator.http.response;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.ToString;
import org.apache.hc.client5.http.cookie.Cookie;
import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.Header;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Getter
@ToString
public class HttpResponse<T> {
  private static final Logger log = LogManager.getLogger(HttpResponse.class);
  /**
   * A shared mapper that ignores unknown JSON properties instead of failing the parse.
   */
  private static final ObjectMapper objectMapper = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  private final Integer statusCode;
  private final String responseText;
  private final T responseEntity;
  private final Header[] responseHeaders;
  /**
   * Keyed by header name in arrival order; a repeated header keeps only its last value, at the
   * position of its first.
   */
  private final Map<String, String> headersMap = new LinkedHashMap<>();
  private final List<String> cookiesAsList = new ArrayList<>();
  private final List<Cookie> responseCookies;
  private final Long responseSize;
  private final Long responseTime;

  public HttpResponse(ClassicHttpResponse response, HttpClientContext context,
      Long responseTime, TypeReference<T> typeReference) throws IOException, ParseException {
    this.statusCode = response.getCode();
    // A response with no entity gives an empty body and a size of 0.
    byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
    // Decoded as UTF-8 whatever charset the response declares.
    this.responseText = new String(body, StandardCharsets.UTF_8);
    // Counts raw bytes, not characters, so an 'é' in the body adds 2.
    this.responseSize = (long) body.length;
    this.responseTime = responseTime;
    this.responseHeaders = response.getHeaders();
    for (Header header : responseHeaders) {
      // Each Set-Cookie value is kept separately here, while headersMap holds only the last one.
      if (HttpHeaders.SET_COOKIE.equalsIgnoreCase(header.getName())) {
        cookiesAsList.add(header.getValue());
      }
      headersMap.put(header.getName(), header.getValue());
    }
    // Takes whatever the context's cookie store holds, or an empty list when the context has no
    // store.
    this.responseCookies = context.getCookieStore() == null ? new ArrayList<>() : context.getCookieStore().getCookies();
    this.responseEntity = parseEntity(typeReference);
  }

  @SuppressWarnings("unchecked")
  private T parseEntity(TypeReference<T> typeReference) {
    // No type was requested, so nothing is parsed.
    if (typeReference == null) {
      return null;
    }
    // A String target returns the raw text, even when it is empty, without JSON parsing.
    if (typeReference.getType() == String.class) {
      return (T) responseText;
    }
    // An empty body gives null for any other type.
    if (responseText.isEmpty()) {
      return null;
    }
    try {
      return objectMapper.readValue(responseText, typeReference);
    } catch (JsonProcessingException e) {
      log.debug("Response body is not of the expected type: {}", e.getMessage());
      return null;
    }
  }
}
