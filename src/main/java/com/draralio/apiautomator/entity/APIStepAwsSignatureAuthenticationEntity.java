/*
 * Holds the AWS signature authentication settings for one API step as a plain data holder.
 * Lombok's @Data generates its accessors, equals, hashCode and toString. Five values (access key,
 * secret key, region, service name and session token) each carry a plain string, a type enum, an
 * optional function id with a matching test data function entity, and an encryption flag.
 */
package com.draralio.apiautomator.entity;

import com.draralio.apiautomator.entity.types.APIStepAwsAccessKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsAddToType;
import com.draralio.apiautomator.entity.types.APIStepAwsRegionType;
import com.draralio.apiautomator.entity.types.APIStepAwsSecretKeyType;
import com.draralio.apiautomator.entity.types.APIStepAwsServiceNameType;
import com.draralio.apiautomator.entity.types.APIStepAwsSessionTokenType;
import lombok.Data;

@Data
public class APIStepAwsSignatureAuthenticationEntity {

    private Long id;

    /**
     * Primitive int, so an unset step id reads as 0 rather than null, unlike the boxed id field.
     */
    private int apiStepId;

    private String accessKey;

    private String secretKey;

    private String region;

    private String serviceName;

    private String sessionToken;

    private APIStepAwsAddToType addTo;

    private APIStepAwsAccessKeyType accessKeyType;

    /**
     * Pairs with accessKeyTestDataFunction below, a pattern repeated for the other four values.
     */
    private Long accessKeyFunctionId;

    private APIStepTestDataFunctionEntity accessKeyTestDataFunction;

    private APIStepAwsSecretKeyType secretKeyType;

    private Long secretKeyFunctionId;

    private APIStepTestDataFunctionEntity secretKeyTestDataFunction;

    private APIStepAwsRegionType regionType;

    private APIStepAwsServiceNameType serviceNameType;

    private APIStepAwsSessionTokenType sessionTokenType;

    private Long regionFunctionId;

    private Long serviceNameFunctionId;

    private Long sessionTokenFunctionId;

    private APIStepTestDataFunctionEntity regionTestDataFunction;

    private APIStepTestDataFunctionEntity serviceNameTestDataFunction;

    private APIStepTestDataFunctionEntity sessionTokenTestDataFunction;

    /**
     * Boxed Booleans start as false, so a new instance never reads null unless a setter assigns
     * it.
     */
    private Boolean isEncryptedAccessKey = false;

    private Boolean isEncryptedSecretKey = false;

    private Boolean isEncryptedRegion = false;

    private Boolean isEncryptedServiceName = false;

    private Boolean isEncryptedSessionToken = false;
}
