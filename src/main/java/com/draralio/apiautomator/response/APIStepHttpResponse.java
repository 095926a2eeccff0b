/*
 * Typed response wrapper for API steps. It hands the Apache HttpClient classic response, its
 * client context, the measured response time and a Jackson TypeReference straight to the
 * HttpResponse base constructor, which may throw IOException or ParseException.
 */
package com.draralio.apiautomator.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.type.TypeReference;
import com.draralio.apiautomator.http.response.HttpResponse;

import java.io.IOException;

import org.apache.hc.client5.http.protocol.HttpClientContext;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.ParseException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@JsonIgnoreProperties
public class APIStepHttpResponse<T> extends HttpResponse<T> {
  private static final Logger log = LogManager.getLogger(APIStepHttpResponse.class);

  public APIStepHttpResponse(ClassicHttpResponse response, HttpClientContext context,
      Long responseTime, TypeReference<T> typeReference) throws IOException, ParseException {
    super(response, context, responseTime, typeReference);
  }
}
