/*
 * Holds NTLM authentication settings for an API step. Username, password, domain and workstation
 * each come with a type, an optional function id with its function object, and an encryption flag.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepDomainType;
import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import com.draralio.apiautomator.entity.types.APIStepWorkstationType;
import lombok.Data;

@Data
public class APIStepNtlmAuthenticationEntity {
    private Long id;
    /**
     * Unlike the Long ids, this is a primitive int, so it defaults to 0 and can never be null.
     */
    private int apiStepId;
    private String username;
    private APIStepUserNameType usernameType;
    private Long usernameFunctionId;
    private APIStepTestDataFunctionEntity usernameTestDataFunction;
    private String password;
    private APIStepPasswordType passwordType;
    private Long passwordFunctionId;
    private APIStepTestDataFunctionEntity passwordTestDataFunction;
    private String workstation;
    private String domain;
    private APIStepDomainType domainType;
    private Long domainFunctionId;
    private APIStepWorkstationType workstationType;
    private Long workstationFunctionId;
    private APIStepTestDataFunctionEntity domainTestDataFunction;
    private APIStepTestDataFunctionEntity workstationTestDataFunction;

    private Boolean isEncryptedUserName = false;
    private Boolean isEncryptedPassword = false;
    private Boolean isEncryptedDomain = false;
    private Boolean isEncryptedWorkstation = false;

}
