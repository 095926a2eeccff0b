/*
 * Holds one URL-encoded form field of an API step result: key name, value, key type, a password
 * flag, optional function, phone number and mailbox ids, and a disabled flag.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepFormKeyType;

import lombok.Data;

@Data
public class APIStepResultURLEncodedFormDataBodyDTO {
    private Long id;
    private Long apiStepId;
    private String description;
    private String keyName;
    private String keyValue;
    private APIStepFormKeyType keyType;
    private Boolean hasPassword;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private Boolean isDisabled;
}
