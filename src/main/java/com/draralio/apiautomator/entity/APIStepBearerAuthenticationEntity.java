/*
 * Holds bearer-token settings for one API step: a typed token with a function id and a test data
 * function. Lombok generates the accessors.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepBearerTokenType;
import lombok.Data;

@Data
public class APIStepBearerAuthenticationEntity {
    private Long id;
    private int apiStepId;

    private String bearerToken;
    private APIStepBearerTokenType bearerTokenType;
    private Long bearerTokenFunctionId;
    private APIStepTestDataFunctionEntity testDataFunction;
    private Boolean isEncryptedToken = false;

}
