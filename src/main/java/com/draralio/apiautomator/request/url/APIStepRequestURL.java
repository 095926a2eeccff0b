/*
 * Computes an API step's request URL once, during construction, and keeps it in the final url
 * field. The constructor calls copyURL on the step entity, then replaces the entity's URL with the
 * result of getProcessUrl, then reads it back. The entity is therefore modified, and url mirrors
 * its new value.
 */
package com.draralio.apiautomator.request.url;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.service.DynamicTestDataService;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
public class APIStepRequestURL {
  private final String url;
  private final APIStepEntity apiStepEntity;
  private final APIStepExecutionSettings executionSettings;

  public APIStepRequestURL(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    this.apiStepEntity = apiStepEntity;
    this.executionSettings = executionSettings;
    duplicateURL();
    processUrl();
    this.url = apiStepEntity.getUrl();
  }

  private void duplicateURL() {
    apiStepEntity.copyURL();
  }


  private void processUrl() {
    String processedUrl = getProcessUrl(apiStepEntity);
    apiStepEntity.setUrl(processedUrl);
  }

  /**
   * Runs from the constructor, so overrides execute before subclass fields initialise. The
   * passwords list filled during placeholder replacement is stored on the step entity.
   */
  public String getProcessUrl(APIStepEntity apiStepEntity) {
    DynamicTestDataService testDataService = new DynamicTestDataService(executionSettings);
    List<String> passwords = new ArrayList<>();
    String processedURL = testDataService.handleTestDataStringReplacement(apiStepEntity.getUrl(), passwords);
    apiStepEntity.setPasswords(passwords);
    return processedURL;
  }
}
