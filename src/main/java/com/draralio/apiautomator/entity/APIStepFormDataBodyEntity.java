/*
 * Mutable bean for one form-data key of an API step, with Lombok's @Data generating accessors,
 * equals, hashCode and toString. Related records are held as Long ids, and the function also as an
 * embedded entity.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepFormKeyFormatType;
import com.draralio.apiautomator.entity.types.APIStepFormKeyType;
import lombok.Data;

@Data
public class APIStepFormDataBodyEntity {
    private Long id;
    private Long apiStepId;
    private String description;
    private String keyName;
    private String keyValue;
    private APIStepFormKeyType keyType;
    /**
     * Starts as false, while isDisabled stays null until set.
     */
    private Boolean hasPassword = false;
    private String contentType;
    private Long functionId;
    private APIStepTestDataFunctionEntity testDataFunction;
    private Long phoneNumberId;
    private Long mailBoxId;
    private APIStepFormKeyFormatType keyFormatType;
    private Long fileUploadId;
    private String fileUrl;
    private Boolean isDisabled;
}
