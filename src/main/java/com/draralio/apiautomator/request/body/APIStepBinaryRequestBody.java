/*
 * Builds a request body from a single file: when the binary body details carry a file URL, the
 * file is downloaded and sent as an application/octet-stream entity; otherwise no entity is
 * produced.
 */
package com.draralio.apiautomator.request.body;

import com.draralio.apiautomator.entity.APIStepBinaryBodyEntity;
import com.draralio.apiautomator.entity.APIStepEntity;
import com.draralio.apiautomator.settings.APIStepExecutionSettings;
import com.draralio.apiautomator.utils.FileDownloadUtils;

import java.io.File;

import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.FileEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIStepBinaryRequestBody extends APIStepRequestBody {
  private static final Logger log = LogManager.getLogger(APIStepBinaryRequestBody.class);

  public APIStepBinaryRequestBody(
    APIStepEntity apiStepEntity,
    APIStepExecutionSettings executionSettings
  ) {
    super(apiStepEntity, executionSettings);
  }

  @Override
  public HttpEntity processBodyEntity() {
    APIStepBinaryBodyEntity binaryBodyDetails = apiStepEntity.getBinaryBodyDetails();
    if (binaryBodyDetails == null) {
      return null;
    }

    // A missing URL is not an error, and the step simply runs without a body.
    if(binaryBodyDetails.getFileUrl() == null) {
      log.debug("File not selected. Skipping file in request body.");
      return null;
    }

    File file = FileDownloadUtils.downloadFile(binaryBodyDetails.getFileUrl());
    // The downloaded file's absolute path goes into the inherited temp-file list, which the base
    // constructor creates before it calls this method.
    tempFilePathList.add(file.getAbsolutePath());
    return new FileEntity(file, ContentType.DEFAULT_BINARY);
  }
}
