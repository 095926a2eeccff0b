/*
 * Holds the basic-authentication settings for one API step. Username and password each pair a
 * string with a type, a function id and a test data function entity. Lombok's @Data generates
 * accessors, equals, hashCode and toString.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepPasswordType;
import com.draralio.apiautomator.entity.types.APIStepUserNameType;
import lombok.Data;

@Data
public class APIStepBasicAuthenticationEntity {
    private Long id;
    private int apiStepId;

    private String username;
    private APIStepUserNameType usernameType;
    private Long usernameFunctionId;
    private APIStepTestDataFunctionEntity usernameTestDataFunction;

    private String password;
    private APIStepPasswordType passwordType;
    private Long passwordFunctionId;
    private APIStepTestDataFunctionEntity passwordTestDataFunction;

    /**
     * These boxed flags start as false rather than null, but a setter can still store null.
     */
    private Boolean isUserNameEncrypted = false;
    private Boolean isPasswordEncrypted = false;

}
