/*
 * Links an API step to an uploaded file by id, with Lombok-generated accessors.
 */
package com.draralio.apiautomator.dto;

import lombok.Data;

@Data
public class APIStepResultBinaryBodyDTO {

  private Long id;
  private Long apiStepId;
  private Long fileUploadId;

}
