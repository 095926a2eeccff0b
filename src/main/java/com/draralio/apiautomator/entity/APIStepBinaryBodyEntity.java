/*
 * Lombok data holder linking an API step to an uploaded file and its URL.
 */
package com.draralio.apiautomator.entity;

import lombok.Data;

@Data
public class APIStepBinaryBodyEntity {
  private Long id;
  private Long apiStepId;
  private Long fileUploadId;
  private String fileUrl;
}
