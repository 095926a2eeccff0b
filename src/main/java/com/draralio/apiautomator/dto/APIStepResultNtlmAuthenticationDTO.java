/*
 * Mutable holder for the NTLM authentication settings of an API step result; Lombok generates
 * getters, setters, equals, hashCode and toString over every field.
 */
package com.draralio.apiautomator.dto;

import com.draralio.apiautomator.entity.types.APIStepDomainType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.entity.types.APIStepWorkstationType;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString

public class APIStepResultNtlmAuthenticationDTO {
    private Long id;
    /**
     * Unlike the Long apiStepId in the header DTO, this is a primitive int, so it defaults to 0
     * and is never null.
     */
    private int apiStepId;
    private String username;
    private APIStepUserNameType  usernameType;
    private Long usernameFunctionId;
    private String password;
    private APIStepPasswordType  passwordType;
    private Long passwordFunctionId;
    private String workstation;
    private String domain;
    private APIStepDomainType  domainType;
    private Long domainFunctionId;
    private APIStepWorkstationType workstationType;
    private Long workstationFunctionId;
    /**
     * These four flags are Boolean wrappers, so each may be null as well as true or false.
     */
    private Boolean isEncryptedUserName;
    private Boolean isEncryptedPassword;
    private Boolean isEncryptedDomain;
    private Boolean isEncryptedWorkstation;
}
