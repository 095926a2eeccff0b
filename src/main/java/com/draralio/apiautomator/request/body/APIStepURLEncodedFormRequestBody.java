/*
 * Builds an application/x-www-form-urlencoded body from the step's form entries. Disabled entries
 * are removed and entries with an empty key are skipped. Each remaining value that has a key type
 * is resolved through DynamicTestDataService, with the result and a password flag written back
 * onto the entry before it becomes a name-value pair.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepURLEncodedFormDataBodyEntity;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepURLEncodedFormRequestBody extends APIStepRequestBody {
  private static final Logger log = LogManager.getLogger(APIStepURLEncodedFormRequestBody.class);


  public APIStepURLEncodedFormRequestBody(
    APIStepEntity apiStepEntity,
    APIStepExecutionSettings executionSettings
  ) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public HttpEntity processBodyEntity() {
    return getProcessedBody();
  }

  private HttpEntity getProcessedBody() {
    List<NameValuePair> pairs = new ArrayList<>();
    List<APIStepURLEncodedFormDataBodyEntity> formDataList =
      apiStepEntity.getUrlEncodedFormDataBodyDetails();

    // A null or empty list gives no entity, but a list emptied by filtering still yields an empty
    // UTF-8 form entity.
    if (ListUtils.isEmpty(formDataList)) {
      return null;
    }

    // Removes only entries whose isDisabled is explicitly true, and null counts as enabled.
    formDataList.removeIf(obj -> !(obj.getIsDisabled() == null || !obj.getIsDisabled()));

    formDataList.forEach(formData -> {
      String keyName = formData.getKeyName();
      if (StringUtils.isNotEmpty(keyName)) {
        processFormDataBody(formData);
        // The pair is read after processing, so it carries the resolved value, or the raw value
        // when no key type is set.
        pairs.add(new BasicNameValuePair(formData.getKeyName(), formData.getKeyValue()));
      }
    });

    return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
  }

  private void includeHasPassword(APIStepURLEncodedFormDataBodyEntity formDataBody, DynamicTestDataService testDataService) {
    // Sets the flag only when the service reports encrypted data and never resets it.
    if (testDataService.getIsDataEncrypted()) {
      formDataBody.setHasPassword(true);
    }
  }

  private void processFormDataBody(APIStepURLEncodedFormDataBodyEntity formDataBody) {
    String keyValue = formDataBody.getKeyValue();
    APIStepFormKeyType keyValueType = formDataBody.getKeyType();

    if (keyValueType == null) {
      log.warn("URL encoded Form data keyValueType is not specified, returning RAW value.");
      return;
    }

    String processedKeyValue = getProcessedFormValue(keyValue, keyValueType, formDataBody);

    formDataBody.setKeyValue(processedKeyValue);
  }

  public String  getProcessedFormValue(String keyValue, APIStepFormKeyType keyValueType, APIStepURLEncodedFormDataBodyEntity formDataBody){
    // A new service is built for each value, and its encryption flag is read right after this
    // value is processed.
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    String processedValue = testDataService.processValueBasedOnTestDataType(keyValueType.toString(), keyValue, formDataBody.getTestDataFunction());
    includeHasPassword(formDataBody, testDataService);

    return processedValue;
  }
}
