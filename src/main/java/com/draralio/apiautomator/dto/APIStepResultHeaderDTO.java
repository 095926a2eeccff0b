/*
 * Mutable holder for one header of an API step result; Lombok generates getters, setters, equals,
 * hashCode and toString over all fields.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepRequestHeaderType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class APIStepResultHeaderDTO {
    private Long id;
    private Long apiStepId;
    private String description;
    private String headerName;
    private String headerValue;
    /**
     * As Boolean wrappers, this flag and isDisabled may be null as well as true or false.
     */
    private Boolean hasPassword;
    private APIStepRequestHeaderType headerType;
    private Long functionId;
    private Long phoneNumberId;
    private Long mailBoxId;
    private Boolean isDisabled;

}
