/*
 * Holds one form-data key of an API step result as a mutable bean: its name, value, type and
 * format, plus optional ids of linked records.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepFormKeyFormatType;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import lombok.Data;

/**
 * Lombok generates accessors, equals, hashCode and toString over every field.
 */
@Data
public class APIStepResultFormDataBodyDTO {
  private Long id;
  private Long apiStepId;
  private String description;
  private String keyName;
  private String keyValue;
  private Boolean hasPassword;
  private APIStepFormKeyType keyType;
  private APIStepFormKeyFormatType keyFormatType;
  private String contentType;
  private Long functionId;
  private Long phoneNumberId;
  private Long mailBoxId;
  private Long fileUploadId;
  private Boolean isDisabled;
}
