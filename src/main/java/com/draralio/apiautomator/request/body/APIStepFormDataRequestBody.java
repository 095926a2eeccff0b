/*
 * Builds a multipart/form-data body from a step's form entries. Disabled entries are dropped and
 * entries with an empty key are skipped. Each remaining entry becomes a file part, downloaded from
 * its URL, or a text part whose value first passes through DynamicTestDataService. Text processing
 * writes the resolved value and a password flag back onto each entry, and each downloaded file's
 * path is added to the inherited temp-file list.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.entity.APIStepFormDataBodyEntity;
import com.draralio.apiautomator.entity.types.APIStepFormKeyFormatType;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.FileDownloadUtils;
import com.draralio.apiautomator.utils.ListUtils;
import com.draralio.apiautomator.utils.StringUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepFormDataRequestBody extends APIStepRequestBody {
  private static final Logger log = LogManager.getLogger(APIStepFormDataRequestBody.class);

  public APIStepFormDataRequestBody(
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
    List<APIStepFormDataBodyEntity> formDataList = apiStepEntity.getFormDataBodyDetails();
    // A null or empty list yields no entity at all. A list whose entries are all filtered out
    // still builds an empty multipart entity.
    if (ListUtils.isEmpty(formDataList)) {
      return null;
    }

    // Keeps entries whose isDisabled is null or false and removes only those that are explicitly
    // true, working on the list the entity getter returns.
    formDataList.removeIf(obj -> !(obj.getIsDisabled() == null || !obj.getIsDisabled()));

    MultipartEntityBuilder builder = createMultipartEntityBuilder();

    formDataList.forEach(formData -> {
      if (StringUtils.isNotEmpty(formData.getKeyName())) {
        if (formData.getKeyFormatType() == APIStepFormKeyFormatType.FILE) {
          includeFileBody(formData, builder);
        } else {
          includeTextBody(formData, builder);
        }
      }
    });

    return builder.build();
  }

  private MultipartEntityBuilder createMultipartEntityBuilder() {
    MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    builder.setCharset(StandardCharsets.UTF_8);
    return builder;
  }

  private void includeFileBody(APIStepFormDataBodyEntity formData, MultipartEntityBuilder builder) {
    String keyName = formData.getKeyName();

    if(formData.getFileUrl() == null) {
      log.debug("File not specified. Skipping '"+keyName+"' in request body.");
      return ;
    }
    File file = FileDownloadUtils.downloadFile(formData.getFileUrl());
    tempFilePathList.add(file.getAbsolutePath());
    String mimeType = formData.getContentType();
    // Without a configured MIME type the library picks the part's content type. With one, the
    // value is parsed strictly and the downloaded file's own name is sent as the filename.
    if (StringUtils.isEmpty(mimeType)) {
      builder.addBinaryBody(keyName, file);
    } else {
      builder.addBinaryBody(keyName, file, ContentType.parse(mimeType), file.getName());
    }
  }

  private void includeTextBody(APIStepFormDataBodyEntity formData, MultipartEntityBuilder builder) {
    String keyName = formData.getKeyName();
    // The value is resolved before it is read, so the null check below applies to the processed
    // value, not the stored raw one.
    processFormDataBody(formData);
    String keyValue = formData.getKeyValue();
    if(keyValue == null) {
      log.debug("Key Value not specified. Skipping '"+keyName+"' in request body.");
      return ;
    }
    String mimeType = formData.getContentType();
    if (StringUtils.isEmpty(mimeType)) {
      builder.addTextBody(keyName, keyValue, ContentType.create("text/plain", StandardCharsets.UTF_8));
    } else {
      builder.addTextBody(keyName, keyValue, ContentType.parse(mimeType));
    }
  }

  private void includeHasPassword(APIStepFormDataBodyEntity formDataBody, DynamicTestDataService testDataService) {
    // Only sets the flag and never clears it, so a flag that is already true on the entry stays
    // true.
    if (testDataService.getIsDataEncrypted()) {
      formDataBody.setHasPassword(true);
    }
  }

  private void processFormDataBody(APIStepFormDataBodyEntity formDataBody) {
    String keyValue = formDataBody.getKeyValue();
    APIStepFormKeyType keyValueType = formDataBody.getKeyType();

    // With no key type, the raw value is left untouched on the entry.
    if (keyValueType == null) {
      log.warn("Form data keyValueType is not specified, returning RAW value.");
      return;
    }
    String processedKeyValue =  getProcessedFormDataValue(keyValue,keyValueType,formDataBody);

    formDataBody.setKeyValue(processedKeyValue);
  }

    public String getProcessedFormDataValue(String keyValue,
         APIStepFormKeyType keyValueType,
         APIStepFormDataBodyEntity formDataBody){
        // A new service is built for each value, and its encryption flag is read right after this
        // value is processed.
        DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
        String processedValue = testDataService.processValueBasedOnTestDataType(keyValueType.toString(), keyValue, formDataBody.getTestDataFunction());
        includeHasPassword(formDataBody, testDataService);
        return processedValue;
    }
}
