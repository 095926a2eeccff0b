/*
 * Base of the request-body builders. The constructor stores the step and settings, creates the
 * temp-file list, then calls the overridable processBodyEntity once and keeps its result as
 * bodyEntity.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.apache.hc.core5.http.HttpEntity;

@Data
public class APIStepRequestBody {
  protected final APIStepEntity apiStepEntity;
  protected final HttpEntity bodyEntity;
  protected final APIStepExecutionSettings executionSettings;
  protected final List<String> tempFilePathList;

  public APIStepRequestBody(APIStepEntity apiStepEntity, APIStepExecutionSettings executionSettings) {
    this.apiStepEntity = apiStepEntity;
    this.executionSettings = executionSettings;
    // Must come before processBodyEntity, because subclasses add downloaded file paths to this
    // list during that call.
    this.tempFilePathList = new ArrayList<>();
    this.bodyEntity = processBodyEntity();
  }

  protected HttpEntity processBodyEntity() {
    return null;
  }

}
