/*
 * Builds a text body from the step's raw body details. The body is copied, its test-data
 * placeholders are replaced (with the collected passwords stored on the entity), and it is sent
 * with a content type taken from the step's Content-Type header or, failing that, from the raw
 * body's type.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepHeaderEntity;
import com.draralio.apiautomator.entity.APIStepRawBodyEntity;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;

public class APIStepRawRequestBody extends APIStepRequestBody {

  private static final String CONTENT_TYPE_HEADER_NAME = "Content-Type";

  public APIStepRawRequestBody(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    super(apiStepEntity, executionSettings);
  }

  /**
   * Process the raw body and set it in the entity. The content type is taken from the
   * Content-Type header if present, otherwise from the raw body type.
   *
   * @return String Entity with the processed body
   */
  @Override
  public StringEntity processBodyEntity() {
    APIStepRawBodyEntity rawBodyDetails = apiStepEntity.getRawBodyDetails();
    // Null details or a null body mean no entity, while an empty body string still produces an
    // empty entity.
    if (rawBodyDetails == null || rawBodyDetails.getBody() == null) {
      return null;
    }

    // copyBody runs before processRawBody overwrites the body with its substituted text.
    duplicateBody();
    processRawBody();
    return new StringEntity(rawBodyDetails.getBody(), resolveContentType());
  }

  private void duplicateBody() {
    APIStepRawBodyEntity rawBodyDetails = apiStepEntity.getRawBodyDetails();
    rawBodyDetails.copyBody();
  }

  private void processRawBody() {
    APIStepRawBodyEntity rawBodyDetails = apiStepEntity.getRawBodyDetails();
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    List<String> passwords = new ArrayList<>();
    String body = testDataService.handleTestDataStringReplacement(rawBodyDetails.getBody(), passwords);
    rawBodyDetails.setPasswords(passwords);
    rawBodyDetails.setBody(body);
  }

  private ContentType resolveContentType() {
    String configuredContentType = findContentTypeHeaderValue();
    if (configuredContentType == null) {
      return defaultContentType();
    }

    // A header value that parses to null falls back to the body type's default.
    ContentType contentType = ContentType.parseLenient(configuredContentType);
    return contentType != null ? contentType : defaultContentType();
  }

  private String findContentTypeHeaderValue() {
    List<APIStepHeaderEntity> headers = apiStepEntity.getHeaders();
    if (headers == null) {
      return null;
    }

    // The first matching header wins. For example, "content-type: application/xml" is used even if
    // a later Content-Type header exists.
    for (APIStepHeaderEntity header : headers) {
      if (isContentTypeHeader(header)) {
        return header.getHeaderValue();
      }
    }
    return null;
  }

  private boolean isContentTypeHeader(APIStepHeaderEntity header) {
    // Names match case-insensitively, and a header with an empty value is ignored so the search
    // continues.
    return CONTENT_TYPE_HEADER_NAME.equalsIgnoreCase(header.getHeaderName())
      && !StringUtils.isEmpty(header.getHeaderValue());
  }

  private ContentType defaultContentType() {
    return apiStepEntity.getRawBodyDetails().getType().getContentType();
  }

}
